/*
 * Lets the user review one new service request and accept or decline it. onCreate takes the
 * request's fields from the launching Intent, fills three text views, starts loading the map, and
 * posts to get-mk-newreq-reqseq. Each returned row becomes a RequestDetailsItem in a RecyclerView,
 * and tapping a row rewrites the texts and moves the map to that row. accept_request asks for
 * confirmation and posts to set-mk-newreq-accepted; decline, and either outcome of accepting,
 * finish with RESULT_OK. The code shares MainActivity's static marker, latitude, longitude and
 * baseUrl, the token in "MyPref", and the static selectedDate that parseDate writes and its caller
 * reads straight after.
 */
package ir.belvotra.madadkar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.belvotra.madadkar.requestdetails.RequestDetailsAdapter;
import ir.belvotra.madadkar.requestdetails.RequestDetailsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import com.android.volley.DefaultRetryPolicy;
import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class NewReq_Details extends AppCompatActivity implements OnMapReadyCallback {


    /**
     * Intent extras "Lat" and "Lon" as text; onMapReady parses them with Double.valueOf, so null
     * or non-numeric values throw there.
     */
    public String lat;
    public String lon;
    public String mobile;
    public String requestDate;
    public String requestTime;
    /**
     * Set by onCreate to this screen's views.
     */
    public TextView descTopView;
    public TextView mobileView;
    public TextView addressView;
    public String address;
    public String fullName;
    public String reqSeq;
    public String token;
    /**
     * Written by the row touch listener: the child view under the tap and its adapter position.
     */
    View touchedView;
    int touchedPosition;
    RecyclerView recyclerView;
    /**
     * Filled by the fetch response; row indexes here match adapter positions, because the adapter
     * is built from this list.
     */
    List<RequestDetailsItem> requests;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Null until onMapReady runs; the row tap handler draws on it.
     */
    private GoogleMap map;
    /**
     * Static, so shared by every instance; each parseDate call overwrites it, and callers read it
     * immediately on the same thread.
     */
    public static PersianDate selectedDate;
    /**
     * Both set to this in onCreate; the dialog builder uses contextInstance and the fetch toast
     * uses activityInstance.
     */
    Context contextInstance;
    public Activity activityInstance;
    /**
     * Loop counter of the fetch response, kept as a field rather than a local.
     */
    int index;

    /**
     * Runs once the fragment's map is ready, at some point after onCreate, and centres the camera
     * at zoom 14 on the Intent's Lat/Lon. showInfoWindow opens the marker's title at once instead
     * of waiting for a tap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        LatLng per = new LatLng(Double.valueOf(lat), Double.valueOf(lon));

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(per);
        builder.zoom(14);

        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(builder.build());
        map.moveCamera(cu);

        map.addMarker(new MarkerOptions()
                .position(per)
                .title("موقعیت مددجو (" + fullName + ")")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))).showInfoWindow();

    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" pattern into selectedDate. Input without the time part does
     * not match and throws a JSONException, so the caller drops that row.
     */
    public void parseDate(String data) throws JSONException {
        // Uses the default locale and time zone. parse(String) only needs a prefix match, so
        // "2023-05-01 10:30:00.0" parses and the trailing text is ignored.
        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = output.parse(data);

            // Converts the Gregorian Date to a PersianDate and stores it in the shared static
            // field, which is the method's only output.
            NewReq_Details.selectedDate = new PersianDate(date);
            PersianDateFormat dateStringFormat = new PersianDateFormat("yyyy-MM-dd HH:mm:ss");
            String selectDateStr = dateStringFormat.format(NewReq_Details.selectedDate);
        } catch (ParseException e) {
            // Rewrapped so that the fetch loop's single JSONException catch also handles bad
            // dates.
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * ACTION_CALL dials immediately and needs CALL_PHONE; without that grant the method returns
     * silently, with no prompt and no call.
     */
    public void callMobile(View view) {

        String uri = "tel:" + mobile;
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }


    /**
     * Reports RESULT_OK, the same code the accept path returns, so the caller cannot tell the two
     * apart by result code.
     */
    public void decline_request(View view) {
        setResult(RESULT_OK);
        finish();
    }

    public void accept_request(View view) {

        AlertDialog.Builder builder;
        // From Lollipop on, the dialog uses the platform Material alert theme; older versions get
        // the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(contextInstance, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(contextInstance);
        }
        builder.setTitle("پذیرش درخواست مددجو");
        builder.setMessage("آیا از پذیرش درخواست های این مددجو مطمئن هستید و آنرا قبول می کنید؟" + System.getProperty("line.separator") + System.getProperty("line.separator") + "لازم به ذکر است هر درخواستی را که پذیرش کنید برای سایر مددکاران از دسترس خارج خواهد شد. ");
        // Cancelling only dismisses the dialog; nothing is sent.
        builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing...
            }
        });
        builder.setPositiveButton("قبول میکنم", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Accepting sends only when MainActivity.marker exists and a token is stored;
                // otherwise the dialog closes with no request. The marker's position is copied
                // into MainActivity.latitude/longitude so the body carries the current spot.
                if (MainActivity.marker != null) {
                    MainActivity.latitude = MainActivity.marker.getPosition().latitude;
                    MainActivity.longitude = MainActivity.marker.getPosition().longitude;

                    SharedPreferences sharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);

                    if (sharedPref.getString("token", null) != null) {
//            Setting from SharedPreferences
                        token = sharedPref.getString("token", "No name defined");

                        Log.i("q", "token");
                        RequestQueue requestQueue = SslUtils.requestQueue(NewReq_Details.this);

                        JSONObject params = new JSONObject();
                        try {
                            params.put("token", token);
                            params.put("Lat", MainActivity.latitude);
                            params.put("Lon", MainActivity.longitude);
                            params.put("ReqSeq", reqSeq);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String url = MainActivity.baseUrl + "/request/api/set-mk-newreq-accepted";
                        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {


                            @Override
                            public void onResponse(JSONObject response) {

                                try {

                                    // getString coerces, so both a JSON boolean false and the
                                    // string "false" take the success branch. On success the toast
                                    // shows ReqCount; otherwise it shows "messages". Both branches
                                    // close the screen with RESULT_OK. A missing key throws, which
                                    // is only printed, and the screen stays open.
                                    if (response.getString("error").equals("false")) {

                                        Toast.makeText(NewReq_Details.this, "تعداد " + response.getString("ReqCount") + " خدمت برای شما ثبت شد. لطفا نسبت به سرویس دهی به مددجو برنامه ریزی و اقدام نمایید.", Toast.LENGTH_LONG).show();

                                        NewReq_Details.this.setResult(RESULT_OK);
                                        NewReq_Details.this.finish();

                                    } else {
                                        Toast.makeText(NewReq_Details.this, response.getString("messages"), Toast.LENGTH_LONG).show();

                                        NewReq_Details.this.setResult(RESULT_OK);
                                        NewReq_Details.this.finish();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Opens the message screen on top, with "." for both texts; this
                                // screen stays underneath and the request is not retried.
                                Intent i = new Intent(NewReq_Details.this, message.class);
                                i.putExtra("top_message", ".");
                                i.putExtra("bottom_message", ".");
                                startActivity(i);
                            }
                        });
                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(4 * 10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueue.add(jsonObjectRequest);
                    }
                }

            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A screen started for result with request code 1 that returns RESULT_OK closes this one
        // too and passes RESULT_OK up the chain.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newreq_details);

        contextInstance = this;
        activityInstance = this;
        // All fields come from string extras; a missing extra stays null and shows as "null" in
        // the texts below.
        Intent intent = getIntent();
        lat = intent.getStringExtra("Lat");
        lon = intent.getStringExtra("Lon");
        mobile = intent.getStringExtra("Mobile");
        requestDate = intent.getStringExtra("TarikhReq");
        requestTime = intent.getStringExtra("Saat");
        address = intent.getStringExtra("Address");
        fullName = intent.getStringExtra("NameFamily");
        reqSeq = intent.getStringExtra("ReqSeq");


        descTopView = (TextView) findViewById(R.id.tv_Desc_Top);
        mobileView = (TextView) findViewById(R.id.tv_Mobile);
        addressView = (TextView) findViewById(R.id.tv_BimarAddress);

        descTopView.setText("مددجو " + fullName + " برای تاریخ " + requestDate + " ساعت " + requestTime + " درخواست انجام خدمات زیر را از شما دارد. لطفا چنانچه قادر به انجام درخواستهای مددجو در تاریخ مذکور میباشید از دکمه پذیرش درخواست اقدام کنید.");
        mobileView.setText("موبایل مددجو: " + mobile);
        addressView.setText("آدرس مددجو: " + address);

        // The fragment must exist in activity_newreq_details under mapDetails, or the call below
        // throws. getMapAsync calls onMapReady later, so map is still null when this method
        // returns.
        SupportMapFragment fragmentByTag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapDetails);
        fragmentByTag.getMapAsync(this);


        recyclerView = (RecyclerView) findViewById(R.id.recyceler_NewReq_Detail);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Recreated on each onCreate, so rows never carry over from an earlier instance.
        requests = new ArrayList<>();

        // The detail fetch, and the soft-input setting at the end, run only when
        // MainActivity.marker is non-null and a token is stored. Otherwise the list stays empty
        // and no adapter is attached.
        if (MainActivity.marker != null) {
            MainActivity.latitude = MainActivity.marker.getPosition().latitude;
            MainActivity.longitude = MainActivity.marker.getPosition().longitude;

            SharedPreferences sharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);

            if (sharedPref.getString("token", null) != null) {
//            Setting from SharedPreferences
                token = sharedPref.getString("token", "No name defined");

                Log.i("q", "token");
                RequestQueue requestQueue = SslUtils.requestQueue(NewReq_Details.this);

                JSONObject params = new JSONObject();
                try {
                    params.put("token", token);
                    params.put("Lat", MainActivity.latitude);
                    params.put("Lon", MainActivity.longitude);
                    params.put("ReqSeq", reqSeq);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Same body as the accept call: token, the copied marker position and this
                // request's ReqSeq.
                String url = MainActivity.baseUrl + "/request/api/get-mk-newreq-reqseq";
                Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // With error "true" only the server message is shown and the list
                            // stays empty. Any other value is treated as success, and the
                            // "requests" array must then be present or the outer catch drops the
                            // whole response.
                            if (response.getString("error").equals("true")) {

                                Toast.makeText(activityInstance, response.getString("messages"), Toast.LENGTH_LONG).show();
                            } else {
                                JSONArray jsonarray = response.getJSONArray("requests");

                                for (index = 0; index < jsonarray.length(); index++) {
                                    // The per-row try means a missing key or an unparsable date
                                    // drops only that row. For example, three rows with a
                                    // date-only TarikhReq in the second give a list of two.
                                    try {
                                        RequestDetailsItem request = new RequestDetailsItem();

                                        JSONObject jsonObject = jsonarray.getJSONObject(index);


                                        // selectedDate is read straight after parseDate. If
                                        // parsing fails, parseDate throws and the row is dropped.
                                        parseDate(jsonObject.getString("TarikhDarkhast"));
                                        request.trimSuffix(selectedDate.toString());


                                        // Setter names do not match the JSON keys one to one.
                                        // Later code reads getTime (SaatReq), getMobile (Mobile),
                                        // getAddress (BimarAddress), getFirstName/getLastName
                                        // (Name/Family) and getLatitude/getLongitude
                                        // (BimarLat/BimarLon).
                                        request.setTime(jsonObject.getString("SaatReq"));
                                        request.setReqSeq(jsonObject.getString("ReqSeq"));
                                        request.setId(jsonObject.getString("ReqDetailSeq"));
                                        request.setService(jsonObject.getString("KhedmatName"));
                                        request.setDistance(jsonObject.getString("distance"));
                                        request.setAddress(jsonObject.getString("BimarAddress"));
                                        request.setPriceLabel(jsonObject.getString("ByPack"));
                                        request.setServiceCode(jsonObject.getString("ByFemale"));
                                        request.setType(jsonObject.getString("PriceType"));
                                        request.setPrice(jsonObject.getString("Price"));
                                        request.setCity(jsonObject.getString("KhedmatTarefeh"));
                                        request.setRegionCode(jsonObject.getString("TaxiTarefeh"));
                                        request.setFemaleTarefeh(jsonObject.getString("FemaleTarefeh"));
                                        request.setRoom(jsonObject.getString("PackTarefeh"));
                                        request.setNotice(jsonObject.getString("KhedmatDuration"));
                                        request.setClinic(jsonObject.getString("PackName"));
                                        request.setDoctorName(jsonObject.getString("PackLavazem"));
                                        request.setMobile(jsonObject.getString("Mobile"));
                                        request.setFirstName(jsonObject.getString("Name"));
                                        request.setLastName(jsonObject.getString("Family"));
                                        request.setGender(jsonObject.getString("Gender"));
                                        request.setExpiry(jsonObject.getString("GoroohKhoon"));
                                        request.setProfilePic(jsonObject.getString("ProfilePic"));
                                        request.setLatitude(jsonObject.getString("BimarLat"));
                                        request.setLongitude(jsonObject.getString("BimarLon"));
                                        request.setRemark(jsonObject.getString("HomeTel"));
                                        request.setHomeAddress(jsonObject.getString("HomeAddress"));
                                        request.setCaption(jsonObject.getString("AboutBimar"));

                                        // This second parse overwrites selectedDate with
                                        // TarikhReq, so getDate, which the tap handler shows in
                                        // the header, holds the request date rather than
                                        // TarikhDarkhast.
                                        parseDate(jsonObject.getString("TarikhReq"));
                                        request.setDate(selectedDate.toString());

                                        requests.add(request);
                                    } catch (JSONException e) {
                                    }

                                }



                                        // Built even when every row was dropped, giving an empty
                                        // list.
                                        adapter = new RequestDetailsAdapter(NewReq_Details.this, requests);
                                        recyclerView.setAdapter(adapter);


                                        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

                                                           // Only onSingleTapUp returns true, so onTouchEvent
                                                           // reports true just on the up event of a single tap;
                                                           // scrolls, flings and long presses do not select a
                                                           // row.
                                                           GestureDetector gestureDetector = new GestureDetector(NewReq_Details.this, new GestureDetector.SimpleOnGestureListener() {

                                                               @Override
                                                               public boolean onSingleTapUp(MotionEvent e) {
                                                                   return true;
                                                               }
                                                           });

                                                           @Override
                                                           public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {

                                                               // findChildViewUnder returns null over gaps between
                                                               // rows, so those touches select nothing.
                                                               touchedView = NewReq_Details.this.recyclerView.findChildViewUnder(e.getX(), e.getY());

                                                               if (touchedView != null && gestureDetector.onTouchEvent(e)) {
                                                                   touchedPosition = NewReq_Details.this.recyclerView.getChildAdapterPosition(touchedView);
                                                                   RequestDetailsItem request = requests.get(touchedPosition);


                                                                   // Replaces the Intent-based texts with the tapped
                                                                   // row's values. The mobile and address views lose
                                                                   // their label prefixes here.
                                                                   descTopView.setText("مددجو " + request.getFirstName() + " " + request.getLastName() + " برای تاریخ " + request.getDate() + " ساعت " + request.getTime() + " درخواست انجام خدمات زیر را از شما دارد. لطفا چنانچه قادر به انجام تمامی درخواستهای مددجو در تاریخ مذکور میباشید از دکمه پذیرش درخواست اقدام کنید.");
                                                                   mobileView.setText(request.getMobile());
                                                                   addressView.setText(request.getAddress());


                                                                   // Needs map, which is assigned in onMapReady.
                                                                   // getLatitude and getLongitude hold the row's BimarLat and
                                                                   // BimarLon, which must be decimal strings.
                                                                   LatLng per = new LatLng(Double.valueOf(request.getLatitude()), Double.valueOf(request.getLongitude()));

                                                                   CameraPosition.Builder builder = new CameraPosition.Builder();
                                                                   builder.target(per);
                                                                   builder.zoom(14);

                                                                   CameraUpdate cu = CameraUpdateFactory.newCameraPosition(builder.build());
                                                                   map.moveCamera(cu);

                                                                   // Adds a new marker on each tap; earlier markers,
                                                                   // including the one from onMapReady, stay on the map
                                                                   // because none is removed.
                                                                   map.addMarker(new MarkerOptions()
                                                                           .position(per)
                                                                           .title(request.getFirstName() + " " + request.getLastName())
                                                                           .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))).showInfoWindow();

                                                               }

                                                               // Never consumes the event, so the RecyclerView
                                                               // still scrolls and its children still get their
                                                               // clicks after a row is selected.
                                                               return false;
                                                           }

                                                           // Left empty because interception never returns
                                                           // true, so this is not called for these gestures.
                                                           @Override
                                                           public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                                                           }

                                                           @Override
                                                           public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                                                           }
                                                       }

                                        );

                                    }


                                } catch(JSONException e){

                                }

                            }
                        }, new Response.ErrorListener() {
                                    // Same handling as the accept call's failure: a message screen
                                    // with "." texts opens over this one.
                                    @Override
                                    public void onErrorResponse(VolleyError error){
                                        Intent i = new Intent(NewReq_Details.this, message.class);
                                        i.putExtra("top_message", ".");
                                        i.putExtra("bottom_message", ".");
                                        startActivity(i);
                                    }
                                }

                                );
                                // Same 40000 ms initial timeout with Volley's default retries and
                                // backoff.
                                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(4 * 10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                requestQueue.add(jsonObjectRequest);


                // Runs right after enqueueing, before any response. It keeps the keyboard hidden
                // on entry and pans rather than resizes the window when it opens.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            }
        }


    }
}
