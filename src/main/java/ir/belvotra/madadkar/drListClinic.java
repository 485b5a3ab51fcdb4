/*
 * Shows the clinics returned for the stored token, and closes itself when the server reports an
 * error, the list is empty or the connection fails. onCreate publishes itself in the static
 * activity and context fields, which drAddMonshi uses for its toasts, starts the profile picture
 * load and, only if a token is stored, posts the token to the clinic list endpoint. The answer
 * fills clinicList with one ClinicItem per entry and binds it through a ClinicAdapter. A RESULT_OK
 * for request code 1 from a screen this activity started is passed back up, and this screen
 * finishes as well.
 */
package ir.belvotra.madadkar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.belvotra.madadkar.clinic.ClinicAdapter;
import ir.belvotra.madadkar.clinic.ClinicItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class drListClinic extends AppCompatActivity {
    List<ClinicItem> clinicList;
    public static RecyclerView clinicRecycler;
    public TextView subtitleText;
    public RecyclerView.LayoutManager layoutManager;
    public static ClinicAdapter clinicAdapter;

    /**
     * Static references that point at the most recently created instance.
     */
    public static Activity activity;
    public static Context context;

    public String token;
    /**
     * Loop index over the response array, held as a field.
     */
    int index;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 together with RESULT_OK is forwarded. The screen below then receives
        // RESULT_OK as soon as this one closes.
        if((requestCode==1)&&(resultCode==RESULT_OK)){
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dr_listclinic);
        activity = this;
        context = this;
        // Passes this activity, which meets loadProfilePic's need for an Activity context.
        ProfileHelper.loadProfilePic(this,R.id.header_logo_dr_listclinic);

        TextView titleText =findViewById(R.id.header_text_line1);
        subtitleText =findViewById(R.id.header_text_line2);

        try{
            Typeface face=Typeface.createFromAsset(getAssets(),"fonts/BYekan+.ttf");
            titleText.setTypeface(face);
            subtitleText.setTypeface(face);
        }
        catch (Exception e){
        }
        clinicRecycler = findViewById(R.id.recyceler_dr_listclinic);
        // Declares that the recycler's size does not depend on its adapter's contents.
        clinicRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        clinicRecycler.setLayoutManager(layoutManager);

        clinicList = new ArrayList<>();

        SharedPreferences sharedPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // With no token stored, no request is made, the list stays empty, and the soft input mode
        // below is not set.
        if (sharedPref.getString("token",null)!=null){
            // The fallback is never reached because the key was just checked for null.
            token = sharedPref.getString("token", "No name defined");
            RequestQueue requestQueue = SslUtils.requestQueue(this);

            String URL = MainActivity.baseUrl + "/clinic/api/get-mk-listclinic";
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    URL,
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A server error shows its message and closes this screen, so
                                // going back from the message skips the empty list.
                                if (response.getString("error").equals("true")) {
                                    Intent i = new Intent(drListClinic.this, message.class);
                                    i.putExtra("top_message", response.getString("messages"));
                                    i.putExtra("bottom_message", "");
                                    startActivity(i);
                                    finish();
                                    return;
                                }
                            } catch (JSONException e) {
                                // If the error field is missing, the toast appears and parsing
                                // still goes on to the list.
                                Toast.makeText(activity, "خطای شماره 2: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                            try {
                                JSONArray responseArray = response.getJSONArray("ListClinic");
                                // An empty list is treated like an error: the screen shows a fixed
                                // message and closes.
                                if (responseArray.length() == 0) {
                                    Intent i = new Intent(drListClinic.this, message.class);
                                    i.putExtra("top_message", "برای گروه خدماتی شما کلینیکی تعریف نشده است. با مدیریت هماهنگ شود.");
                                    i.putExtra("bottom_message", "");
                                    startActivity(i);
                                    finish();
                                    return;
                                }
                                // Each entry's UserId becomes the item's drId. A missing key
                                // throws and stops the loop, but the items read before it stay in
                                // clinicList.
                                for (index = 0; index < responseArray.length(); index++) {
                                    ClinicItem clinicItem = new ClinicItem();
                                    JSONObject currentObject = responseArray.getJSONObject(index);
                                    clinicItem.setClinicSeq(currentObject.getString("ClinicSeq"));
                                    clinicItem.setClinicName(currentObject.getString("ClinicName"));
                                    clinicItem.setDrId(currentObject.getString("UserId"));
                                    clinicItem.setName(currentObject.getString("Name"));
                                    clinicItem.setFamily(currentObject.getString("Family"));
                                    clinicItem.setDrPrefix(currentObject.getString("drPrefix"));
                                    clinicItem.setDrPostfix(currentObject.getString("drPostfix"));
                                    clinicItem.setCitySeq(currentObject.getString("CitySeq"));
                                    clinicList.add(clinicItem);
                                }
                                // Built from the first clinic only; for example, drPrefix "X" and
                                // UserId "12" show "X 12".
                                subtitleText.setText(clinicList.get(0).getDrPrefix()+" "+clinicList.get(0).getDrId());
                            } catch (JSONException e) {
                                Toast.makeText(activity, "خطای شماره 1:  " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            try {
                                // The adapter is built even after a parse failure, so any partial
                                // list is still shown.
                                clinicAdapter = new ClinicAdapter(drListClinic.this, clinicList);
                                clinicRecycler.setAdapter(clinicAdapter);
                            } catch (Exception e) {
                                Toast.makeText(activity, "خطای شماره 23: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure or timeout shows the connection message and closes
                            // this screen, as a server error does.
                            Intent i = new Intent(drListClinic.this, message.class);
                            i.putExtra("top_message", "اتصال با سرور برقرار نیست.");
                            i.putExtra("bottom_message", "");
                            startActivity(i);
                            finish();
                        }
                    });
            // The first try waits 40 seconds, followed by Volley's default retry count and
            // backoff.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(40 * 1000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            );
        }
    }
}
