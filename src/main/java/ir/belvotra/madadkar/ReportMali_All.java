/*
 * Reads report filters and a date range from the launching Intent, posts them with the saved token
 * to the report endpoint, and lists each returned entry with a ReportAdapter. The filters are
 * stored in static fields and then copied into the request body. Entries whose date or fields fail
 * to parse are dropped. A server-side error shows a toast and a network failure shows nothing; in
 * both cases the list stays empty.
 */
package ir.belvotra.madadkar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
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

import ir.belvotra.madadkar.reportmali.ReportAdapter;
import ir.belvotra.madadkar.reportmali.ReportItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class ReportMali_All extends AppCompatActivity {

    public String token;
    public ReportAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;

    /**
     * Static copies of the last filters received. ReportMali_Choose sends the four flags as the
     * text true or false, and the dates as whatever its fields held, possibly empty.
     */
    public static String filterSharj;
    public static String filterAmalkard;
    public static String filterPadashMk;
    public static String filterPadashMj;
    public static String fromDate;
    public static String toDate;

    /**
     * Entries in server order, minus any row that was skipped.
     */
    List<ReportItem> requests;
    int index;
    /**
     * Static and shared by all instances. It is null after a failed parse until the next
     * successful one.
     */
    public static PersianDate currentDate;
    /**
     * Set in onCreate and used as the Toast context inside the response listener.
     */
    public Activity activity;

    // Parses a server timestamp into currentDate, or sets it to null if the text doesn't parse
    public void parseDate(String date) {
        // Reads the text in the device's default time zone. Text in any other form fails to parse.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date mDate = format.parse(date);
            currentDate = new PersianDate(mDate);
            PersianDateFormat dateFormat = new PersianDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.format(currentDate);
        } catch (ParseException e) {
            // Null is the failure signal the response loop checks. The exception itself does not
            // reach the caller.
            currentDate = null;
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 with RESULT_OK is passed on to this screen's caller and closes this
        // screen. Any other result only reaches super.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportmali_all);

        activity = ReportMali_All.this;

        recyclerView = findViewById(R.id.recyceler_ReportMali_All);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        requests = new ArrayList<>();

        Intent mIntent = getIntent();
        // These values come from the extras ReportMali_Choose puts before starting this screen.
        filterSharj = mIntent.getStringExtra("chSharj");
        filterAmalkard = mIntent.getStringExtra("chAmalkard");
        filterPadashMk = mIntent.getStringExtra("chPadash_mk");
        filterPadashMj = mIntent.getStringExtra("chPadash_mj");
        fromDate = mIntent.getStringExtra("TarikhFrom");
        toDate = mIntent.getStringExtra("TarikhTo");

        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Without a saved token nothing is sent and the list stays empty.
        if (pref.getString("token", null) != null) {
            token = pref.getString("token", "No name defined");

            RequestQueue requestQueue = SslUtils.requestQueue(this);
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("token", token);
                // A missing extra gives null here, and JSONObject.put with a null value removes
                // the key, so that filter is left out of the body.
                jsonBody.put("chSharj", filterSharj);
                jsonBody.put("chAmalkard", filterAmalkard);
                jsonBody.put("chPadash_mk", filterPadashMk);
                jsonBody.put("chPadash_mj", filterPadashMj);
                jsonBody.put("TarikhFrom", fromDate);
                jsonBody.put("TarikhTo", toDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Volley delivers the reply on the main thread after onCreate has returned.
            Request<JSONObject> request_json = new JsonObjectRequest(Request.Method.POST, MainActivity.baseUrl + "/request/api/get-mk-reportmali-all", jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getString("error").equals("true")) {
                                    // The server's messages text is shown, and the screen stays
                                    // open with no adapter set.
                                    Toast.makeText(activity, response.getString("messages"), Toast.LENGTH_LONG).show();
                                } else {
                                    JSONArray array = response.getJSONArray("requests");
                                    for (index = 0; index < array.length(); index++) {
                                        // The per-row try drops a row with a missing key without
                                        // ending the loop.
                                        try {
                                            ReportItem item = new ReportItem();
                                            JSONObject object = array.getJSONObject(index);
                                            // A row whose date doesn't parse is skipped too.
                                            parseDate(object.getString("Tarikh"));
                                            // Checked before any field is set, so a row with an
                                            // unreadable date is discarded whole.
                                            if (currentDate == null) continue;
                                            item.setDate(currentDate.toString());
                                            item.setType(object.getString("type"));
                                            item.setServerId(object.getString("ServerId"));
                                            item.setClientId(object.getString("ClientId"));
                                            // Header and details are kept as text. A nested object
                                            // read with getString comes back as its JSON text.
                                            item.setHeaderJson(object.getString("HeaderObject"));
                                            item.setItemsJson(object.getString("DetailsObject"));
                                            // Reached only when all six reads succeeded.
                                            requests.add(item);
                                        } catch (JSONException e) {
                                        }
                                    }

                                    // Set once after the loop, so the adapter receives every kept
                                    // entry.
                                    adapter = new ReportAdapter(ReportMali_All.this, requests);
                                    recyclerView.setAdapter(adapter);
                                }

                            } catch (JSONException ignored) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Timeouts and HTTP errors end here with no message, leaving the list
                        // empty.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }

            );
            // Uses 40000 ms per attempt with Volley's default retry count and backoff multiplier.
            request_json.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request_json);

            // Applied only inside the token branch.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }
}
