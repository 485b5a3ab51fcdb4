/*
 * Lists, adds and deletes the monshi entries of the clinic named by the drId and ClinicSeq extras
 * of the launching intent. onCreate stores those ids and the activity itself in static fields,
 * binds the views and calls loadMonshiList. saveMonshi, fired by the save button, and the static
 * deleteMonshi post to their own endpoints with the same token, drId and ClinicSeq. All three read
 * the full ListMonshi array from the answer, which replaces the shared list and is bound to the
 * recycler through a new MonshiAdapter. Because the state is static, deleteMonshi works only after
 * onCreate has run, and a newer instance overwrites the ids of an older one.
 */
package ir.belvotra.madadkar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;

import com.silencedut.expandablelayout.ExpandableLayout;

import ir.belvotra.madadkar.monshi.MonshiAdapter;
import ir.belvotra.madadkar.monshi.MonshiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class drAddMonshi extends AppCompatActivity {

    /**
     * Set to the running activity in onCreate. deleteMonshi is static, so it relies on this field
     * for preferences, the request queue and starting the message screen.
     */
    static Context context;
    public static ExpandableLayout expandableLayout;
    public static List<MonshiItem> monshiList;
    public static RecyclerView monshiRecycler;
    public static MonshiAdapter monshiAdapter;
    public static EditText nameEditText, mobileEditText;
    /**
     * Taken from the launching intent and sent with every list, save and delete request.
     */
    public static String drId,clinicSeq;
    public static Button saveButton;

    /**
     * Static, so it can be called without an activity reference, but it needs context, drId,
     * clinicSeq and monshiRecycler already set by onCreate. The server identifies the entry by
     * MonshiMobile, and monshiName is not part of the request.
     */
    public static void deleteMonshi(final String mobile, final String monshiName) {
        // The shared list is replaced when the request is sent and again when the answer arrives,
        // so two pending answers do not add to the same list. The recycler only shows the new list
        // once a successful response is bound below.
        monshiList = new ArrayList<>();
        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The token falls back to "0" only when none is stored; the second default is never
        // reached because the key was just checked for null.
        String token="0";
        if (sharedPref.getString("token",null)!=null){
            token = sharedPref.getString("token", "No name defined");
        }

        String URL = MainActivity.baseUrl + "/clinic/api/del-mk-monshi";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("drId", drId);
        params.put("ClinicSeq", clinicSeq);
        params.put("MonshiMobile", mobile);

        RequestQueue requestQueue = SslUtils.requestQueue(context);
        // Without an explicit method argument, Volley's JsonObjectRequest uses POST because a body
        // is given.
        Request<JSONObject> request = new JsonObjectRequest(URL,new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An error answer opens the message screen with the server's text and returns
                    // before the list is touched, so the recycler keeps its current contents.
                    if (response.getString("error").equals("true")) {
                        Intent i = new Intent(context, message.class);
                        i.putExtra("top_message", response.getString("messages"));
                        i.putExtra("bottom_message", "");
                        context.startActivity(i);
                        return;
                    }
                } catch (JSONException e) {
                    Toast.makeText(drListClinic.activity, "خطای برگشت از وب سرویس: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                // Reached on success, and also when the error field could not be read; in that
                // case the list is still parsed if the answer has one.
                try {
                    monshiList = new ArrayList<>();
                    // The answer must carry the whole current list, so an empty array clears the
                    // display. If parsing fails partway, the items read so far are still shown by
                    // the step below.
                    JSONArray responseArray = response.getJSONArray("ListMonshi");

                    for (int i = 0; i < responseArray.length(); i++) {
                        MonshiItem monshiItem = new MonshiItem();
                        JSONObject currentObject = responseArray.getJSONObject(i);

                        monshiItem.setMonshiId(currentObject.getString("MonshiId"));
                        monshiItem.setName(currentObject.getString("MonshiNameFamily"));
                        monshiItem.setMobile(currentObject.getString("MonshiMobile"));

                        monshiList.add(monshiItem);
                    }
                }catch (JSONException e){
                    Toast.makeText(drListClinic.activity, "خطای خواندن اطلاعات برگشتی از وب سرویس:  "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
                try {
                    // A new adapter is built each time rather than notifying the old one, so the
                    // recycler shows exactly the current monshiList. Toasts here go to
                    // drListClinic.activity, which drListClinic's onCreate sets.
                    monshiAdapter = new MonshiAdapter(context, monshiList);
                    monshiRecycler.setAdapter(monshiAdapter);
                } catch (Exception e) {
                    Toast.makeText(drListClinic.activity, "خطای نمایش اطلاعات برگشتی از وب سرویس: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure or timeout shows the fixed connection message, and the list
                // on screen is left as it was.
                Intent i = new Intent(context, message.class);
                i.putExtra("top_message", "اتصال با سرور برقرار نیست.");
                i.putExtra("bottom_message", "");
                context.startActivity(i);
            }
        });
        // The first try waits 40 seconds, followed by Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(40 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Collapses the input panel and posts the two field texts exactly as typed, without trimming;
     * the server decides whether to accept them and returns the updated list.
     */
    public void saveMonshi() {
        monshiList = new ArrayList<>();
        // toggle flips the panel's state, so a save made while the panel is open closes it.
        expandableLayout.toggle();
        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String token="0";
        if (sharedPref.getString("token",null)!=null){
            token = sharedPref.getString("token", "No name defined");
        }
        String URL = MainActivity.baseUrl + "/clinic/api/set-mk-monshi";
        Map<String, String> params = new HashMap<>();

        params.put("token", token);
        params.put("drId", drId);
        params.put("ClinicSeq", clinicSeq);
        params.put("MonshiNameFamily", nameEditText.getText().toString());
        params.put("MonshiMobile", mobileEditText.getText().toString());

        RequestQueue requestQueue = SslUtils.requestQueue(this);
        Request<JSONObject> request = new JsonObjectRequest(URL,new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Same error path as deleteMonshi, but it starts the message screen from this
                    // activity instead of the static context.
                    if (response.getString("error").equals("true")) {
                        Intent i = new Intent(drAddMonshi.this, message.class);
                        i.putExtra("top_message", response.getString("messages"));
                        i.putExtra("bottom_message", "");
                        startActivity(i);
                        return;
                    }
                } catch (JSONException e) {
                    Toast.makeText(drListClinic.activity, "خطای برگشت از وب سرویس: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                try {
                    // The list is reset again here, so an answer that fails to parse still shows
                    // an empty or partial list rather than old entries.
                    monshiList = new ArrayList<>();
                    JSONArray responseArray = response.getJSONArray("ListMonshi");

                    for (int i = 0; i < responseArray.length(); i++) {
                        MonshiItem monshiItem = new MonshiItem();
                        JSONObject currentObject = responseArray.getJSONObject(i);

                        monshiItem.setMonshiId(currentObject.getString("MonshiId"));
                        monshiItem.setName(currentObject.getString("MonshiNameFamily"));
                        monshiItem.setMobile(currentObject.getString("MonshiMobile"));

                        monshiList.add(monshiItem);
                    }
                }catch (JSONException e){
                    Toast.makeText(drListClinic.activity, "خطای خواندن اطلاعات برگشتی از وب سرویس:  "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
                try {
                    monshiAdapter = new MonshiAdapter(drAddMonshi.this, monshiList);
                    monshiRecycler.setAdapter(monshiAdapter);
                } catch (Exception e) {
                    Toast.makeText(drListClinic.activity, "خطای نمایش اطلاعات برگشتی از وب سرویس: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent i = new Intent(drAddMonshi.this, message.class);
                i.putExtra("top_message", "اتصال با سرور برقرار نیست.");
                i.putExtra("bottom_message", "");
                startActivity(i);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(40 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Fetches the current list once from onCreate, using the same response handling as save and
     * delete.
     */
    public void loadMonshiList(){
        monshiList = new ArrayList<>();
        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String token="0";
        if (sharedPref.getString("token",null)!=null){
            token = sharedPref.getString("token", "No name defined");
        }
        String URL = MainActivity.baseUrl + "/clinic/api/get-mk-listmonshi";
        Map<String, String> params = new HashMap<>();

        params.put("token", token);
        params.put("drId", drId);
        params.put("ClinicSeq", clinicSeq);

        RequestQueue requestQueue = SslUtils.requestQueue(this);
        Request<JSONObject> request = new JsonObjectRequest(URL,new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("error").equals("true")) {
                        Intent i = new Intent(drAddMonshi.this, message.class);
                        i.putExtra("top_message", response.getString("messages"));
                        i.putExtra("bottom_message", "");
                        startActivity(i);
                        return;
                    }
                } catch (JSONException e) {
                    Toast.makeText(drListClinic.activity, "خطای برگشت از وب سرویس: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                try {
                    monshiList = new ArrayList<>();
                    JSONArray responseArray = response.getJSONArray("ListMonshi");

                    for (int i = 0; i < responseArray.length(); i++) {
                        MonshiItem monshiItem = new MonshiItem();
                        JSONObject currentObject = responseArray.getJSONObject(i);

                        monshiItem.setMonshiId(currentObject.getString("MonshiId"));
                        monshiItem.setName(currentObject.getString("MonshiNameFamily"));
                        monshiItem.setMobile(currentObject.getString("MonshiMobile"));

                        monshiList.add(monshiItem);
                    }
                }catch (JSONException e){
                    Toast.makeText(drListClinic.activity, "خطای خواندن اطلاعات برگشتی از وب سرویس:  "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
                try {
                    monshiAdapter = new MonshiAdapter(drAddMonshi.this, monshiList);
                    monshiRecycler.setAdapter(monshiAdapter);
                } catch (Exception e) {
                    Toast.makeText(drListClinic.activity, "خطای نمایش اطلاعات برگشتی از وب سرویس: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent i = new Intent(drAddMonshi.this, message.class);
                i.putExtra("top_message", "اتصال با سرور برقرار نیست.");
                i.putExtra("bottom_message", "");
                startActivity(i);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(40 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    public void onBackPressed() {
        // Back press only closes this screen and sets no result.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dr_add_monshi);

        // Must be set before loadMonshiList, and before any deleteMonshi call, because both read
        // it.
        context=this;

        Intent intent = getIntent();
        drId=intent.getStringExtra("drId");
        clinicSeq=intent.getStringExtra("ClinicSeq");

        TextView headerText = (TextView) findViewById(R.id.header_text_line1);
        // Header texts are joined from the intent extras; a missing extra shows as the text "null"
        // through string concatenation.
        String txt = "مدیریت منشی ";
        txt = txt +intent.getStringExtra("ClinicName");
        headerText.setText(txt);

        headerText = (TextView) findViewById(R.id.header_text_line2);
        txt = intent.getStringExtra("drPrefix");
        txt = txt + " " + intent.getStringExtra("Name");
        txt = txt + " " + intent.getStringExtra("Family");
        headerText.setText(txt);

        ImageView imvProfile=(ImageView) findViewById(R.id.header_logo_dr_listmonshi);
        Picasso.with(getApplicationContext()).
                load(R.drawable.dr_iconmonshi).
                into(imvProfile);

        // bindViews must run before setSaveClickListener, which uses the saveButton that bindViews
        // assigns.
        bindViews();
        setSaveClickListener();
        // If the font asset fails to load or a view is missing, the error is ignored and the
        // remaining views keep the default typeface.
        try{
            Typeface face=Typeface.createFromAsset(context.getAssets(),"fonts/BYekan+.ttf");
            TextView tv=(TextView) findViewById(R.id.header_text_line1);
            tv.setTypeface(face);
            tv=(TextView) findViewById(R.id.header_text_line2);
            tv.setTypeface(face);
            tv=(TextView) findViewById(R.id.et_namefamily);
            tv.setTypeface(face);
            tv=(TextView) findViewById(R.id.et_mobile);
            tv.setTypeface(face);
            tv=(TextView) findViewById(R.id.btn_save);
            tv.setTypeface(face);
            tv=(TextView) findViewById(R.id.summoner);
            tv.setTypeface(face);
            tv=(TextView) findViewById(R.id.txt1);
            tv.setTypeface(face);
            tv=(TextView) findViewById(R.id.txt2);
            tv.setTypeface(face);
        }
        catch (Exception e){
        }
        monshiRecycler = (RecyclerView) findViewById(R.id.recyceler_dr_add_monshi);
        LinearLayoutManager monshiLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        monshiRecycler.setLayoutManager(monshiLayoutManager);
        // monshiAdapter here is whatever an earlier answer left in the static field, or null on
        // first launch; loadMonshiList replaces it when its answer arrives.
        monshiRecycler.setAdapter(monshiAdapter);

        // The soft input mode is set once before the load starts and again after it; the second
        // call adds ADJUST_PAN, so the window pans instead of resizing when the keyboard opens.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );
        loadMonshiList();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );

        }

    /**
     * Stores the input views and the panel in static fields that saveMonshi reads.
     */
    public void bindViews() {
        nameEditText=findViewById(R.id.et_namefamily);
        mobileEditText=findViewById(R.id.et_mobile);
        saveButton=findViewById(R.id.btn_save);
        expandableLayout=findViewById(R.id.expandable_layout_profile);
    }

    public void setSaveClickListener(){
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMonshi();
            }
        });
    }

}
