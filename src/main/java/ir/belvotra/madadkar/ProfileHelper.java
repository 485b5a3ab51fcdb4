/*
 * Loads a profile picture into an image view and temporarily disables views. loadProfilePic reads
 * the stored token, posts it to the profile-picture endpoint through the shared request queue, and
 * on a successful answer builds a storage link and hands it to ImageLoadTask for the view found by
 * id in the calling activity. The context passed in must be an Activity, because it is cast to one
 * both for the queue and for the view lookup. disableViewFor turns a view off and posts a task on
 * that same view to turn it back on after the given delay.
 */
package ir.belvotra.madadkar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileHelper {

    /**
     * Returns at once, and the picture arrives later, only when the server reports no error and
     * gives a non-empty path. Every failure, whether in JSON, the view lookup or the network, is
     * swallowed, so the view keeps whatever image it already had.
     */
    public static void loadProfilePic(final Context context, final int imageViewId){
        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPref.edit();
        // A missing token is sent as the string "0" rather than skipped, so the request is made
        // either way.
        String token=sharedPref.getString("token","0");

        RequestQueue requestQueue = SslUtils.requestQueue((Activity) context);

        String URL = MainActivity.baseUrl + "/madadkar/api/get-mk-profilepic";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("token", token);
        } catch (JSONException e) {

        }

        Request<JSONObject> request = new JsonObjectRequest(
                Request.Method.POST,
                URL, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.getString("error").equals("false") ){
                                String link;
                                String profilePicPath =response.getString("ProfilePic");
                                // On Android, getString on a JSON null returns the text "null", so
                                // that text and a blank path both mean no picture. For example,
                                // "avatars/7.jpg" gives baseUrl + "/storage/avatars/7.jpg".
                                if(!profilePicPath.equals("null") && !profilePicPath.trim().equals("")){
                                    link=MainActivity.baseUrl + "/storage/" + profilePicPath;
                                    try {
                                        new ImageLoadTask((ImageView) ((Activity) context).findViewById(imageViewId), context).execute(link);
                                    }catch (Exception ex){

                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        // The first try waits 40 seconds and up to 9 retries follow, with the timeout growing by
        // the default backoff multiplier after each failed try, so a slow server can keep this
        // request alive for a long time.
        request.setRetryPolicy(new DefaultRetryPolicy(40 * 1000, 9, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
    /**
     * Shorthand for disabling the view for five seconds.
     */
    public static void disableViewTemporarily(final View viewToDisable){
        disableViewFor(viewToDisable,5000);
    }

    public static void disableViewFor(final View viewToDisable, int durationInMilliseconds){
        viewToDisable.setEnabled(false);
        // The re-enable runs on the view's message queue after the delay and is not cancelled by a
        // later call, so overlapping calls re-enable the view at the first deadline.
        viewToDisable.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewToDisable.setEnabled(true);
            }
        }, durationInMilliseconds);
    }
}
