/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications and keeps the
 * device's messaging token registered with the app's server. onMessageReceived acts only when a
 * message has a notification part. Messages with a data map go to showDataNotification, which
 * builds a chooser intent from the link and act keys and may fetch a large icon; the rest go to
 * showSimpleNotification. onNewToken hands a fresh token to storeToken, which saves it in the
 * MyPref preferences with the sent flag reset and then calls registerTokenWithServer. That method
 * posts only while the flag is not "sent", and sets it to "sent" once the server echoes the same
 * token back, so the stored flag is the state these calls share.
 */
package ir.belvotra.madadkar.NotificationPackage;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.belvotra.madadkar.MainActivity;
import ir.belvotra.madadkar.R;
import ir.belvotra.madadkar.SslUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Wraps an intent for the given action and URI in a system chooser titled with the fixed
     * string here, so the user picks the handling app; for example act EDIT with link L gives a
     * chooser over ACTION_EDIT on L.
     */
    public static Intent buildChooserIntent(String target, String action) {
        Intent targetIntent = new Intent(action, Uri.parse
                (target));
        Intent chooser = Intent.createChooser(targetIntent,"مشاهده ...");
        return chooser;
    }

    /**
     * Runs on an AsyncTask so that downloadBitmap's blocking network read happens off the main
     * thread, and the notification is posted from that background thread after the icon fetch
     * ends. It calls getNotification() without a null check, which holds because onMessageReceived
     * calls it only when the notification part is non-null.
     */
    private void showDataNotification(final RemoteMessage remoteMessage) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Intent targetIntent = null;
                Map<String, String> data = remoteMessage.getData();

                // A missing link key leaves the empty string, which is still parsed into the
                // intent's URI.
                String link = "";
                if(data.containsKey("link")) link = data.get("link");

                String icon = null;
                if(data.containsKey("icon")) icon = data.get("icon");

                // An act of EDIT or INSERT picks that action; any other value, or no act key at
                // all, falls back to a VIEW chooser.
                if(data.containsKey("act")) {

                    String act = data.get("act");

                    if("EDIT".equals(act)) {
                        targetIntent = buildChooserIntent(link, Intent.ACTION_EDIT);
                    } else if("INSERT".equals(act)) {
                        targetIntent = buildChooserIntent(link, Intent.ACTION_INSERT);
                    } else {
                        // android.intent.action.VIEW
                        targetIntent = createViewIntent(link);
                    }

                } else {
                    // android.intent.action.VIEW
                    targetIntent = createViewIntent(link);
                }

                // Applied to the chooser that wraps the target, so it is the chooser activity that
                // opens as its own document.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                // With FLAG_ONE_SHOT the pending intent fires once; the random request code in
                // 0–9999 keeps it distinct from an earlier pending intent for an equal intent,
                // unless the same number is drawn again.
                PendingIntent intent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
                        new Random().nextInt(10000), targetIntent, PendingIntent.FLAG_ONE_SHOT);
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

                NotificationCompat.Builder notificationBuilder = new
                        NotificationCompat.Builder(MyFirebaseMessagingService.this);
                notificationBuilder.setSmallIcon(R.drawable.icon);
                // Falls back to the app name when remoteMessage.getNotification().getTitle() is null.
                notificationBuilder.setContentTitle(remoteMessage.getNotification().getTitle() == null ? getString(R.string.app_name) : remoteMessage.getNotification().getTitle());
                notificationBuilder.setContentText(remoteMessage.getNotification().getBody());
                notificationBuilder.setContentIntent(intent);

                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSound(alarmSound);
                notificationBuilder.setShowWhen(true);
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);


                // Attach the large icon when an image URL is given
                if(icon != null && !"".equals(icon.trim())) {
                    // The download is synchronous; on a null result the notification is posted
                    // without a large icon.
                    Bitmap bitmap = downloadBitmap(icon);
                    if(bitmap != null) {
                        notificationBuilder.setLargeIcon(bitmap);
                    }

                }


                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                // a random id lets several notifications show at once
                notificationManager.notify(new Random().nextInt(10000),
                        notificationBuilder.build());
                return null;

            }
        }.execute();


    }

    public static Intent createViewIntent(String target) {
        return buildChooserIntent(target, Intent.ACTION_VIEW);
    }

    /**
     * Returns the decoded image, or null when opening or reading the connection throws
     * IOException; BitmapFactory also returns null when the bytes are not a decodable image, so
     * callers must check for null. It blocks on the network and so must not run on the main
     * thread.
     */
    public static Bitmap downloadBitmap(String url) {
        try {

            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();


            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

            return myBitmap;

        } catch (IOException e) {


            e.printStackTrace();
        }
        return null;

    }
    /**
     * Writes the token and resets the flag before registering, because registerTokenWithServer
     * returns at once while the flag reads "sent", so a token replacing an already registered one
     * would otherwise never be posted. Each commit writes synchronously, so the values are stored
     * before the request is built.
     */
    private void storeToken(String token) {
        SharedPreferences Mad = getSharedPreferences("MyPref", MODE_PRIVATE);
        Mad.edit().putString("MadadkarFCM",token).commit();
        Mad.edit().putString("sent","NotSent").commit();

        registerTokenWithServer();



    }

    /**
     * Shows a notification with the app name as title and the given text; unlike the data path it
     * uses a fixed target class and no large icon.
     */
    private void showSimpleNotification(String message){

        Intent targetIntent = new Intent(this, NotificationTarget.class);
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A random request code, as for data messages, so each notification keeps its own
        // one-shot pending intent.
        PendingIntent intent = PendingIntent.getActivity(this,
                new Random().nextInt(10000), targetIntent, PendingIntent.FLAG_ONE_SHOT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        NotificationCompat.Builder notificationBuilder = new
                NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.icon);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(message);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(alarmSound);
        notificationBuilder.setContentIntent(intent);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is drawn from 0–99999, so separate messages normally stack rather than replace
        // each other.
        notificationManager.notify(new Random().nextInt(100000),
                notificationBuilder.build());
    }
    /**
     * Only messages where remoteMessage.getNotification() is non-null produce a notification. A non-empty data
     * map takes the data path, and an empty one shows the plain notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if(remoteMessage.getNotification() != null) {
            if(remoteMessage.getData().size()>0)
                showDataNotification(remoteMessage);
            else
                showSimpleNotification(remoteMessage.getNotification().getBody());
        }
    }
    /**
     * Posts the stored token only when one exists and the sent flag holds a value other than
     * "sent"; a null flag, as before storeToken has ever run, also skips the request. It copies
     * the stored values into MainActivity's static fields, which the request body then reads.
     */
    public void registerTokenWithServer(){

        SharedPreferences Mad = getSharedPreferences("MyPref", MODE_PRIVATE);
        MainActivity.fcmToken = Mad.getString("MadadkarFCM",null);

        if (MainActivity.fcmToken==null)
            return;

        String sentState= Mad.getString("sent",null);
        if (sentState==null)
            return;

        if (sentState.equals("sent"))
            return;


        // The fallback text can't be reached because the key was just checked non-null; when the
        // key is absent MainActivity.token keeps whatever value it already had.
        if(Mad.getString("token",null)!=null) {
            MainActivity.token = Mad.getString("token", "No name defined");
            Log.i("q","token loaded");
        }

        RequestQueue requestQueue = SslUtils.requestQueue(this);

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("token",MainActivity.token);
            jsonRequest.put("MadadkarFCM",MainActivity.fcmToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                MainActivity.baseUrl+"/message/api/register-madadkar-fcm", jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Repeats the same check up to response.length() times and stops at the first
                // match. Only a response whose MadadkarFCM equals the current token marks it as
                // sent; a mismatch leaves the flag unchanged, so the next call posts again. A
                // missing key throws JSONException on every pass, which is only logged.
                for(int ii=0;ii<response.length();ii++) {
                    try {
                        Log.i("", "onResponse: " + response);
                        if (response.getString("MadadkarFCM").equals(MainActivity.fcmToken)){
                            SharedPreferences Mad = getSharedPreferences("MyPref", MODE_PRIVATE);
                            Mad.edit().putString("MadadkarFCM",MainActivity.fcmToken).commit();
                            Mad.edit().putString("sent","sent").commit();

                            break;
                        }
                    } catch (JSONException e) {
                        Log.i("", "onResponse: " + e);
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "onErrorResponse: "+error);
            }
        });


        // Initial timeout of 40000 ms, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Called for each new token; storing it also triggers the registration post.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        storeToken(token);
    }
}
