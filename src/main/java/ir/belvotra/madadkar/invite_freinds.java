/*
 * Shows the invitation page and lets the user share their invite code. On create it renders
 * right-to-left HTML in a WebView and posts the stored token to the invitation-info endpoint; a
 * successful reply fills the user-id label and inviteCode. The share button reads inviteCode:
 * while it is empty it fetches again (or shows the offline message), otherwise it builds a text
 * with the APK link, the store link and the code and opens a share chooser. Server and network
 * failures open the message activity with top and bottom texts.
 */
package ir.belvotra.madadkar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class invite_freinds extends androidx.appcompat.app.AppCompatActivity {

    WebView webView;
    TextView userIdText;
    ImageView inviteButton;
    /**
     * Empty means no code has arrived yet; the share button treats that as the signal to fetch
     * again rather than share.
     */
    String inviteCode="";

    /**
     * Queues the request and returns at once; the views are updated later in the Volley response
     * callback. Each call adds a new request, so repeated taps can queue several.
     */
    private void loadInviteInfo(){

        SharedPreferences preferences=getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Refreshes the shared static token from preferences, so "0" is sent when nothing has been
        // stored under "token".
        MainActivity.token = preferences.getString("token", "0"); //0 is the default value.

        RequestQueue requestQueue= SslUtils.requestQueue(invite_freinds.this);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("token",MainActivity.token);
        } catch (JSONException e) { }

        // On error "false" with a UserId other than the literal string "null", both the label and
        // the code are set. Any other error value opens the message activity with the server's
        // messages text. A JSONException is swallowed and leaves the code empty.
        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, MainActivity.baseUrl+"/madadjoo/api/get-invitation-info", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getString("error").equals("false")){
                        // The server sends "null" as a string when there is no id; inviteCode then
                        // stays empty, so the button keeps fetching instead of sharing.
                        if(!response.getString("UserId").equals("null")){
                            userIdText.setText("کد انحصاری شما در اپکس: "+response.getString("UserId"));
                            inviteCode=response.getString("UserId");
                        }
                    }
                    else{
                        Intent mess= new Intent(getApplicationContext(), message.class);
                        mess.putExtra("top_message",response.getString("messages"));
                        mess.putExtra("bottom_message", "دوباره تلاش کنید");
                        startActivity(mess);
                    }
                } catch (JSONException ex) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent mess;
                // isOnline does a DNS lookup and a probe of up to 5 seconds before the text is
                // chosen. The message activity treats a "." top message as no text to set.
                if(!NetworkChecker.isOnline(getApplicationContext())){
                    mess= new Intent(getApplicationContext(), message.class);
                    mess.putExtra("top_message","ارتباط شما با اینترنت برقرار نیست!");
                }else{
                    mess= new Intent(getApplicationContext(), message.class);
                    mess.putExtra("top_message",".");
                }
                mess.putExtra("bottom_message", ".");
                startActivity(mess);

            }
        });
        //set retryPolicy only for send request of current activity
        int socketTimeout = 40000;
        // A 40-second first timeout and up to 9 retries after the first attempt, each retry's
        // timeout grown by Volley's default backoff multiplier.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 9, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(retryPolicy);
        requestQueue.add(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_freinds);

        webView=findViewById(R.id.webView);
        String summary =" %s ";
        String data = String.format(summary ,"<html dir=\"rtl\"> <head><style type=\"text/css\"> @font-face {font-family: MyFont;src: url(\"fonts/BYekan+.ttf\")} body {font-family: MyFont; font-size: medium;text-align: justify;color:#123274;background-color:#f0f0f0;} </style></head><body>" +
                "اپکس شما را در سود خود شریک می\u00a0کند!!!<br>" +
                "با ارسال لینک دعوت انحصاری خود " +
                " برای دوستان ، اپکس شما را در ۵٪ از سود تمام خدماتی که از طریق همکاران دعوت شده توسط شما انجام شود " +
                " بطور مادام العمر شریک میکند. شما میتوانید با استفاده از این درآمد، درخواست خدمات از اپکس داشته و یا درخواست دریافت وجه برای سود بیش از ۵۰۰۰۰ تومان کنید.</body></Html>");
        // The asset base URL makes the CSS @font-face url "fonts/BYekan+.ttf" resolve inside the
        // app's assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/",
                data, "text/html", "utf-8", null);

        userIdText=(TextView)findViewById(R.id.userid);
        inviteButton=findViewById(R.id.code_moaref_btn_invite);

        // If the font asset is missing or unreadable, the error is ignored and the label keeps its
        // default typeface.
        try{
            //load Fonts from Assets...
            Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            userIdText.setTypeface(myFont);
        }
        catch(Exception ex){}

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (inviteCode.equals("")){//اگر هنوز کد معرف از سرور دریافت نشده است
                        if(!NetworkChecker.isOnline(getApplicationContext())){
                            Intent mess= new Intent(getApplicationContext(), message.class);
                            mess.putExtra("top_message","ارتباط شما با اینترنت برقرار نیست!");
                            mess.putExtra("bottom_message", ".");
                            startActivity(mess);
                        } else
                            loadInviteInfo();
                        // Returning here means nothing is shared with an empty code; the user taps
                        // again once the reply has set inviteCode.
                        return;
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Apex");
                    String header="\n"+
                            "اپکس اولین اپلیکیشن سلامتی "+
                            " آنلاین کشور ، جهت تمامی خدمات "+
                            " پزشکی ،پرستاری ، مشاوره ای در منزل ،در "+
                            " کوتاهترین زمان و با کمترین هزینه\n"+"\n"+
                            "جهت نصب برنامه از طریق لینک زیر برنامه را دانلود و نصب نمایید:\n";
                    String url=MainActivity.baseUrl+"/APK/ApexMadadkar.apk";
                    String body="\n\nلینک دانلود از فروشگاه گوگل:\n"+"https://play.google.com/store/apps/details?id=ir.belvotra.madadkar"+"\n\n\n\n"+
                            "لطفا در هنگام ثبت نام کد معرف را "+" "+inviteCode+"  "+"ثبت کنید.\n"+"با تشکر.\n"+"\n";
                    // The text is the header, then the APK download link on the server, then the
                    // store link and the line that carries inviteCode.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, header+url+body);
                    startActivity(Intent.createChooser(shareIntent, "به اشتراک گذاشتن از طریق"));
                }catch(Exception ex){}
            }
        });

        // The first fetch starts without an online check; if it fails offline, the error listener
        // reports it.
        loadInviteInfo();

    }
}
