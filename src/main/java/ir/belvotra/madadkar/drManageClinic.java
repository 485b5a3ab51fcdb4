/*
 * Lets a doctor edit one clinic's board text, address, map position and weekly timetable and send
 * them to the server. onCreate seeds seven-row day arrays, attaches ClinicTableAdapter and calls
 * loadWeek, whose response rebuilds those arrays, fills the texts and places the clinic marker.
 * The map can become ready before or after that response, so an early position waits in
 * clinicPlace for onMapReady, and a device-location marker is added only when none exists. Table
 * taps edit week through CellClickListener, map taps move the marker, and saveweek posts arrays,
 * texts and marker position in one request.
 */
package ir.belvotra.madadkar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.google.android.gms.tasks.OnSuccessListener;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class drManageClinic extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Read from the intent in onCreate and posted with both the load and the save request; being
     * static, they are overwritten by each onCreate.
     */
    public static String drId;
    public static String clinicSeq;
    /**
     * Holds this activity once onCreate runs; CellClickListener builds its dialog with it,
     * loadWeek and saveweek read preferences through it, and getView loads the font from it.
     */
    static Context appContext;
    /**
     * The single clinic marker; saveweek sends its position, and when it is null no coordinates
     * are posted. The map click listener and loadWeek remove the old marker before adding another.
     */
    public Marker marker = null;
    /**
     * Null until onMapReady runs; loadWeek checks it to choose between drawing the marker at once
     * and parking the position in clinicPlace.
     */
    public GoogleMap googleMap;
    /** A clinic position that arrived before the map was ready; onMapReady places it. */
    LatLng clinicPlace;
    /**
     * Two panels; buttonLeftClick and buttonRightClick each show one and hide the other.
     */
    public CardView cardViewLeft, cardViewRight;
    /**
     * Notified after each loadWeek response so the table redraws from the rebuilt arrays.
     */
    BaseTableAdapter tableAdapter;
    /**
     * Timetable state drawn by the table: one row per day, index 0 the day label and 1 to 9 the
     * two-hour slots from 6-8 to 22-24. A cell of 1 is drawn green, -1 red and anything else gray,
     * program counts from the server included.
     */
    public String[][] week = new String[7][10];
    /**
     * Program counts per day and slot as the server returned them; CellClickListener edits only
     * week, so taps never change these.
     */
    public String[][] weekPrg = new String[7][10];
    /**
     * Reservation counts per day and slot, counted up in loadWeek; CellClickListener reads them to
     * choose between -1 and 1 when a slot is opened.
     */
    public String[][] weekReserved = new String[7][10];
    public String[][] weekTarikh = new String[7][5]; // 0= Gregorian Date, 1 = Jalali Numeric Date, 2 = Jalali short Date, 3 = Jalai Month, 4 = Day Name
    TableFixHeaders scheduleTable;

    /**
     * Found in initViews; saveweek reads their text, while loadWeek writes the same two widgets
     * through fresh findViewById lookups.
     */
    EditText boardText, addressText;
    TextView headerText1, headerText2;

    /**
     * Runs once the map fragment finishes loading, which may be before or after the loadWeek
     * response. It draws any parked clinicPlace, then, if a location permission is held, shows the
     * device location, drops a marker there when none exists yet, and lets a map tap move the
     * marker.
     */
    @Override
    public void onMapReady(final GoogleMap map) {

        googleMap = map;
        marker = null;
        if (clinicPlace != null) {
            marker = googleMap.addMarker(new MarkerOptions().position(clinicPlace).title("موقعیت کلینیک").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
            marker.showInfoWindow();
            // Centers on the clinic at zoom 15, the same level used for the device location and
            // for the marker drawn in loadWeek.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clinicPlace, 15));
        }

        // Without either location permission the method ends here, so the map click listener below
        // is never set and the marker can only come from the server.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getLastLocation completes later, so by the time it succeeds the server response may
        // already have placed the clinic marker.
        fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // An existing marker, from the server or a map tap, wins over the device position,
                // so the device location only seeds a marker when no clinic position has been
                // drawn.
                if (marker != null) return;
                // A null location means the device had no last known fix; the map is then left as
                // it is.
                if (location != null) {
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    LatLng coordinate = new LatLng(lat, lng);
                    CameraUpdate loc = CameraUpdateFactory.newLatLngZoom(coordinate, 15);
                    googleMap.animateCamera(loc);
                    MarkerOptions optionsMarker = new MarkerOptions();
                    optionsMarker.position(coordinate);
                    optionsMarker.title("موقعیت کلینیک");
                    optionsMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                    if (marker != null) marker.remove();
                    marker = googleMap.addMarker(optionsMarker);
                    marker.showInfoWindow();
                }
            }
        });

        // Each tap replaces the marker, so the position saveweek sends is the last tapped point.
        GoogleMap.OnMapClickListener listener = new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng coordinate) {
                if (marker != null) marker.remove();
                MarkerOptions optionsMarker = new MarkerOptions();
                optionsMarker.position(coordinate);
                optionsMarker.title("موقعیت کلینیک");
                optionsMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                marker = googleMap.addMarker(optionsMarker);
                marker.showInfoWindow();
            }
        };
        googleMap.setOnMapClickListener(listener);
    }

    /**
     * Fetches one week's timetable, board text, address and clinic position for drId and
     * clinicSeq, then rebuilds every array from defaults plus the response. The whichWeek value is
     * sent unchanged; onCreate passes "0". Volley delivers the response on the main thread, so
     * views and arrays are updated directly in the listener.
     */
    public void loadWeek(final String whichWeek) {

        SharedPreferences sharedPref = appContext.getSharedPreferences("MyPref", MODE_PRIVATE);
        String token;
        // A missing token is sent as "0"; the default in the second getString is not reached
        // because the key was just found to exist.
        if (sharedPref.getString("token", null) != null) {
            token = sharedPref.getString("token", "No name defined");
        } else {
            token = "0";
        }
        final String url = MainActivity.baseUrl + "/clinic/api/get-mk-drprg";
        // prepare the Request
        HashMap<String, String> postParam = new HashMap<String, String>();
        postParam.put("token", token);
        postParam.put("drId", drId);
        postParam.put("ClinicSeq", clinicSeq);
        postParam.put("whichWeek", whichWeek);
        RequestQueue requestQueue = SslUtils.requestQueue(this);
        // A JsonObjectRequest with a non-null body is sent as POST, so the parameter map travels
        // as a JSON object body.
        Request<JSONObject> request = new JsonObjectRequest(url, new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // An error flag of true hands the server's message to the message
                            // activity and closes this screen; any other value falls through to
                            // parsing. If the flag itself cannot be read, the toast below is shown
                            // and parsing still goes on.
                            if (!response.getString("error").equals("true")) {
                            } else {
                                Intent i = new Intent(drManageClinic.this, message.class);
                                i.putExtra("top_message", response.getString("messages"));
                                i.putExtra("bottom_message", "");
                                startActivity(i);
                                finish();
                                return;
                            }
                        } catch (JSONException e) {
                            Toast.makeText(drListClinic.activity, "خطای برگشت از وب سرویس: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        // All four arrays are rebuilt from the same defaults as in onCreate, so
                        // nothing from an earlier load or from unsaved taps survives a reload.
                        week = new String[][]{
                                {"شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"1شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"2شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"3شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"4شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"5شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"جمعه", "0", "0", "0", "0", "0", "0", "0", "0", "0"}
                        };

                        // The "00" in the Friday row parses as 0 wherever Integer.valueOf reads
                        // it, so it counts the same as the other zeros.
                        weekPrg = new String[][]{
                                {"شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"1شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"2شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"3شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"4شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"5شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"جمعه", "0", "0", "0", "0", "0", "00", "0", "0", "0"}
                        };

                        weekReserved = new String[][]{
                                {"شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"1شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"2شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"3شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"4شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"5شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                                {"جمعه", "0", "0", "0", "0", "0", "00", "0", "0", "0"}
                        };

                        weekTarikh = new String[][]{
                                {"0", "0", "0", "0", "0"},
                                {"0", "0", "0", "0", "0"},
                                {"0", "0", "0", "0", "0"},
                                {"0", "0", "0", "0", "0"},
                                {"0", "0", "0", "0", "0"},
                                {"0", "0", "0", "0", "0"},
                                {"0", "0", "0", "0", "0"}
                        };


                        JSONArray boardArray;
                        JSONArray PrgArray;
                        JSONArray WeekTarikhArray;
                        JSONArray ReservedArray;

                        try {
                            // Each ClinicBoard entry overwrites the board and address texts, so
                            // with several entries the last one's values remain.
                            boardArray = response.getJSONArray("ClinicBoard");

                            for (int z = 0; z < boardArray.length(); z++) {
                                JSONObject mainJSONObj = boardArray.getJSONObject(z);

                                EditText editText = (EditText) findViewById(R.id.board);
                                EditText editAddress = (EditText) findViewById(R.id.tabright_top_address);

                                editText.setText(mainJSONObj.getString("ClinicBoard"));
                                editAddress.setText(mainJSONObj.getString("ClinicAddress"));

                                // getString reads a JSON null latitude as the string "null", so a
                                // clinic without coordinates keeps whatever marker already exists;
                                // ClinicLon is read only when ClinicLat is set.
                                if ( !mainJSONObj.getString("ClinicLat").equals("null")) {
                                    double lat = Double.parseDouble(mainJSONObj.getString("ClinicLat"));
                                    double lng = Double.parseDouble(mainJSONObj.getString("ClinicLon"));
                                    LatLng coordinate = new LatLng(lat, lng);
                                    // Before onMapReady the position is parked for it to draw;
                                    // continue skips only the marker code, since nothing else
                                    // follows in this iteration.
                                    if (googleMap == null) { clinicPlace = coordinate; continue; }
                                    if (marker != null) marker.remove();
                                    MarkerOptions optionsMarker = new MarkerOptions();
                                    optionsMarker.position(coordinate);
                                    optionsMarker.title("موقعیت کلینیک");
                                    optionsMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                                    marker = googleMap.addMarker(optionsMarker);
                                    marker.showInfoWindow();
                                    CameraUpdate loc = CameraUpdateFactory.newLatLngZoom(coordinate, 15);
                                    googleMap.animateCamera(loc);
                                }
                            }

                            // The server's day order sets the row order: day i fills row i of all
                            // four arrays, so at most seven entries are expected. Column 0 of
                            // week, weekPrg and weekReserved takes the short date, which the
                            // table's day column then shows.
                            WeekTarikhArray = response.getJSONArray("weekTarikh");
                            for (int i = 0; i < WeekTarikhArray.length(); i++) {
                                JSONObject mainJSONObj = WeekTarikhArray.getJSONObject(i);
                                weekTarikh[i][0] = mainJSONObj.getString("Tarikh_Miladi");
                                weekTarikh[i][1] = mainJSONObj.getString("TarikhShamsiNumeric");
                                weekTarikh[i][2] = mainJSONObj.getString("TarikhShamsiShortFull");
                                weekTarikh[i][3] = mainJSONObj.getString("MonthName");
                                weekTarikh[i][4] = mainJSONObj.getString("DayName");
                                weekPrg[i][0] = weekTarikh[i][2];
                                week[i][0] = weekTarikh[i][2];
                                weekReserved[i][0] = weekTarikh[i][2];

                                try {
                                    // Program is read again for each day and scanned whole; an
                                    // entry belongs to day i when the first ten characters of
                                    // prgTarikh equal that day's weekTarikh[i][0].
                                    PrgArray = response.getJSONArray("Program");
                                    for (int j = 0; j < PrgArray.length(); j++) {
                                        JSONObject j1 = PrgArray.getJSONObject(j);
                                        if (j1.getString("prgTarikh").substring(0, 10).equals(weekTarikh[i][0])) {
                                            // Each slot string maps to one column, 6-8 to 1
                                            // through 22-24 to 9, and an unknown slot string is
                                            // skipped. The count goes into both weekPrg and week,
                                            // so a later entry for the same day and slot
                                            // overwrites an earlier one.
                                            if (j1.getString("prgSaat").equals("6-8")) {
                                                weekPrg[i][1] = j1.getString("prgCount");
                                                week[i][1] = j1.getString("prgCount");
                                            } else if (j1.getString("prgSaat").equals("8-10")) {
                                                weekPrg[i][2] = j1.getString("prgCount");
                                                week[i][2] = j1.getString("prgCount");
                                            } else if (j1.getString("prgSaat").equals("10-12")) {
                                                weekPrg[i][3] = j1.getString("prgCount");
                                                week[i][3] = j1.getString("prgCount");
                                            } else if (j1.getString("prgSaat").equals("12-14")) {
                                                weekPrg[i][4] = j1.getString("prgCount");
                                                week[i][4] = j1.getString("prgCount");
                                            } else if (j1.getString("prgSaat").equals("14-16")) {
                                                weekPrg[i][5] = j1.getString("prgCount");
                                                week[i][5] = j1.getString("prgCount");
                                            } else if (j1.getString("prgSaat").equals("16-18")) {
                                                weekPrg[i][6] = j1.getString("prgCount");
                                                week[i][6] = j1.getString("prgCount");
                                            } else if (j1.getString("prgSaat").equals("18-20")) {
                                                weekPrg[i][7] = j1.getString("prgCount");
                                                week[i][7] = j1.getString("prgCount");
                                            } else if (j1.getString("prgSaat").equals("20-22")) {
                                                weekPrg[i][8] = j1.getString("prgCount");
                                                week[i][8] = j1.getString("prgCount");
                                            } else if (j1.getString("prgSaat").equals("22-24")) {
                                                weekPrg[i][9] = j1.getString("prgCount");
                                                week[i][9] = j1.getString("prgCount");
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Caught per day, so with seven days a missing Program key
                                    // shows this toast seven times, and the reservation pass for
                                    // each day still runs.
                                    Toast.makeText(drListClinic.activity, "خطای خواندن اطلاعات برگشتی از وب سرویس:  " + e.getMessage(), Toast.LENGTH_LONG).show();

                                }

                                try {
                                    // Reservations are applied after the program pass, so a
                                    // reserved slot ends as -1 in week whatever count the program
                                    // gave it.
                                    ReservedArray = response.getJSONArray("Reserved");
                                    for (int k = 0; k < ReservedArray.length(); k++) {
                                        JSONObject r1 = ReservedArray.getJSONObject(k);
                                        if (r1.getString("TarikhReq").substring(0, 10).equals(weekTarikh[i][0])) {
                                            if (r1.getString("SaatReq").equals("6-8")) {
                                                // Every matching entry adds one: two 6-8
                                                // reservations on day 2 take weekReserved[2][1] from
                                                // 0 to 1 to 2, and week[2][1] becomes -1.
                                                weekReserved[i][1] = String.valueOf(Integer.valueOf(weekReserved[i][1]) + 1);
                                                week[i][1] = "-1";
                                            } else if (r1.getString("SaatReq").equals("8-10")) {
                                                weekReserved[i][2] = String.valueOf(Integer.valueOf(weekReserved[i][2]) + 1);
                                                week[i][2] = "-1";
                                            } else if (r1.getString("SaatReq").equals("10-12")) {
                                                weekReserved[i][3] = String.valueOf(Integer.valueOf(weekReserved[i][3]) + 1);
                                                week[i][3] = "-1";
                                            } else if (r1.getString("SaatReq").equals("12-14")) {
                                                weekReserved[i][4] = String.valueOf(Integer.valueOf(weekReserved[i][4]) + 1);
                                                week[i][4] = "-1";
                                            } else if (r1.getString("SaatReq").equals("14-16")) {
                                                weekReserved[i][5] = String.valueOf(Integer.valueOf(weekReserved[i][5]) + 1);
                                                week[i][5] = "-1";
                                            } else if (r1.getString("SaatReq").equals("16-18")) {
                                                weekReserved[i][6] = String.valueOf(Integer.valueOf(weekReserved[i][6]) + 1);
                                                week[i][6] = "-1";
                                            } else if (r1.getString("SaatReq").equals("18-20")) {
                                                weekReserved[i][7] = String.valueOf(Integer.valueOf(weekReserved[i][7]) + 1);
                                                week[i][7] = "-1";
                                            } else if (r1.getString("SaatReq").equals("20-22")) {
                                                weekReserved[i][8] = String.valueOf(Integer.valueOf(weekReserved[i][8]) + 1);
                                                week[i][8] = "-1";
                                            } else if (r1.getString("SaatReq").equals("22-24")) {
                                                weekReserved[i][9] = String.valueOf(Integer.valueOf(weekReserved[i][9]) + 1);
                                                week[i][9] = "-1";
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(drListClinic.activity, "خطای خواندن اطلاعات برگشتی از وب سرویس:  " + e.getMessage(), Toast.LENGTH_LONG).show();

                                }

                            }

                        } catch (JSONException e) {
                            // A missing ClinicBoard or weekTarikh key, or a bad entry in them,
                            // ends filling at that point; the table is still redrawn below with
                            // whatever was filled.
                            Toast.makeText(drListClinic.activity, "خطای خواندن اطلاعات برگشتی از وب سرویس:  " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }

                        try {
                            // Redraws the cells from week, which is why the arrays are rebuilt and
                            // filled before this call.
                            tableAdapter.notifyDataSetChanged();
                        } catch (Exception e) {

                            Toast.makeText(drListClinic.activity, "خطای نمایش اطلاعات برگشتی از وب سرویس: " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed load shows the connection message and closes this screen,
                        // whereas a failed save keeps it open.
                        Intent i = new Intent(drManageClinic.this, message.class);
                        i.putExtra("top_message", "اتصال با سرور برقرار نیست.");
                        i.putExtra("bottom_message", "");
                        startActivity(i);
                        finish();
                        return;
                    }
                }
        );

        // Waits 40000 ms per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(40000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add it to the RequestQueue
        requestQueue.add(request);
    }

    /**
     * Shows the left card and hides the right one; buttonRightClick does the reverse.
     */
    public void buttonLeftClick(View view) {
        cardViewLeft.setVisibility(View.VISIBLE);
        cardViewRight.setVisibility(View.GONE);
    }

    public void buttonRightClick(View view) {
        cardViewRight.setVisibility(View.VISIBLE);
        cardViewLeft.setVisibility(View.GONE);
    }

    /**
     * Caches the texts read by saveweek and the header lines filled by onCreate, then applies the
     * bundled font. Any failure, such as a missing asset, is swallowed and leaves the views not
     * yet reached in their default typeface.
     */
    public void initViews() {
        boardText = (EditText) findViewById(R.id.board);
        addressText = (EditText) findViewById(R.id.tabright_top_address);
        headerText1 = (TextView) findViewById(R.id.header_text_line1);
        headerText2 = (TextView) findViewById(R.id.header_text_line2);

        cardViewLeft = (CardView) findViewById(R.id.cardViewLeft);
        cardViewRight = (CardView) findViewById(R.id.cardViewRight);
        Button tabright_buttonLeft = (Button) findViewById(R.id.tabright_buttonLeft);
        Button tabright_buttonRight = (Button) findViewById(R.id.tabright_buttonRight);
        Button tableft_buttonleft = (Button) findViewById(R.id.tableft_buttonleft);
        Button tableft_buttonRight = (Button) findViewById(R.id.tableft_buttonRight);
        Button btn_save = (Button) findViewById(R.id.btn_save);
        try {
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            boardText.setTypeface(tf);
            addressText.setTypeface(tf);
            headerText1.setTypeface(tf);
            headerText2.setTypeface(tf);

            tabright_buttonLeft.setTypeface(tf);
            tabright_buttonRight.setTypeface(tf);
            tableft_buttonleft.setTypeface(tf);
            tableft_buttonRight.setTypeface(tf);
            btn_save.setTypeface(tf);
        } catch (Exception e) {
        }
    }

    /**
     * Finishes without saving; edits made on this screen are not sent unless saveweek ran.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The field initializers leave null cells and buildValueCell calls equals on each cell value,
     * so the arrays are seeded before the adapter is set. initViews must run before the header
     * texts are set, and loadWeek comes last so its response lands on an attached adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dr_manage_clinic);
        // Set first so the adapter, the cell listeners and the requests can reach this activity
        // through the static field.
        drManageClinic.appContext = this;

        //Intent Section and setting views
        Intent intent = getIntent();
        drId = intent.getStringExtra("drId");
        clinicSeq = intent.getStringExtra("ClinicSeq");

        //inits
        initViews();
        String drname = intent.getStringExtra("drPrefix") + " " + intent.getStringExtra("Name") + " " + intent.getStringExtra("Family");
        headerText1.setText(drname);
        headerText2.setText(intent.getStringExtra("ClinicName"));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady runs later, possibly after the loadWeek
        // response.
        mapFragment.getMapAsync(this);

        ProfileHelper.loadProfilePic(appContext, R.id.header_icon);

        // Default layout: day names in column 0 and "0" in every slot, the same values loadWeek
        // restores before each parse.
        week = new String[][]{
                {"شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"1شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"2شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"3شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"4شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"5شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"جمعه", "0", "0", "0", "0", "0", "0", "0", "0", "0"}
        };

        weekPrg = new String[][]{
                {"شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"1شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"2شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"3شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"4شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"5شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"جمعه", "0", "0", "0", "0", "0", "00", "0", "0", "0"}
        };

        weekReserved = new String[][]{
                {"شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"1شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"2شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"3شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"4شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"5شنبه", "0", "0", "0", "0", "0", "0", "0", "0", "0"},
                {"جمعه", "0", "0", "0", "0", "0", "00", "0", "0", "0"}
        };

        weekTarikh = new String[][]{
                {"0", "0", "0", "0", "0"},
                {"0", "0", "0", "0", "0"},
                {"0", "0", "0", "0", "0"},
                {"0", "0", "0", "0", "0"},
                {"0", "0", "0", "0", "0"},
                {"0", "0", "0", "0", "0"},
                {"0", "0", "0", "0", "0"}
        };

        scheduleTable = findViewById(R.id.table);
        tableAdapter = new ClinicTableAdapter(this);
        scheduleTable.setAdapter(tableAdapter);

        // Loads the week selected by "0", the only value passed from this screen.
        loadWeek("0");
        cardViewRight.requestFocus();

    }

    /**
     * Posts the board text, address, marker position and all four timetable arrays in one request.
     * The arrays go exactly as they stand in memory, taps since the last load included; on success
     * the server's message is shown and the screen closes, while on an error flag the message is
     * shown and the screen stays open.
     */
    public void saveweek(View view) {

            SharedPreferences sharedPref = appContext.getSharedPreferences("MyPref", MODE_PRIVATE);
            String token;
            // Same token rule as loadWeek: an absent token is sent as "0".
            if (sharedPref.getString("token", null) != null) {
                token = sharedPref.getString("token", "No name defined");
            } else {
                token = "0";
            }
            final String url = MainActivity.baseUrl + "/clinic/api/set-mk-drprg";

            // prepare the Request
            HashMap<String, String> postParam = new HashMap<String, String>();
            postParam.put("token", token);
            postParam.put("drId", drId);
            postParam.put("ClinicSeq", clinicSeq);
            postParam.put("ClinicBoard", boardText.getText().toString());
            postParam.put("ClinicAddress", addressText.getText().toString());

            // With no marker, ClinicLat and ClinicLon are left out of the body rather than sent
            // empty.
            if ( marker != null) {
                postParam.put("ClinicLat", String.valueOf(marker.getPosition().latitude));
                postParam.put("ClinicLon", String.valueOf(marker.getPosition().longitude));
            }

            try {
                // Each array is sent as the string form of a JSONArray, so these four fields hold
                // JSON text inside strings rather than nested arrays. A failure here shows a toast
                // and the request is still sent with the fields added so far.
                postParam.put("weekTarikh", (new JSONArray(Arrays.asList(weekTarikh))).toString());
                postParam.put("week", (new JSONArray(Arrays.asList(week))).toString());
                postParam.put("weekPrg", (new JSONArray(Arrays.asList(weekPrg))).toString());
                postParam.put("weekReserved", (new JSONArray(Arrays.asList(weekReserved))).toString());

            } catch (Exception e) {
                Toast.makeText(drListClinic.activity, "خطای برگشت از وب سرویس: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            RequestQueue requestQueue = SslUtils.requestQueue(this);
            Request<JSONObject> request = new JsonObjectRequest(url, new JSONObject(postParam),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                if (response.getString("error").equals("true")) {
                                    Intent i = new Intent(drManageClinic.this, message.class);
                                    i.putExtra("top_message", response.getString("messages"));
                                    i.putExtra("bottom_message", "");
                                    startActivity(i);
                                    // Returning without finish keeps the screen and its edits, so
                                    // saving can be tried again.
                                    return;
                                } else {
                                    Intent i = new Intent(drManageClinic.this, message.class);
                                    i.putExtra("top_message", response.getString("messages"));
                                    i.putExtra("bottom_message", "");
                                    startActivity(i);

                                    finish();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(drListClinic.activity, "خطای برگشت از وب سرویس: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }
                    },

                    new Response.ErrorListener() {
                        // Network failures while saving show the connection message, and the
                        // screen stays open with the edits intact.
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Intent i = new Intent(drManageClinic.this, message.class);
                            i.putExtra("top_message", "اتصال با سرور برقرار نیست.");
                            i.putExtra("bottom_message", "");
                            startActivity(i);
                        }
                    }
            );
            // Same 40000 ms timeout and default retries as the load request.
            request.setRetryPolicy(new DefaultRetryPolicy(40000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // add it to the RequestQueue
            requestQueue.add(request);
    }

    /**
     * Feeds TableFixHeaders from the activity's arrays: row -1 is the header row and column -1 the
     * day column, so every data lookup shifts the column by one. getCellValue reads the activity's
     * current week, so replacing week in loadWeek and calling notifyDataSetChanged is enough to
     * refresh the table.
     */
    public class ClinicTableAdapter extends BaseTableAdapter {

        /**
         * The outer activity, through which CellClickListener edits week and reads weekReserved.
         */
        drManageClinic clinic = drManageClinic.this;
        /**
         * Index 0 titles the corner cell; titles 1 to 9 head table columns 0 to 8, and
         * CellClickListener uses the same offset for its dialog text.
         */
        final String[] columnTitles = {"روز و تاریخ", "۶ تا ۸", "۸ تا ۱۰", "۱۰ تا ۱۲", "۱۲ تا ۱۴", "۱۴ تا ۱۶", "۱۶ تا ۱۸", "۱۸ تا ۲۰", "۲۰ تا ۲۲", "۲۲ تا ۲۴"};
        /**
         * Widths in dp, indexed by column + 1 so the day column -1 uses 118; getWidth scales them
         * to pixels.
         */
        private final int[] mColumnWidths = {118, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46};
        private final float density;

        public ClinicTableAdapter(Context context) {

            // Pixels per dp; at density 2.0 a slot column of 46 dp becomes 92 px.
            density = context.getResources().getDisplayMetrics().density;
        }

        /**
         * Colours a slot cell by its value and binds a fresh CellClickListener for this row and
         * column, so a recycled view never keeps the listener of the cell it showed before. The
         * raw value is also shown as text.
         */
        private View buildValueCell(int row, int column, View convertView, ViewGroup parent) {
            // view type is 0
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table, parent, false);
            }

            int backId;
            if (getCellValue(row, column).equals("1")) {
                backId = R.drawable.bg_table_color_green;
            } else if (getCellValue(row, column).equals("-1")) {
                backId = R.drawable.bg_table_color_red;
            } else {
                backId = R.drawable.bg_table_color_gray;
            }
            convertView.setBackgroundResource(backId);

            convertView.setOnClickListener(new CellClickListener(this, row, column));

            TextView txt = convertView.findViewById(android.R.id.text1);
            txt.setText(getCellValue(row, column));

            return convertView;
        }


        /**
         * Fills a label row, writing the title for column -1 and leaving other cells blank; it is
         * reached only through view type 4.
         */
        private View buildLabelCell(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_family, parent, false);
            }

            String txt = ((column == -1) ? "عنوان" : "");
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(txt);
            return convertView;
        }

        /**
         * Returns false for every row, so getItemViewType never returns 4 and getHeight gives
         * every data row 45 dp.
         */
        private boolean isLabelRow(int row) {
            return false;
        }

        /**
         * Draws the day column; getCellValue with column -1 reads index 0 of the week row, which
         * loadWeek sets to the short date. Both row parities use the same background.
         */
        private View buildFirstColumnCell(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_first, parent, false);
            }

            final int backId;
            switch (row % 2) {
                case 0:
                    backId = R.drawable.bg_table_first_column;
                    break;
                case 1:
                default:
                    backId = R.drawable.bg_table_first_column;
                    break;
            }

            convertView.setBackgroundResource(backId);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(getCellValue(row, column));

            return convertView;
        }

        /**
         * The top-left cell, titled with columnTitles[0] whatever row and column are passed.
         */
        private View buildCornerCell(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_header_first, parent, false);
            }

            ((TextView) convertView.findViewById(android.R.id.text1)).setText(columnTitles[0]);
            return convertView;
        }

        /**
         * Header cell for table columns 0 to 8, titled from columnTitles at column + 1.
         */
        private View buildHeaderCell(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_header, parent, false);
            }

            ((TextView) convertView.findViewById(android.R.id.text1)).setText(columnTitles[column + 1]);
            return convertView;
        }

        /**
         * Nine slot columns; the day column -1 comes on top of this count, matching the ten
         * entries of each week row.
         */
        @Override
        public int getColumnCount() {
            return 9;
        }

        /**
         * One row per day, matching the seven rows of every array.
         */
        @Override
        public int getRowCount() {
            return 7;
        }

        /**
         * Heights in dp scaled to pixels: 35 for the header row -1 and 45 for data rows, so at
         * density 2.0 that is 70 and 90 px.
         */
        @Override
        public int getHeight(int row) {
            int heightInPixels;
            if (row == -1) {
                heightInPixels = 35;
            } else {
                heightInPixels = isLabelRow(row) ? 25 : 45;
            }

            return Math.round(density * heightInPixels);
        }

        /**
         * Column -1 maps to mColumnWidths[0], so at density 1.5 the day column is 177 px and each
         * slot column 69 px.
         */
        @Override
        public int getWidth(int column) {
            return Math.round(density * mColumnWidths[column + 1]);
        }

        /**
         * Any type outside 0 to 4 throws, so getItemViewType and this switch must change together.
         */
        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            // The builder for the type sets layout and content; the font is then applied to the
            // text1 view that every builder's layout provides.
            int itemViewType = getItemViewType(row, column);
            final View view;
            switch (itemViewType) {
                case 0:
                    view = buildCornerCell(row, column, convertView, parent);
                    break;
                case 1:
                    view = buildHeaderCell(row, column, convertView, parent);
                    break;
                case 2:
                    view = buildFirstColumnCell(row, column, convertView, parent);
                    break;
                case 3:
                    view = buildValueCell(row, column, convertView, parent);
                    break;
                case 4:
                    view = buildLabelCell(row, column, convertView, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }

            // The font file is loaded again for every cell drawn; any failure is swallowed and the
            // cell keeps its layout's typeface.
            try {
                Typeface tf = Typeface.createFromAsset(appContext.getAssets(), "fonts/BYekan+.ttf");
                TextView txtView = view.findViewById(android.R.id.text1);
                txtView.setTypeface(tf);
            } catch (Exception e) {
            }

            return view;
        }

        /**
         * Corner 0, header row 1, label row 4, day column 2, slot cell 3; the corner test comes
         * first so a row of -1 with column -1 is not taken for a header.
         */
        @Override
        public int getItemViewType(int row, int column) {
            if (row == -1 && column == -1) {
                return 0;
            } else if (row == -1) {
                return 1;
            } else if (isLabelRow(row)) {
                return 4;
            }

            return column == -1 ? 2 : 3;
        }

        /**
         * Must cover every type that getItemViewType returns, so a recycled view is only reused for
         * cells of the same type.
         */
        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * Shifts the column by one so table column -1 reads the day label at index 0 and columns 0
         * to 8 read slots 1 to 9; CellClickListener reads the tapped cell through it.
         */
        public String getCellValue(int row, int col) {
            return week[row][col + 1];
        }

    }
}
