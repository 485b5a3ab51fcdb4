/*
 * Lists service requests of one kind (accepted, done or history), fetched from the server for the
 * stored login token. onCreate picks the kind from saved state or the "whichMethod" extra, chooses
 * the matching endpoint and header title, and POSTs the token through a Volley queue from
 * SslUtils. The response listener turns each element of the "requests" array into a RequestModel,
 * calling parseRequestDate to fill the shared static parsedDate before each date field is read. It
 * then hands the list to a RequestsAdapter on the RecyclerView. An element with a missing key or
 * an unparsable date is skipped without losing the rest.
 */
package ir.belvotra.madadkar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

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

public class AcceptedReq_List extends AppCompatActivity {
    /**
     * These static fields are overwritten by every onCreate, so they refer to the most recently
     * created list screen.
     */
    public static RecyclerView recyclerView;
    public static ir.belvotra.madadkar.requests.RequestsAdapter adapter;
    /**
     * Used as the Toast context inside the response listener.
     */
    public static Activity activity;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Output slot of parseRequestDate; it is only meaningful between a call and the next read,
     * because each call replaces it.
     */
    public static PersianDate parsedDate;
    List<ir.belvotra.madadkar.requests.RequestModel> items;

    public String token, requestType;
    /**
     * A field rather than a local, because the loop that uses it runs inside the anonymous
     * response listener.
     */
    int index;


    /**
     * Parses "yyyy-MM-dd HH:mm:ss" into the static parsedDate. A date that does not match throws
     * a JSONException, so the caller drops that item as it does one with a missing key.
     */
    public void parseRequestDate(String tarikhReq) throws JSONException {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

        Date reqDate = null;
        try {
            reqDate = inputFormat.parse(tarikhReq);
            // The parsed Date is converted to a PersianDate, whose toString is what callers store
            // on the item.
            parsedDate = new PersianDate(reqDate);
            PersianDateFormat persianFormat = new PersianDateFormat(inputPattern);
            persianFormat.format(parsedDate);
        } catch (ParseException e) {
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a screen started with request code 1 returns RESULT_OK, this list also reports
        // RESULT_OK to its own caller and closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the kind lets a recreated activity reload the same list instead of falling back
        // to the intent or the default.
        outState.putSerializable("whichMethod", requestType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acceptedreq_list);
        activity = this;

        // Saved state takes precedence over the intent extras; with no extras at all, the list
        // shows accepted requests.
        requestType = "Accepted";
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                requestType = "Accepted";
            } else {
                requestType = extras.getString("whichMethod");
            }
        } else {
            requestType = (String) savedInstanceState.getSerializable("whichMethod");
        }

        String url, title;
        TextView header;
        header = (TextView) this.findViewById(R.id.Header_Onvan);

        // Each kind maps to its own endpoint and title; for example, "Done" posts to
        // /request/api/get-mk-donereq. Any unrecognised value falls back to the accepted endpoint
        // and title.
        if (requestType.equals("Accepted")) {
            url = MainActivity.baseUrl + "/request/api/get-mk-acceptedreq";
            title = "خدمات در دست اقدام";
        } else if (requestType.equals("Done")) {
            url = MainActivity.baseUrl + "/request/api/get-mk-donereq";
            title = "خدمات انجام شده";
        } else if (requestType.equals("History")) {
            url = MainActivity.baseUrl + "/request/api/get-mk-historyreq";
            title = "تاریخچه خدمات";
        } else {
            url = MainActivity.baseUrl + "/request/api/get-mk-acceptedreq";
            title = "خدمات در دست اقدام";
        }

        header.setText(title);
        // If the font asset cannot be loaded, the header keeps its default typeface.
        try {
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            header.setTypeface(tf);
        } catch (Exception ignored) {
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyceler_AcceptedReq_List);
        recyclerView.setHasFixedSize(true);

