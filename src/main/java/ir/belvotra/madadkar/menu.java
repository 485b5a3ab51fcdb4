/*
 * The main menu screen. On creation it asks the server for the user's Etebar value with Name and
 * Family, and for a profile picture. It then serves as a hub whose click handlers open other
 * activities. Both loaders copy the token from "MyPref" into the shared MainActivity.token, which
 * the charge button reads later. Handlers that need the server call isConnected first and open the
 * message activity with an offline text instead. Network failures of the two loaders are silent.
 */
package ir.belvotra.madadkar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class menu extends androidx.appcompat.app.AppCompatActivity {

    TextView nameFamilyText;
    TextView etebarText;

    /**
     * Queues a POST with the token and returns before any reply arrives; the returned 1 carries no
     * status.
     */
    private int loadEtebar(){

        SharedPreferences preferences=getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        MainActivity.token = preferences.getString("token", "0"); //0 is the default value.

        RequestQueue requestQueue= SslUtils.requestQueue(menu.this);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("token",MainActivity.token);
        } catch (JSONException e) { }

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, MainActivity.baseUrl+"/madadjoo/api/get-etebar-madadjoo", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The body runs once per top-level key of the response and sets the same texts on
                // each pass. An object with no keys changes nothing, and a missing "result" or
                // field leaves the views as they were.
                for(int i=0; i<response.length(); i++){
                    try {
                        JSONObject result=response.getJSONObject("result");
                        String etebarResult=result.getString("Etebar");
                        etebarText.setText("اعتبار:  "+etebarResult+" تومان");
                        String name=result.getString("Name");
                        String family=result.getString("Family");
                        nameFamilyText.setText(name+" "+family);

                    } catch (JSONException ex) {
                    }
                }

            }
        }, new Response.ErrorListener() {
            // Errors are dropped, and the labels keep their layout text.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        //set retryPolicy only for send request of current activity
        int socketTimeout = 40000;
        // A 40-second first timeout and up to 9 retries, each retry's timeout grown by Volley's
        // default backoff multiplier.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 9, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(retryPolicy);
        requestQueue.add(req);
        return 1;

    }

    /**
     * Same request pattern as loadEtebar, but against the madadkar profile-picture endpoint.
     */
    private int loadProfilePic(){

        SharedPreferences preferences=getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        MainActivity.token = preferences.getString("token", "0"); //0 is the default value.

        RequestQueue requestQueue= SslUtils.requestQueue(menu.this);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("token",MainActivity.token);
        } catch (JSONException e) { }

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, MainActivity.baseUrl+"/madadkar/api/get-mk-profilepic", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only error "false" goes on; a ProfilePic of "null" or whitespace keeps the
                    // layout's image.
                    if(!response.getString("error").equals("false"))return;
                    String profilePic=response.getString("ProfilePic");
                    if(profilePic.equals("null") ||profilePic.trim().equals(""))return;
                    // The stored path is served under storage, so "u/7.jpg" becomes baseUrl +
                    // "/storage/u/7.jpg".
                    profilePic=MainActivity.baseUrl+"/storage/"+profilePic;
                    try{
                        // The ImageView is looked up when the reply arrives, and any exception
                        // thrown while starting the task is swallowed.
                        new ImageLoadTask((ImageView) findViewById(R.id.menu_ProfilePic), getApplicationContext()).execute(profilePic);
                    }catch (Exception ex){}

                } catch (JSONException ex) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        //set retryPolicy only for send request of current activity
        int socketTimeout = 40000;
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 9, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(retryPolicy);
        requestQueue.add(req);
        return 1;

    }

    /**
     * When a radio is up, opens AcceptedReq_List with whichMethod "Done". Offline, it opens the
     * message activity, whose "." bottom text that screen leaves unset.
     */
    public void khadamat_done(View view){

        ProfileHelper.disableViewTemporarily(view);
        Intent intent;
        if(!isConnected()){
            intent= new Intent(this, message.class);
            intent.putExtra("top_message","ارتباط شما با اینترنت برقرار نیست!");
            intent.putExtra("bottom_message", ".");
        }else{

            intent=new Intent(this,AcceptedReq_List.class);
            intent.putExtra("whichMethod", "Done");
        }

        startActivity(intent);

    }

    /**
     * Same flow as khadamat_done, but with "History" as the whichMethod extra.
     */
    public void khadamat_history(View view){

        ProfileHelper.disableViewTemporarily(view);
        Intent intent;
        if(!isConnected()){//اگر متصل به نت نیستید..
            intent= new Intent(this, message.class);
            intent.putExtra("top_message","ارتباط شما با اینترنت برقرار نیست!");
            intent.putExtra("bottom_message", ".");
        }else{
            intent=new Intent(this, AcceptedReq_List.class);
            intent.putExtra("whichMethod", "History");
        }

        startActivity(intent);

    }

    public void menu_about(View view){

        ProfileHelper.disableViewTemporarily(view);
        Intent intent=new Intent(this,about.class);
        startActivity(intent);

    }

    /**
     * Only shows a toast; no screen opens.
     */
    public void menu_forooshgah(View view){

        ProfileHelper.disableViewTemporarily(view);
        Toast.makeText(this,"به زودی",Toast.LENGTH_LONG).show();

    }

    public void menu_ghavanin_clicked(View view){

        ProfileHelper.disableViewTemporarily(view);
        Intent ghavanin= new Intent(this,ghavanin.class);
        startActivity(ghavanin);

    }

    public void menu_invite(View view){

        ProfileHelper.disableViewTemporarily(view);
        Intent intent=new Intent(this,invite_freinds.class);
        startActivity(intent);

    }

    public void menu_moaref(View view){

        ProfileHelper.disableViewTemporarily(view);
        Intent intent=new Intent(this,invitation_code.class);
        startActivity(intent);

    }

    public void menu_profile(View view){

        ProfileHelper.disableViewTemporarily(view);
        Intent intent=new Intent(this, M_submit_information.class);
        startActivity(intent);

    }

    public void menu_support(View view){

        ProfileHelper.disableViewTemporarily(view);
        Intent intent=new Intent(this,M_support.class);
        startActivity(intent);

    }

    /**
     * Opens the server's base URL in whatever app handles ACTION_VIEW for it.
     */
    public void menu_website(View view){

        ProfileHelper.disableViewTemporarily(view);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(MainActivity.baseUrl));
        startActivity(i);

    }

    /**
     * Uses the same radio-state test as NetworkChecker.isOnline, but with no DNS lookup or host
     * probe, so it returns quickly and true only means a radio is connected or connecting. Any
     * exception, including a null Wi-Fi info, gives false.
     */
    public boolean isConnected(){// بررسی وصل بودن به شبکه
        try{
            ConnectivityManager conMgr = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A device without a mobile radio has no type-0 info; only its Wi-Fi state counts then.
            NetworkInfo.State mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? NetworkInfo.State.UNKNOWN : conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if(mobile == NetworkInfo.State.CONNECTED
                    || mobile == NetworkInfo.State.CONNECTING
                    || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING
                    || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }else if (mobile == NetworkInfo.State.DISCONNECTED
                    || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
                return false;
            }
        }catch(Exception ex){}
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Keeps the keyboard hidden when the screen opens and pans rather than resizes if it
        // appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );

        nameFamilyText=(TextView)findViewById(R.id.menu_namefamily);
        etebarText=(TextView)findViewById(R.id.menu_etebar);

        try{
            //load Fonts from Assets...
            Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            nameFamilyText.setTypeface(myFont);
            etebarText.setTypeface(myFont);
        }
        catch(Exception ex){}


        ImageView profilePic=findViewById(R.id.menu_ProfilePic);


        ImageView increase_etebar_btn=findViewById(R.id.menu_increase_etebar);
        increase_etebar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sUrl=MainActivity.baseUrl+"/charge-etebar-madadjoo";
                // appendQueryParameter URL-encodes each value, giving baseUrl +
                // "/charge-etebar-madadjoo?token=<token>&PayerType=Madadkar&etebar=20000", which
                // opens in an external viewer. The token is whatever the loaders last copied from
                // preferences.
                String finalUrl = Uri.parse(sUrl).buildUpon()
                        .appendQueryParameter("token", MainActivity.token)
                        .appendQueryParameter("PayerType", "Madadkar")
                        .appendQueryParameter("etebar", "20000")
                        .build().toString();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                startActivity(intent);
            }
        });


        ImageView exitBtn=(ImageView)findViewById(R.id.menu_exit);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling overridePendingTransition right after finish sets the closing animation
                // for this exit.
                finish();
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
            }
        });

        // Both requests go on the app's one queue, run independently and may finish in either
        // order.
        loadEtebar();
        loadProfilePic();
    }

    /**
     * Opens ReportMali_Choose when a radio is up, otherwise the offline message.
     */
    public void report_mali(View view){

        ProfileHelper.disableViewTemporarily(view);
        Intent intent;
        if(!isConnected()){//اگر متصل به نت نیستید..
            intent= new Intent(this, message.class);
            intent.putExtra("top_message","ارتباط شما با اینترنت برقرار نیست!");
            intent.putExtra("bottom_message", ".");
        }else{
            intent= new Intent(this,ReportMali_Choose.class);
        }

        startActivity(intent);

    }

}
