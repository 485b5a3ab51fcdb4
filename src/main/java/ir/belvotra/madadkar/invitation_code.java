/*
 * Shows a volunteer's referral details and lets them record the referral code of whoever invited
 * them. onCreate binds the views and then calls fetchInvitationInfo. That method posts the stored
 * token and fills the text views from the reply. It also sets userId and decides whether the code
 * entry field and save button are shown. saveCodeMoaref posts the entered code and calls
 * fetchInvitationInfo again on success. The invite button shares a text that carries userId, or
 * starts a new fetch while userId is still empty. Every outcome message is shown by starting the
 * message activity with top_message and bottom_message extras.
 */
package ir.belvotra.madadkar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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

public class invitation_code extends androidx.appcompat.app.AppCompatActivity {
    /**
     * These views are bound in onCreate before the first fetch is queued, because the response
     * handlers write into them directly.
     */
    TextView userIdText,padashHaghOzviatText,countMadadkarText,padashMadadkarText,countMadadkarNotApprovedText,countMadadjooText,padashMadadjooText;
    TextView codeMoarefLabel;
    EditText codeMoarefEdit;
    /**
     * Stays empty until a fetch reply carries a UserId other than the text "null". The invite
     * button uses that emptiness to choose between sharing and fetching.
     */
    String userId="";

    ImageView codeMoarefSaveButton,codeMoarefInviteButton;

