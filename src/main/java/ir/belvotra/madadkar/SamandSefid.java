/*
 * Screen that fetches a list of taxi entries for the current request and shows them in a
 * RecyclerView. onCreate copies the request identifiers and pack type from the launching Intent
 * into static fields. Only when a token is stored in "MyPref" does it post the token,
 * MainActivity's coordinates and the identifiers through the shared SslUtils queue. The response
 * handler turns each entry of "requests" into a SamandItem and installs a SamandAdapter. Back
 * navigation and a RESULT_OK for request code 1 both close the screen with RESULT_OK.
 */
package ir.belvotra.madadkar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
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

import ir.belvotra.madadkar.samand.SamandAdapter;
import ir.belvotra.madadkar.samand.SamandItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SamandSefid extends AppCompatActivity {
    public String token;
    /**
     * Static, so they hold the values of the most recently created instance and are overwritten on
     * each onCreate.
     */
    public static String reqSeq, reqDetailSeq,packType;
    /**
     * Set to this activity in onCreate; the toasts in this class use these instead of this.
     */
    public static Activity activity;
    public static Context context;
    public static RecyclerView requestList;
    /**
     * Replaced by a new adapter on each successful response.
     */
    public static SamandAdapter requestAdapter;
    public RecyclerView.LayoutManager layoutManager;
    List<SamandItem> requestItems;
    /**
     * A field rather than a local because the anonymous listener assigns it; after parsing it
     * equals the array length.
     */
    int itemIndex;

    /**
     * Layout click handler. packType must be non-null here, which needs a ByPack extra in the
     * launching Intent; "1" selects the long notice and any other value selects the short one.
     */
    public void btnMySamand(View view) {
        if (packType.equals("1")) {
            Toast.makeText(SamandSefid.context, "با توجه به اینکه مددجو درخواست خدمات به همراه پک لوازم مصرفی کرده است لذا اگر با وسیله شخصی خود عازم محل مددجو میباشید حتما پک لوازم مصرفی مربوطه را تهیه کنید در غیر اینصورت درخواست سمند سفید دهید تا برایتان پک لوازم مصرفی به همراه آژانس آورده شود.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(SamandSefid.context, "هزینه ایاب و ذهاب به شما تعلق خواهد گرفت.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request code 1 is passed on: this screen sets the same result and
        // closes, so its own caller sees success too.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Backing out reports RESULT_OK rather than RESULT_CANCELED and replaces the default back
        // handling.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samanad_sefid);
        // Set before anything else runs, because btnMySamand and the response handler read these
        // statics.
        context = this;
        activity = this;
        TextView HeaderText;
        HeaderText = (TextView) findViewById(R.id.Header_Onvan);
        try {
            // A missing or unreadable font leaves the header in the default typeface.
            Typeface myfont = Typeface.createFromAsset(this.getAssets(), "fonts/BYekan+.ttf");
            HeaderText.setTypeface(myfont);
        } catch (Exception ex) {
        }
        Intent intent = getIntent();
        reqSeq = intent.getStringExtra("ReqSeq");
        reqDetailSeq = intent.getStringExtra("ReqDetailSeq");
        // These three extras are read, but their values are discarded.
        intent.getStringExtra("BimarLat");
        intent.getStringExtra("BimarLon");
        intent.getStringExtra("ByFemale");
        packType = intent.getStringExtra("ByPack");
        requestList = (RecyclerView) findViewById(R.id.recyceler_samand_list);
        requestList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        requestList.setLayoutManager(layoutManager);
        requestItems = new ArrayList<>();
        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Without a stored token no request is sent and the list stays empty.
        String storedToken = prefs.getString("token", null);
        if (storedToken != null) {
            // storedToken is non-null here, so this second read returns the same token and the
            // default does not apply.
            token = prefs.getString("token", "No name defined");//"No name defined" is the default value.
            RequestQueue queue = SslUtils.requestQueue(this);
            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj.put("token", token);
                // Coordinates come from MainActivity's static fields, so they are whatever
                // MainActivity last stored.
                jsonObj.put("Lat", MainActivity.latitude);
                jsonObj.put("Lon", MainActivity.longitude);
                jsonObj.put("ReqSeq", reqSeq);
                jsonObj.put("ReqDetailSeq", reqDetailSeq);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Volley delivers both listeners on the main thread, so they can touch views directly.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, MainActivity.baseUrl + "/request/api/get-mk-samanadsefid", jsonObj,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // The server reports failure in the body: an error value of "true"
                                // shows messages and leaves the list without an adapter.
                                if (jsonObject.getString("error").equals("true")) {
                                    Toast.makeText(SamandSefid.activity, jsonObject.getString("messages"), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // A missing or non-array requests field throws here and is caught
                                // by the outer handler, so no adapter is set.
                                JSONArray jArray = jsonObject.getJSONArray("requests");
                                for (itemIndex = 0; itemIndex < jArray.length(); itemIndex++) {
                                    // An entry missing any field is skipped while the others stay;
                                    // if the second of three entries lacks TaxiTel, two items are
                                    // shown.
                                    try {
                                        SamandItem item = new SamandItem();
                                        JSONObject oneObject = jArray.getJSONObject(itemIndex);
                                        // Pulling items from the array
                                        item.setTaxiSeq(oneObject.getString("TaxiSeq"));
                                        item.ignoreTaxiLat(oneObject.getString("TaxiLat"));
                                        item.ignoreTaxiLon(oneObject.getString("TaxiLon"));
                                        item.setName(oneObject.getString("TaxiName"));
                                        item.setMobile(oneObject.getString("TaxiTel"));
                                        item.setAddress(oneObject.getString("TaxiAddress"));
                                        requestItems.add(item);
                                    } catch (JSONException e) {
                                    }
                                }
                                // Built once after the loop; an empty requests array gives an
                                // empty list.
                                requestAdapter = new SamandAdapter(SamandSefid.this, requestItems);
                                requestList.setAdapter(requestAdapter);
                                } catch (JSONException e) {

                            }
                        }
                    },

                    new Response.ErrorListener() {

                        // Network and HTTP failures show the message screen's error text.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // This screen is not finished, so it stays beneath the message screen.
                            Intent i = new Intent(SamandSefid.this, message.class);
                            i.putExtra("top_message", ".");
                            i.putExtra("bottom_message", ".");
                            startActivity(i);
                        }
                    }
            );


            // 40 000 ms first timeout; with Volley's defaults of one retry and multiplier 1, the
            // retry waits 40 000 + 40 000 × 1 = 80 000 ms.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(jsObjRequest);
            // Keeps the soft keyboard hidden, but this is set only on the path where a token
            // exists.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }
}
