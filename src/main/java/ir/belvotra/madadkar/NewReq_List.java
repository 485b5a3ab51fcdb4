/*
 * Posts the saved token, the map marker's coordinates and the service type to the server, turns
 * each returned request into a RequestListItem and shows the items in a list. A single tap on a
 * row copies that row's fields into extras and opens ChangeStatus with request code 1. When
 * ChangeStatus comes back with RESULT_OK, this screen returns RESULT_OK to its own caller and
 * closes. Static fields of MainActivity supply the coordinates, the service type and the base URL.
 * The static currentDate is written by parseDate and read by the response loop right after each
 * call. The list and its tap handling exist only after the asynchronous reply arrives.
 */
package ir.belvotra.madadkar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.belvotra.madadkar.requestlist.RequestListAdapter;
import ir.belvotra.madadkar.requestlist.RequestListItem;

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

/**
 * Screen that loads new requests near the map position from MainActivity and opens ChangeStatus
 * for a tapped row. The context and recyclerView are set in onCreate and read by the tap
 * handler.
 */
public class NewReq_List extends AppCompatActivity {

    /**
     * Read from the MyPref preferences in onCreate and sent as the token field of the request
     * body.
     */
    public String token;
    /**
     * Created only in the success branch of the response, so it stays null if the server reports
     * an error or the reply lacks a key.
     */
    public RequestListAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;

    /**
     * Filled in server order by the response loop, and rows that fail to parse are not added. The
     * tap handler reads from it with the row's adapter position.
     */
    List<RequestListItem> requests;
    /**
     * Loop counter of the response handler, kept as a field. After the loop it holds the array
     * length.
     */
    int index;
    /**
     * Row view under the latest intercepted touch, or null when the touch is outside every row. It
     * is rewritten on each touch event.
     */
    View selectedView;
    /**
     * Adapter position of the last tapped row, set just before that row is looked up in requests.
     */
    int position;
    /**
     * Static, so every instance of this screen shares it. Each parseDate call replaces it, so the
     * value must be read before the next parse, as the response loop does.
     */
    public static PersianDate currentDate;
    /**
     * Set in onCreate. The tap handler uses it as the Intent context, because inside the listener
     * this refers to the listener.
     */
    public Context context;