        layoutManager = new androidx.recyclerview.widget.LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<>();

        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);

        // The request is only built when a token is stored; without one, the list stays empty and
        // no request is sent, so the default at the next line is never returned.
        if (prefs.getString("token", null) != null) {
            token = prefs.getString("token", "No name defined");

            RequestQueue requestQueue;

            requestQueue = SslUtils.requestQueue(this);

            JSONObject jsonRequest = new JSONObject();

            try {
                // The request body carries only the token; the chosen endpoint alone decides which
                // kind of list comes back.
                jsonRequest.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request<JSONObject> request;
            request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // The server signals failure with the string "true" in "error".
                                if (response.getString("error").equals("true")) {
                                    Toast.makeText(activity, response.getString("messages"), Toast.LENGTH_LONG).show();
                                } else {
                                    // Only reached when "error" is not "true"; a missing
                                    // "requests" array is caught by the outer handler and leaves
                                    // the list without an adapter.
                                    JSONArray jsonArray = response.getJSONArray("requests");
                                    for (index = 0; index < jsonArray.length(); index++) {

                                        // The per-item try means one bad element is dropped while
                                        // the loop continues with the next index.
                                        try {

                                            ir.belvotra.madadkar.requests.RequestModel item = new ir.belvotra.madadkar.requests.RequestModel();
                                            JSONObject jsonObject = jsonArray.getJSONObject(index);


                                            // The request date is parsed first and its text passed
                                            // to trimSuffix; TarikhReq is parsed later at 278.
                                            // Each parse must stay directly before the line that
                                            // reads parsedDate.
                                            parseRequestDate(jsonObject.getString("TarikhDarkhast"));
                                            item.trimSuffix(parsedDate.toString());

                                            item.setTime(jsonObject.getString("SaatReq"));
                                            item.setReqSeq(jsonObject.getString("ReqSeq"));
                                            item.setReqDetailSeq(jsonObject.getString("ReqDetailSeq"));
                                            item.setServiceName(jsonObject.getString("KhedmatName"));
                                            item.setKhedmatType(jsonObject.getString("KhedmatType"));
                                            item.ignoreDistance(jsonObject.getString("distance"));
                                            item.setAddress(jsonObject.getString("BimarAddress"));
                                            item.setByPack(jsonObject.getString("ByPack"));
                                            item.setByFemale(jsonObject.getString("ByFemale"));
                                            item.setPriceType(jsonObject.getString("PriceType"));
                                            item.setPrice(jsonObject.getString("Price"));
                                            item.setKhedmatTarefeh(jsonObject.getString("KhedmatTarefeh"));

                                            item.setTaxiTarefeh(jsonObject.getString("TaxiTarefeh"));
                                            item.ignoreFemaleTarefeh(jsonObject.getString("FemaleTarefeh"));
                                            item.setPackTarefeh(jsonObject.getString("PackTarefeh"));
                                            item.ignoreKhedmatDuration(jsonObject.getString("KhedmatDuration"));
                                            item.ignorePackName(jsonObject.getString("PackName"));
                                            item.ignorePackLavazem(jsonObject.getString("PackLavazem"));
                                            item.setMobile(jsonObject.getString("Mobile"));
                                            item.setFirstName(jsonObject.getString("Name"));
                                            item.setLastName(jsonObject.getString("Family"));
                                            item.ignoreGender(jsonObject.getString("Gender"));
                                            item.ignoreGoroohKhoon(jsonObject.getString("GoroohKhoon"));
                                            item.ignoreProfilePic(jsonObject.getString("ProfilePic"));
                                            item.setLatitude(jsonObject.getString("BimarLat"));
                                            item.setLongitude(jsonObject.getString("BimarLon"));

                                            item.verifyNotNullHomeTel(jsonObject.getString("HomeTel"));
                                            item.verifyNotNullHomeAddress(jsonObject.getString("HomeAddress"));

                                            item.ignoreAboutBimar(jsonObject.getString("AboutBimar"));
                                            item.setStatus(jsonObject.getString("Status"));


                                            parseRequestDate(jsonObject.getString("TarikhReq"));
                                            item.setDate(parsedDate.toString());

                                            // Only items whose every key and both dates were read
                                            // reach this add; any getString failure above skips
                                            // the item entirely.
                                            items.add(item);
                                        } catch (JSONException ignored) {
                                        }
                                    }

                                    // The adapter is created once after the loop, so an empty
                                    // array still installs an empty list.
                                    adapter = new ir.belvotra.madadkar.requests.RequestsAdapter(AcceptedReq_List.this, items);
                                    recyclerView.setAdapter(adapter);
                                }
                            } catch (JSONException ignored) {
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or HTTP failure opens the message screen with "." as both texts;
                    // the list itself stays as it was.
                    Intent i = new Intent(AcceptedReq_List.this, message.class);
                    i.putExtra("top_message", ".");
                    i.putExtra("bottom_message", ".");
                    startActivity(i);
                }
            });

            // Each attempt waits up to 40000 ms, with Volley's default retry count and backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);


            // Set only inside the token branch, so without a token the soft-input mode is left
            // unchanged.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        }
    }
}