    /**
     * Sends the entered referral code with the session token. On success it reloads the screen
     * data, so the label shows the saved code and the entry field and save button are hidden.
     */
    private void saveCodeMoaref(){
        // The text is trimmed first, so input of only spaces counts as empty and nothing is sent.
        if (codeMoarefEdit.getText().toString().trim().equals("")){
            Intent mi=new Intent(getApplicationContext(),message.class);
            mi.putExtra("top_message","ابتدا کد معرف خود را وارد کنید!");
            mi.putExtra("bottom_message","دوباره امتحان کنید.");
            startActivity(mi);
            return;
        }
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Falls back to "0" when no token is stored. The value is also written to the static
        // MainActivity.token, so other code that reads it sees the same token.
        MainActivity.token=sharedPreferences.getString("token","0");
        RequestQueue requestQueue = SslUtils.requestQueue(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", MainActivity.token);
            jsonObject.put("CodeMoaref", codeMoarefEdit.getText().toString().trim());
        } catch (JSONException e) {
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                MainActivity.baseUrl+"/madadkar/api/set-mk-codemoaref",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Android's JSONObject.getString turns a boolean into its text, so
                            // both a JSON false and the string "false" count as success. A reply
                            // without an "error" key throws, the empty catch takes it, and no
                            // message is shown at all.
                            if (response.getString("error").equals("false")){
                                Intent mi=new Intent(getApplicationContext(),message.class);
                                mi.putExtra("top_message","کد معرف ثبت شد.");
                                mi.putExtra("bottom_message","با تشکر از شما");
                                startActivity(mi);

                                //بروزرسانی اطلاعات نمایشگر
                                fetchInvitationInfo();
                            }else{
                                Intent mi=new Intent(getApplicationContext(),message.class);
                                // When the server reports an error, its "messages" field becomes
                                // the top line of the message screen.
                                mi.putExtra("top_message",response.getString("messages"));
                                mi.putExtra("bottom_message","دوباره تلاش کنید");
                                startActivity(mi);
                            }
                        } catch (JSONException e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Intent mi;
                        // Connectivity is checked only after the request has failed. This is the
                        // only way the offline message is told apart from the generic one.
                        if (!NetworkChecker.isOnline(invitation_code.this.getApplicationContext())) {
                            mi=new Intent(invitation_code.this.getApplicationContext(),message.class);
                            mi.putExtra("top_message","ارتباط شما با اینترنت برقرار نیست!");
                        }else{
                            mi=new Intent(invitation_code.this.getApplicationContext(),message.class);
                            mi.putExtra("top_message",".");
                        }
                        mi.putExtra("bottom_message",".");
                        startActivity(mi);
                    }
                });
        // One attempt of 40 s and no retry, so a slow save is not posted again and the error
        // listener runs after 40 s, not after retries whose timeouts double.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }
    /**
     * Asks the server for the referral summary tied to the stored token. Both onCreate and the
     * save and invite paths use this same method to refresh the screen.
     */
    private void fetchInvitationInfo(){

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        MainActivity.token=sharedPreferences.getString("token","0");
        RequestQueue requestQueue = SslUtils.requestQueue(getApplicationContext());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", MainActivity.token);
        } catch (JSONException e) {
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                MainActivity.baseUrl+"/madadkar/api/get-mk-invitation-info",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each field below is skipped when its value reads "null", which is
                            // how getString renders a JSON null. A skipped view keeps the text it
                            // had before.
                            if (response.getString("error").equals("false")){

                                if (!response.getString("UserId").equals("null")){
                                    userIdText.setText("کد انحصاری شما در اپکس: "+response.getString("UserId"));
                                    // This is the only place userId is set, so sharing becomes
                                    // possible only after a reply with a real UserId.
                                    userId=response.getString("UserId");
                                }
                                if (!response.getString("subset_count_madadkar").equals("null")){
                                    countMadadkarText.setText("تعداد مددکاران معرفی شده: "+response.getString("subset_count_madadkar")+" نفر");
                                }
                                if (!response.getString("subset_padash_hagheozviat_madadkar").equals("null")){
                                    padashHaghOzviatText.setText("پاداش حق عضویت ها: "+response.getString("subset_padash_hagheozviat_madadkar")+" تومان");
                                }
                                if (!response.getString("subset_padash_madadkar").equals("null")){
                                    padashMadadkarText.setText("پاداش عملکرد مددکاران: "+response.getString("subset_padash_madadkar")+" تومان");
                                }
                                if (!response.getString("subset_count_madadkar_not_approved").equals("null")){
                                    countMadadkarNotApprovedText.setText("تعداد مددکاران تایید نشده: "+response.getString("subset_count_madadkar_not_approved")+" نفر");
                                }
                                if (!response.getString("subset_count_madadjoo").equals("null")){
                                    countMadadjooText.setText("تعداد مددجویان معرفی شده: "+response.getString("subset_count_madadjoo")+" نفر");
                                }
                                if (!response.getString("subset_padash_madadjoo").equals("null")){
                                    padashMadadjooText.setText("پاداش درخواست خدمات: "+response.getString("subset_padash_madadjoo")+" تومان");
                                }

                                // A missing or blank code, for example "  " which trims to "",
                                // shows the prompt with the edit field and save button. Any other
                                // value is shown in the label and the entry controls are hidden,
                                // so a code can be entered only once from this screen.
                                if (response.getString("Code_Moaref").equals("null") || response.getString("Code_Moaref").trim().equals("")){
                                    codeMoarefLabel.setText("کد معرف را ثبت کنید: ");
                                    codeMoarefEdit.setVisibility(View.VISIBLE);
                                    codeMoarefSaveButton.setVisibility(View.VISIBLE);

                                }else{
                                    codeMoarefLabel.setText("کد معرف: "+response.getString("Code_Moaref"));
                                    codeMoarefEdit.setVisibility(View.GONE);
                                    codeMoarefSaveButton.setVisibility(View.GONE);
                                }
                            }else{
                                Intent mi=new Intent(getApplicationContext(),message.class);
                                mi.putExtra("top_message",response.getString("messages"));
                                mi.putExtra("bottom_message","دوباره تلاش کنید");
                                startActivity(mi);
                            }
                        } catch (JSONException e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Intent mi;
                        if (!NetworkChecker.isOnline(invitation_code.this.getApplicationContext())) {
                            mi=new Intent(invitation_code.this.getApplicationContext(),message.class);
                            mi.putExtra("top_message","ارتباط شما با اینترنت برقرار نیست!");
                        }else{
                            mi=new Intent(invitation_code.this.getApplicationContext(),message.class);
                            mi.putExtra("top_message",".");
                        }
                        mi.putExtra("bottom_message",".");
                        startActivity(mi);
                    }
                });
        // Up to ten attempts with a timeout that grows on each retry. At Volley's default
        // multiplier that is 40 s, then 80 s, then 160 s, so the error listener can take a long
        // time to run. The save request, by contrast, is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 9, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_code);
        // The keyboard stays hidden when the screen opens, and the window pans rather than resizes
        // when the keyboard appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        userIdText=(TextView)findViewById(R.id.userid);
        countMadadkarText=(TextView)findViewById(R.id.subset_count_madadkar);
        padashMadadkarText=(TextView)findViewById(R.id.subset_padash_madadkar);
        padashHaghOzviatText=(TextView)findViewById(R.id.subset_padash_hagheozviat_madadkar);
        countMadadkarNotApprovedText=(TextView)findViewById(R.id.subset_count_madadkar_not_approved);
        countMadadjooText=(TextView)findViewById(R.id.subset_count_madadjoo);
        padashMadadjooText=(TextView)findViewById(R.id.subset_padash_madadjoo);
        codeMoarefLabel=(TextView)findViewById(R.id.code_moaref_label);
        codeMoarefEdit=(EditText)findViewById(R.id.code_moaref_edit);
        codeMoarefSaveButton=(ImageView)findViewById(R.id.code_moaref_btn_save);
        codeMoarefInviteButton=(ImageView) findViewById(R.id.code_moaref_btn_invite);


        // If the font asset fails to load, the exception is swallowed and every view keeps its
        // default typeface.
        try{
            Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            userIdText.setTypeface(myCustomFont);
            countMadadkarText.setTypeface(myCustomFont);
            padashMadadkarText.setTypeface(myCustomFont);
            padashHaghOzviatText.setTypeface(myCustomFont);
            countMadadkarNotApprovedText.setTypeface(myCustomFont);
            padashMadadjooText.setTypeface(myCustomFont);
            countMadadjooText.setTypeface(myCustomFont);
            codeMoarefLabel.setTypeface(myCustomFont);
            codeMoarefEdit.setTypeface(myCustomFont);
        }catch (Exception e){}


        // The tapped view is passed to ProfileHelper.disableViewTemporarily before the save
        // request is queued.
        codeMoarefSaveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProfileHelper.disableViewTemporarily(view);

                        saveCodeMoaref();

                    }
                });
        codeMoarefInviteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProfileHelper.disableViewTemporarily(view);

                        try {
                            // An empty userId means no fetch has yet returned a UserId. When the
                            // device is online the fetch is simply repeated, and the user has to
                            // tap again once it arrives to get the share sheet.
                            if (userId.equals("")){
                                if (!NetworkChecker.isOnline(invitation_code.this.getApplicationContext())) {
                                    Intent mi=new Intent(invitation_code.this.getApplicationContext(),message.class);
                                    mi.putExtra("top_message","ارتباط شما با اینترنت برقرار نیست!");
                                    mi.putExtra("bottom_message",".");
                                    startActivity(mi);
                                }else{

                                    fetchInvitationInfo();
                                }
                            }else {
                                // Builds a plain-text invitation that holds a download link built
                                // from MainActivity.baseUrl. It also holds a store link and userId
                                // as the code the new user should enter.
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Apex");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, "\n" +
                                        "اپکس اولین اپلیکیشن سلامتی  آنلاین کشور ، جهت تمامی خدمات  پزشکی ،پرستاری ، مشاوره ای در منزل ،در  کوتاهترین زمان و با کمترین هزینه\n\n" +
                                        "جهت نصب برنامه از طریق لینک زیر برنامه را دانلود و نصب نمایید:\n" +
                                        MainActivity.baseUrl + "/APK/ApexMadadkar.apk\n" +
                                        "\n" +
                                        "لینک دانلود از فروشگاه گوگل:\n" +
                                        "https://play.google.com/store/apps/details?id=ir.belvotra.madadkar\n" +
                                        "\n" +
                                        "\n" +
                                        "\n" +
                                        "لطفا در هنگام ثبت نام کد معرف را  " + userId + "  ثبت کنید.\n" +
                                        "با تشکر.\n" +
                                        "\n"
                                );
                                // The chooser lets the user pick the sharing app. Any exception
                                // from this block is swallowed by the catch below.
                                startActivity(Intent.createChooser(intent, "به اشتراک گذاشتن از طریق"));
                            }
                        }catch (Exception e){}

                    }
                });

        // The first load runs last, so that every view the callbacks touch is already bound.
        fetchInvitationInfo();

    }


}