    // Parses a server timestamp into currentDate
    public void parseDate(String date) throws JSONException {
        // The input must match this pattern, read in the device's default time zone. On a
        // ParseException a JSONException is thrown, so the caller drops that row.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date mDate = format.parse(date);
            // currentDate is replaced only when parsing succeeds. On failure the previous value
            // stays in place and the exception is thrown.
            currentDate = new PersianDate(mDate);
            PersianDateFormat dateFormat = new PersianDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.format(currentDate);
        } catch (ParseException e) {
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the one the tap handler uses for ChangeStatus. Any other code, or a
        // result other than OK, leaves this screen open.
        if (requestCode == 1) { //ChangeStatus
            if (resultCode == RESULT_OK) {
                // Passes the success on so the screen that opened this list receives it too, then
                // closes this one.
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newreq_list);

        context = NewReq_List.this;

        recyclerView = findViewById(R.id.recyceler_NewReq_List);
        // Tells RecyclerView that adapter changes do not alter its own size, so it need not
        // re-measure itself for them.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Created before the request is queued, so the response handler always has a list to add
        // to.
        requests = new ArrayList<>();

        // The request body takes its coordinates from the map marker. Without a marker, a message
        // screen asks the user to wait for the location, and nothing is requested.
        if (MainActivity.marker != null) {
            // Overwrites MainActivity's static coordinates with the marker position. The request
            // body below reads them from there.
            MainActivity.latitude = MainActivity.marker.getPosition().latitude;
            MainActivity.longitude = MainActivity.marker.getPosition().longitude;
        } else {
            Intent i = new Intent(NewReq_List.this, message.class);
            i.putExtra("top_message", "ابتدا صبر کنید تا موقعیت شما روی نقشه مشخص شود.");
            i.putExtra("bottom_message", ".");
            startActivity(i);
            // finish alone would let onCreate go on and send the request. The return stops it.
            finish();
            return;
        }

        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // A null default tests whether a token was saved. Without one, no request is sent and the
        // screen stays open with an empty list.
        if (pref.getString("token", null) != null) {
            // The key is known to exist here, so this default is not returned.
            token = pref.getString("token", "No name defined");

            RequestQueue requestQueue = SslUtils.requestQueue(this);
            JSONObject jsonBody = new JSONObject();
            // JSONObject.put throws only for non-finite numbers such as NaN coordinates. In that
            // case the trace is printed and the body is sent with the keys put so far.
            try {
                jsonBody.put("token", token);
                jsonBody.put("Lat", MainActivity.latitude);
                jsonBody.put("Lon", MainActivity.longitude);
                // The service type is sent as text, and withDetails is the string 1.
                jsonBody.put("KhedmatType", String.valueOf(MainActivity.khedmatType));
                jsonBody.put("withDetails", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Volley posts the body as JSON and calls onResponse or onErrorResponse on the main
            // thread, after onCreate has returned.
            Request<JSONObject> request_json = new JsonObjectRequest(Request.Method.POST, MainActivity.baseUrl + "/request/api/get-mk-newreq", jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A missing error or messages key throws into the outer catch of
                                // onResponse, which shows nothing and leaves the list empty.
                                if (response.getString("error").equals("true")) {
                                    Intent i = new Intent(NewReq_List.this, message.class);
                                    i.putExtra("top_message", response.getString("messages"));
                                    i.putExtra("bottom_message", "");
                                    startActivity(i);
                                    // Closing here means the message screen replaces this list.
                                    finish();
                                } else {
                                    // A missing requests array also ends in the outer catch, so no
                                    // adapter is set.
                                    JSONArray array = response.getJSONArray("requests");
                                    for (index = 0; index < array.length(); index++) {
                                        // Each row has its own try, so a missing key or a bad date
                                        // drops just that row and the loop goes on.
                                        try {
                                            RequestListItem item = new RequestListItem();
                                            JSONObject object = array.getJSONObject(index);
                                            // TarikhDarkhast is parsed first and used at once by
                                            // trimSuffix. This must happen before the TarikhReq
                                            // parse below replaces currentDate.
                                            parseDate(object.getString("TarikhDarkhast"));
                                            item.trimSuffix(NewReq_List.currentDate.toString());
                                            // The tap handler reads these values back through the
                                            // matching getters into ChangeStatus extras.
                                            item.setSaatReq(object.getString("SaatReq"));
                                            item.setReferenceCode(object.getString("ReqSeq"));
                                            item.setRequestId(object.getString("ReqDetailSeq"));
                                            item.setKhedmatName(object.getString("KhedmatName"));
                                            item.setKhedmatType(object.getString("KhedmatType"));
                                            item.setAddress(object.getString("BimarAddress"));
                                            item.setByPack(object.getString("ByPack"));
                                            item.setByFemale(object.getString("ByFemale"));
                                            item.setPaymentStatus(object.getString("PriceType"));
                                            item.setAmount(object.getString("Price"));
                                            item.setKhedmatTarefeh(object.getString("KhedmatTarefeh"));
                                            item.setTaxiTarefeh(object.getString("TaxiTarefeh"));
                                            item.setExtraText(object.getString("FemaleTarefeh"));
                                            item.setPackTarefeh(object.getString("PackTarefeh"));
                                            item.setRemark(object.getString("KhedmatDuration"));
                                            item.setSeparator(object.getString("PackName"));
                                            item.setTitle(object.getString("PackLavazem"));
                                            item.setMobile(object.getString("Mobile"));
                                            item.setFirstName(object.getString("Name"));
                                            item.setLastName(object.getString("Family"));
                                            item.setLocation(object.getString("Gender"));
                                            item.setPriceLabel(object.getString("GoroohKhoon"));
                                            item.setMemo(object.getString("ProfilePic"));
                                            item.setLatitude(object.getString("BimarLat"));
                                            item.setLongitude(object.getString("BimarLon"));
                                            item.setHomeTel(object.getString("HomeTel"));
                                            item.setHomeAddress(object.getString("HomeAddress"));
                                            item.setCaption(object.getString("AboutBimar"));
                                            item.setStatus(object.getString("Status"));
                                            // This second parse supplies the row's displayed date
                                            // from TarikhReq, read from currentDate straight away.
                                            // If TarikhReq does not parse, the row is dropped even
                                            // though every other field was already set.
                                            parseDate(object.getString("TarikhReq"));
                                            item.setDate(currentDate.toString());
                                            // Reached only when every read above succeeded. For
                                            // example, with three rows where the second lacks
                                            // Mobile, the list holds rows one and three at
                                            // positions 0 and 1.
                                            requests.add(item);
                                        } catch (JSONException e) {
                                        }
                                    }

                                    // Built once after the loop, so the adapter receives the
                                    // complete list.
                                    adapter = new RequestListAdapter(NewReq_List.this, requests);
                                    recyclerView.setAdapter(adapter);

                                    // Added only on success. The listener watches every touch on
                                    // the list to detect taps without consuming them.
                                    recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                                        // The detector returns true only when a single tap ends,
                                        // because onSingleTapUp returns true and the other
                                        // callbacks keep their false defaults. A press, scroll or
                                        // fling never opens ChangeStatus.
                                        GestureDetector gestureDetector = new GestureDetector(NewReq_List.this, new GestureDetector.SimpleOnGestureListener() {
                                            @Override public boolean onSingleTapUp(MotionEvent e) {
                                                return true;
                                            }
                                        });
                                        @Override
                                        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                                            // Finds the row under the touch point. Touches between
                                            // or below rows give null.
                                            selectedView = NewReq_List.this.recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                                            // Because of the short-circuit, the detector is fed
                                            // only while a row is under the finger. The check
                                            // passes on the up event of a single tap on a row.
                                            if (selectedView != null && gestureDetector.onTouchEvent(motionEvent)) {
                                                // Converts the child view to its position in the
                                                // adapter, which is then used as the index into
                                                // requests.
                                                position = NewReq_List.this.recyclerView.getChildAdapterPosition(selectedView);

                                                RequestListItem item = requests.get(position);
                                                Intent intent = new Intent(context, ChangeStatus.class);
                                                intent.putExtra("Status", item.getStatus());
                                                intent.putExtra("ReqSeq", item.getReferenceCode());
                                                intent.putExtra("ReqDetailSeq", item.getRequestId());
                                                intent.putExtra("Lat", item.getLatitude());
                                                intent.putExtra("Lon", item.getLongitude());
                                                intent.putExtra("Mobile", item.getMobile());
                                                intent.putExtra("Address", item.getAddress());
                                                // First and last name are joined with one space for
                                                // the NameFamily extra.
                                                intent.putExtra("NameFamily", item.getFirstName() + ' ' + item.getLastName());
                                                intent.putExtra("TarikhReq", item.getDate());
                                                intent.putExtra("Saat", item.getSaatReq());
                                                intent.putExtra("tv_KhedmatName", item.getKhedmatName());
                                                intent.putExtra("KhedmatType", item.getKhedmatType());
                                                intent.putExtra("tv_KhedmatTarefeh", item.getKhedmatTarefeh());
                                                intent.putExtra("tv_PackTarefeh", item.getPackTarefeh());
                                                intent.putExtra("tv_TaxiTarefeh", item.getTaxiTarefeh());
                                                intent.putExtra("tv_PriceType", item.getPaymentStatus());
                                                intent.putExtra("tv_Price", item.getAmount());
                                                intent.putExtra("ByPack", item.getByPack());
                                                intent.putExtra("ByFemale", item.getByFemale());

                                                // Request code 1 routes the result back to
                                                // onActivityResult.
                                                ActivityCompat.startActivityForResult(NewReq_List.this, intent, 1, null);
                                            }
                                            // Returning false leaves the touch to the
                                            // RecyclerView, so scrolling keeps working and
                                            // onTouchEvent below is never called.
                                            return false;
                                        }
                                        // This listener never takes over a gesture, so a child's
                                        // request to stop interception changes nothing here.
                                        @Override public void onRequestDisallowInterceptTouchEvent(boolean disallow) { }
                                        @Override public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) { }
                                    });
                                }

                            } catch (JSONException e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Network and server failures show the message screen's error text.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Unlike the error branch of onResponse, this path does not call
                            // finish, so the empty list stays beneath the message screen.
                            Intent i = new Intent(NewReq_List.this, message.class);
                            i.putExtra("top_message", ".");
                            i.putExtra("bottom_message", ".");
                            startActivity(i);
                        }
                    }

            );
            // Each attempt waits 40000 ms. Volley's defaults are one retry and a backoff
            // multiplier of 1, so the retry waits 40000 + 40000 × 1 = 80000 ms. An error can
            // therefore take up to two minutes to arrive.
            request_json.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queuing starts the request, and onCreate returns before any reply.
            requestQueue.add(request_json);

            // Applied only when a token exists. It keeps the keyboard hidden and pans the window
            // rather than resizing it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }
}
