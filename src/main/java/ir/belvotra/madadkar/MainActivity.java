/*
 * Drives the app's main map screen: it shows the device position on a Google map, keeps two
 * service switches in shared preferences, and reports the position with the combined service type
 * to a server. Position arrives by two paths, a fused last-location query and GPS updates on this
 * listener, and both replace one static marker and then call sendLocation. A 10 s poll on the main
 * handler retries the location query until it succeeds and asks the server for new and accepted
 * request counts; their replies start or stop a repeating bounce of the matching button. At start
 * the screen also loads moarefCode, compares the installed version code with the server's and may
 * register the FCM token. Most state lives in static fields, and every request URL is built on
 * baseUrl, which onCreate sets first.
 */
package ir.belvotra.madadkar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import ir.belvotra.madadkar.NotificationPackage.MyFirebaseMessagingService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Implements OnMapReadyCallback so getMapAsync in onCreate hands it the map, and LocationListener
 * so startLocationUpdates can register the activity itself for GPS fixes, which onDestroy removes
 * again.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener {

    /**
     * Created on the main thread with the no-argument constructor, so pollRunnable runs on the
     * main looper, where touching views and the map is allowed.
     */
    final Handler mainHandler = new Handler();
    /**
     * Self-rescheduling 10 s poll; built and first posted in onCreate, removed in onDestroy.
     */
    public Runnable pollRunnable;

    /**
     * Set to 1 only by a successful requestLastLocation and back to 0 by its failure; while it is
     * 0 the poll keeps calling requestLastLocation. GPS fixes through onLocationChanged leave it
     * unchanged.
     */
    public int locationState=0 ; // 0 : location is null  1: location is not null

    /**
     * Filled from the reply of fetchMoarefCode; stays null until that reply is parsed.
     */
    public String moarefCode;
    /**
     * Last known GPS fix read in startLocationUpdates; it is null when GPS has no cached fix.
     */
    public static Location lastLocation;
    /**
     * Read from the version reply in checkAppVersion; 0 until then.
     */
    public static int serverVersion;
    public static String updateLink;
    public static ConstraintLayout mainLayout;
    /**
     * The single position marker on the map. Both location paths remove the old marker before
     * adding a new one, so at most one is shown; null means no fix has been drawn yet, which makes
     * sendLocation and fetchNewRequestCount show the GPS hint and skip their request.
     */
    public static Marker marker;
    public static LatLng currentLatLng;
    private GoogleMap map;
    /**
     * Copies of the marker position, refreshed from the marker before each location report and
     * each new-request query.
     */
    public static double latitude;
    public static double longitude;
    /**
     * Fallback camera target when there is no fix: used at zoom 14 in onMapReady and at zoom 15
     * after a failed location query.
     */
    LatLng defaultLatLng;
    /**
     * Prefix of every request URL; onCreate reads it from resources before any request is built.
     */
    public static String baseUrl;
    /**
     * Session token read from the preference key token by the request methods and sent in their
     * bodies.
     */
    public static String token;
    public static String fcmToken;
    /**
     * The four dialog fields are inputs to showUpdateDialog and must be set before it is called;
     * dialogAction picks what its buttons do.
     */
    public static String dialogMessage;
    public static String dialogPositiveText;
    public static String dialogNegativeText;
    public static String dialogAction;
    public static ImageButton newReqButton;
    public static ImageButton acceptedReqButton;
    public static TextView newReqCountView;
    public static TextView acceptedCountView;
    public static TextView gpsHintView;
    public static TextView addressView;
    public static String address;


    /**
     * Self-rescheduling blink chains for the two buttons. A null value means no chain is running:
     * the count replies start one only when the field is null, and every stop path removes its
     * callbacks and sets it back to null, so at most one chain per button is posted.
     */
    public Runnable newReqBlinkRunnable;
    public Runnable acceptedBlinkRunnable;
    public Handler newReqHandler = new Handler();
    public Handler acceptedHandler = new Handler();
    String newReqMessage;
    String newReqError;
    String acceptedMessage;
    String acceptedError;

    /**
     * -1 until readInstalledVersionCode succeeds; onCreate calls that before checkAppVersion, so
     * the comparison in the version reply sees the real code.
     */
    public static int installedVersionCode = -1;

    /**
     * Service switches, 1 on and 0 off, mirrored from the preference keys isChecked_homeServices
     * and isChecked_moshavere. khedmatType combines them: home alone 1, consultation alone 2, both
     * 3, neither 0.
     */
    public static int homeServicesOn = 0;
    public static int consultationOn = 0;
    public static int khedmatType = 0;

    /**
     * Posts a body with app set to 1 to the version endpoint; when the server's Version is above
     * installedVersionCode it fills the dialog fields with action version and shows the update
     * dialog. Errors are only logged.
     */
    private void checkAppVersion() {
        RequestQueue requestQueue = SslUtils.requestQueue(MainActivity.this);
        JSONObject jsonbody = new JSONObject();
        try {
            jsonbody.put("app",1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST,baseUrl+"/khadamat/api/get-app-ver",jsonbody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Each pass reads the same AppVersion object, so repeated passes write equal
                // values; a missing key is logged and leaves the previous values in place.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject appVersionObj;
                        Log.i("","onResponse: "+response);
                        appVersionObj = response.getJSONObject("AppVersion");
                        serverVersion=appVersionObj.getInt("Version");
                        updateLink=appVersionObj.getString("Link");
                        Log.i("t","version==>: "+serverVersion+"\n"+updateLink);
                    } catch (JSONException e) {
                        Log.i("","onResponse: "+e);
                        e.printStackTrace();
                    }
                }

                // Example: installed 12 and server 13 give 12 < 13, so the dialog opens; equal
                // codes skip it.
                if(installedVersionCode<serverVersion) {
                    dialogMessage="نسخه جدیدی از برنامه در دسترس است لطفا دانلود و نصب نمایید";
                    dialogPositiveText="دانلود";
                    dialogNegativeText="انصراف";
                    dialogAction="version";
                    showUpdateDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "onErrorResponse: " + error);

            }
        });
        requestQueue.add(jsonObjectRequest);

    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        // Binds views, restores the service switches, starts the map and the poll, follows a
        // launching link, then fires the one-time startup requests.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Asks for fine location with request code 1; the answer comes later, so the map and
        // location code below each check the permission again themselves.
        ActivityCompat.requestPermissions(this , new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        newReqButton = (ImageButton) findViewById(R.id.btn_newreq);
        acceptedReqButton = (ImageButton) findViewById(R.id.btn_accepted_req);
        // Both request buttons and their counts start hidden; only a successful count reply with
        // error false makes them visible, through the blink chains.
        newReqButton.setVisibility(View.GONE);
        acceptedReqButton.setVisibility(View.GONE);
        newReqCountView = (TextView) findViewById(R.id.countNew);
        acceptedCountView = (TextView) findViewById(R.id.countAccepted);
        gpsHintView = (TextView) findViewById(R.id.turnon_gps);
        addressView = (TextView) findViewById(R.id.tv_adress);

        newReqCountView.setVisibility(View.GONE);
        acceptedCountView.setVisibility(View.GONE);

        // Must be set before the poll and the startup requests below build their URLs.
        baseUrl = getResources().getString(R.string.url);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        // A missing key yields the string null, which is not yes, so a fresh install starts with
        // both services off and their header buttons dimmed to alpha 0.4.
        String checkedvalue_KhedmatInHome = prefs.getString("isChecked_homeServices", "null");

        String checkedvalue_Moshavere = prefs.getString("isChecked_moshavere", "null");

            ImageButton home_header_btn_moshavere = (ImageButton) findViewById(R.id.home_header_btn_moshavere);
            ImageButton home_header_btn_khadamat = (ImageButton) findViewById(R.id.home_header_btn_khadamat);
            if (checkedvalue_KhedmatInHome.equals("yes")) {
                homeServicesOn = 1;
                home_header_btn_khadamat.setAlpha((float) 1);
            } else {
                homeServicesOn = 0;
                home_header_btn_khadamat.setAlpha((float) 0.4);
            }

            if (checkedvalue_Moshavere.equals("yes")) {
                consultationOn = 1;
                home_header_btn_moshavere.setAlpha((float) 1);
            } else {
                consultationOn = 0;
                home_header_btn_moshavere.setAlpha((float) 0.4);
            }

            // Example: home yes and consultation no give homeServicesOn 1, consultationOn 0 and
            // khedmatType 1.
            if (homeServicesOn == 1 && consultationOn == 1) {
                khedmatType = 3;
            } else if (homeServicesOn == 1) {
                khedmatType = 1;
            } else if (consultationOn == 1) {
                khedmatType = 2;
            } else {
                khedmatType = 0;
            }

        mainLayout = findViewById(R.id.conslayout);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, once the map is available; until then map stays null and the
        // location callbacks skip drawing.
        mapFragment.getMapAsync(this);
        // A launch carrying a link extra immediately starts a second activity: with an act extra
        // as well, the intent from buildChooserIntent, otherwise the one from createViewIntent.
        if(getIntent().getExtras()!=null) {
            if (getIntent().getExtras().keySet().contains("link")) {
                Intent intent;
                if (!getIntent().getExtras().keySet().contains("act")) {
                    intent = MyFirebaseMessagingService.createViewIntent(getIntent().getExtras().getString("link"));
                    startActivity(intent);
                } else {
                    intent = MyFirebaseMessagingService.buildChooserIntent(getIntent().getExtras().getString("link"),
                            getIntent().getExtras().getString("act"));
                    startActivity(intent);
                }
            }
        }


        // Each run retries the location query while locationState is 0, asks for both request
        // counts, and schedules itself 10000 ms later, so queries go out every 10 s whether or not
        // the previous replies have arrived.
        if (pollRunnable == null) {
            pollRunnable = new Runnable() {
                @Override
                public void run() {
                    if(locationState==0){
                        requestLastLocation();
                    }
                    fetchNewRequestCount();
                    fetchAcceptedRequestCount();
                    mainHandler.postDelayed(pollRunnable, 10000);
                }
            };

            // post rather than a direct call: the first round happens on a later pass of the main
            // looper, after onCreate has returned.
            mainHandler.post(pollRunnable);
        }

        // Startup requests run once per creation of the activity; readInstalledVersionCode must
        // stay before checkAppVersion.
        fetchMoarefCode();
        readInstalledVersionCode();
        checkAppVersion();
        getDefaultValue();
        registerFcmToken();
    }

    /**
     * Copies versionCode of the installed package into installedVersionCode; if the package lookup
     * fails the value stays -1.
     */
    private void readInstalledVersionCode() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            installedVersionCode = verCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

    }

    private int getDefaultValue() {
        int defaultValue=1;
        return defaultValue;
    }


    /**
     * Bounces the accepted-request button, looked up by id, using the bounce animation resource
     * with a DampedCosineInterpolator built from decay 0.3 and frequency 30. Each run of the
     * accepted blink chain calls it.
     */
    public void AnimateButton_AcceptedReq(View v){
        ImageButton imageButton=findViewById(R.id.btn_accepted_req);
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        double decay=0.3;
        double frequency=30;
        DampedCosineInterpolator interpolator = new DampedCosineInterpolator(decay, frequency);
        myAnim.setInterpolator(interpolator);
        imageButton.startAnimation(myAnim);
    }

    /**
     * Reverse-geocodes the point with a Persian-locale Geocoder, asking for one result, shows its
     * first address line and saves it under yourAddress. An IOException or an empty result shows a
     * dashed placeholder and keeps the previously saved address.
     */
    public void updateAddress(double Lat , double Lng){

        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).edit();
        Locale persianLocale = new Locale("fa");
        Geocoder geocoder = new Geocoder(MainActivity.this, persianLocale);
        List<Address> addresses;

        try {
            // The lookup runs synchronously on the calling thread, which is the main thread when
            // sendLocation calls it.
            addresses = geocoder.getFromLocation(Lat, Lng, 1);
        } catch (IOException e) {
            e.printStackTrace();
            addresses = null;
        }

        if (addresses != null && addresses.size() > 0) {
            address = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getAddressLine(1);
            String country = addresses.get(0).getAddressLine(2);
            addressView.setText(address);
            editor.putString("yourAddress", address);
            // apply writes the preference in the background; the in-memory value is updated right
            // away.
            editor.apply();
        }
        else {
            addressView.setText("---------------");
        }

    }

    /**
     * Centers the camera on the map's own location dot. Without any location permission it asks
     * for both (request code 101) and returns; with GPS off it opens the message screen instead;
     * any exception ends the method without a message.
     */
    public void btnCurrentLocationPressed(final View view) {
        ProfileHelper.disableViewFor(view, 3000);
        try {

            LocationManager locationManager = (LocationManager) this .getSystemService(Context.LOCATION_SERVICE);
            if(locationManager!=null)
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                        this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                    return;
                }
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){

                    if(map !=null) {
                        // The layer must be on for getMyLocation to return a fix; right after
                        // enabling it the result can still be null, and then the camera does not
                        // move.
                        map.setMyLocationEnabled(true);
                        Location mylocation = map.getMyLocation();
                        if(mylocation!=null) {
                            LatLng myLatLng = new LatLng(mylocation.getLatitude(), mylocation.getLongitude());
                            CameraPosition.Builder builder = new CameraPosition.Builder();
                            builder.target(myLatLng);
                            // Zoom 15 matches the marker paths; bearing 90 turns the map so east
                            // points up, and tilt 30 gives a slanted view.
                            builder.zoom(15);
                            builder.bearing(90);
                            builder.tilt(30);
                            CameraPosition cameraPosition = builder.build();
                            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cameraPosition);
                            map.animateCamera(cu);
                        }
                    }
                }else{
                    Intent intent = new Intent(MainActivity.this , message.class);
                    intent.putExtra("top_message" , "ابتدا GPS دستگاه خود را روشن کنید");
                    intent.putExtra("bottom_message" , "");
                    startActivity(intent);
                }
            }

        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Toggles the consultation switch: a stored yes becomes no, and anything else, including a
     * missing key, becomes yes. The call to sendLocation at the end reports the new khedmatType at
     * once instead of waiting for the poll, and it runs in both directions, so switching off is
     * reported too.
     */
    public void moshavere(final View v){
        ProfileHelper.disableViewFor(v, 3500);
        String checkedvalue_Moshavere;

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        checkedvalue_Moshavere= prefs.getString("isChecked_moshavere", "null");
        ImageButton home_header_btn_moshavere = (ImageButton) findViewById(R.id.home_header_btn_moshavere);

        if(checkedvalue_Moshavere.equals("yes")){
            editor.putString("isChecked_moshavere", "no");
            editor.apply();
            consultationOn=0;
            home_header_btn_moshavere.setAlpha((float) 0.4);
            Snackbar.make(mainLayout , "سرویس آموزش و مشاوره غیرفعال شد" , Snackbar.LENGTH_LONG).show();
        }else{
            editor.putString("isChecked_moshavere", "yes");
            editor.apply();
            consultationOn = 1;
            home_header_btn_moshavere.setAlpha((float) 1);

            // With no marker yet, sendLocation below returns before sending anything, so the user
            // is told to get a GPS fix first.
            if(marker==null) {
                Intent intent = new Intent(MainActivity.this, message.class);
                intent.putExtra("top_message", "جهت فعال شدن مشاوره و آموزش، ابتدا GPS گوشی را روشن کرده و نزدیک به فضای باز باشید تا از ماهواره مکان شما دریافت شده و روی نقشه نمایش داده شود.");
                intent.putExtra("bottom_message", "");
                startActivity(intent);
            }
            Snackbar.make(mainLayout , "سرویس آموزش و مشاوره فعال شد ، به محض درخواست مددجو به شما اطلاع داده خواهد شد" , Snackbar.LENGTH_LONG).show();
        }

        sendLocation();
    }


    /**
     * Same toggle as moshavere for the home-services switch and its key isChecked_homeServices;
     * here the snackbar is shown before the message screen is started.
     */
    public void khedmat(final View v){
        ProfileHelper.disableViewFor(v, 3500);
        String checkedvalue_KhedmatInHome;

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        checkedvalue_KhedmatInHome = prefs.getString("isChecked_homeServices", "null");
        ImageButton home_header_btn_khadamat = (ImageButton) findViewById(R.id.home_header_btn_khadamat);

        if(checkedvalue_KhedmatInHome.equals("yes")){
            editor.putString("isChecked_homeServices", "no");
            editor.apply();
            homeServicesOn=0;
            home_header_btn_khadamat.setAlpha((float) 0.4);
            Snackbar.make(mainLayout , "سرویس خدمات در منزل غیرفعال شد" , Snackbar.LENGTH_LONG).show();
        }else{
            editor.putString("isChecked_homeServices", "yes");
            editor.apply();
            homeServicesOn = 1;
            home_header_btn_khadamat.setAlpha((float) 1);

            Snackbar.make(mainLayout , "سرویس خدمات در منزل فعال شد ، به محض درخواست مددجو به شما اطلاع داده خواهد شد" , Snackbar.LENGTH_LONG).show();
            // Without a marker the sendLocation call below returns before sending, hence the
            // prompt to get a fix.
            if(marker==null) {
                Intent intent = new Intent(MainActivity.this, message.class);
                intent.putExtra("top_message", "جهت فعال شدن خدمات در منزل، ابتدا GPS گوشی را روشن کرده و نزدیک به فضای باز باشید تا از ماهواره مکان شما دریافت شده و روی نقشه نمایش داده شود.");
                intent.putExtra("bottom_message", "");
                startActivity(intent);
            }
        }

        sendLocation();

    }

    /**
     * Builds a non-cancelable dialog from the static dialog fields, so the user must press a
     * button. Action version: positive opens updateLink in a viewer and negative just closes.
     * Action parastar: positive opens baseUrl and then ends the process; negative finishes the
     * activity and ends the process.
     */
    public void showUpdateDialog() {
        new AlertDialog.Builder(this)
                .setMessage(dialogMessage)
                .setPositiveButton(dialogPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogAction.equals("version")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(updateLink));
                            startActivity(intent);
                        } else if (dialogAction.equals("parastar")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(baseUrl));
                            startActivity(intent);
                            // System.exit ends the whole process right after the viewer is
                            // requested, so no screen of this app remains.
                            System.exit(0);
                        }
                    }
                })
                .setNegativeButton(dialogNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogAction.equals("parastar")) {
                            finish();
                            System.exit(0);
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }


    public void openmenu(final View v){
        ProfileHelper.disableViewFor(v, 2000);
        Intent intent = new Intent(this , menu.class);
        startActivity(intent);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        // Shown until a real fix replaces it at zoom 15.
        defaultLatLng = new LatLng(36.291395, 59.5842273);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 14.0f)); // default no Location
        requestLastLocation();
        startLocationUpdates(); // Register it for updates if need be.

    }

    /**
     * Asks the fused provider for its cached location; on success it draws the marker, reports it
     * with sendLocation and sets locationState to 1 so the poll stops retrying. Returns at once
     * without a location permission.
     */
    private void requestLastLocation() {

        final FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Task<Location> task = mFusedLocationClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // A null result means no cached fix, and a fix before onMapReady has no map to draw
                // on. Nothing changes and locationState stays 0, so the poll tries again in 10 s.
                if (location != null && map != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    currentLatLng = new LatLng(latitude, longitude);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 15);
                    map.animateCamera(cameraUpdate);
                    // marker
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(currentLatLng);
                    markerOptions.title("موقعیت شما");
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));

                    // Removing the old marker first keeps a single marker, since onLocationChanged
                    // replaces this same static field.
                    if (MainActivity.marker != null)
                        MainActivity.marker.remove();
                    MainActivity.marker = map.addMarker(markerOptions);
                    MainActivity.marker.showInfoWindow();
                    // Reports the new position right away; sendLocation reads it back from the
                    // marker just added.
                    sendLocation();
                    locationState=1;
                }
            }
        });


        // A failed query moves the camera back to the default point, now at zoom 15, and keeps
        // locationState 0 so the next poll round retries.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                defaultLatLng = new LatLng(36.291395, 59.5842273);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(defaultLatLng, 15);
                if (map != null)
                    map.animateCamera(cameraUpdate);
                locationState=0;
            }
        });

    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MainActivity.this, exit.class);
        startActivity(intent);
    }

    /**
     * Ends this instance's poll and blink chains and its GPS updates, which would otherwise keep
     * running for a closed screen.
     */
    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacks(pollRunnable);
        newReqHandler.removeCallbacks(newReqBlinkRunnable);
        acceptedHandler.removeCallbacks(acceptedBlinkRunnable);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Registers this activity for GPS-provider fixes every 10000 ms or 10 m of movement, after
     * feeding the last known GPS fix through onLocationChanged so the marker can appear without
     * waiting. Without permission it asks for both location permissions and returns; with GPS off
     * it registers nothing.
     */
    private void startLocationUpdates() {
        LocationManager mLocationManager ;
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null) {
            if ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                    this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                return;
            }
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                lastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // The cached fix can be null; onLocationChanged ignores null, so nothing is drawn
                // then.
                onLocationChanged(lastLocation);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
            }

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null && map != null){

            LatLng markerLatlng = new LatLng(location.getLatitude() , location.getLongitude());
            if(marker != null)
                marker.remove();

            marker = map.addMarker(new MarkerOptions().position(markerLatlng).title("موقعیت شما").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(markerLatlng, 15);
            map.animateCamera(cameraUpdate);
            marker.showInfoWindow();

            sendLocation();

        }
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText(MainActivity.this, "ارتباط با ماهواره برقرار شد", Toast.LENGTH_SHORT).show();
        Criteria criteria = new Criteria();
        LocationManager mLocationManager = null;

        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null) {
            mLocationManager.getBestProvider(criteria, false);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        requestLastLocation();

    }

    @Override
    public void onProviderDisabled(String provider) {
        Toast.makeText(MainActivity.this, "لطفا gps خود را روشن کنید", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(MainActivity.this , message.class);
        intent.putExtra("top_message" , "جهت فعال شدن خدمات، لطفا gps خود را روشن کنید.");
        intent.putExtra("bottom_message" , "");
        startActivity(intent);
    }




    /**
     * Called by the new-request blink every 4000 ms to bounce the button, with decay 0.3 and
     * frequency 30.
     */
    public void AnimateButton_NewReq(View v){

        ImageButton imageButton=findViewById(R.id.btn_newreq);
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        double decay=0.3;
        double frequency=30;
        DampedCosineInterpolator interpolator = new DampedCosineInterpolator(decay, frequency);
        myAnim.setInterpolator(interpolator);
        imageButton.startAnimation(myAnim);
    }

    public void btn_newreq_click(final View v){
        ProfileHelper.disableViewTemporarily(v);
        Intent intent = new Intent(this, NewReq_List.class);
        startActivity(intent);
    }

    public void btn_accepted_req_click(final View v){
        ProfileHelper.disableViewTemporarily(v);
        Intent intent = new Intent(this, AcceptedReq_List.class);
        intent.putExtra("whichMethod", "Accepted");
        startActivity(intent);
    }

    public void clinic(final View v){
        ProfileHelper.disableViewTemporarily(v);
        Intent intent = new Intent(this, drListClinic.class);
        startActivity(intent);
    }
    /**
     * Asks the server how many new requests match the marker position and service type, then shows
     * the count on the button and the launcher badge and keeps the button blinking. Both services
     * off, no marker, or no stored token each stop before a request is sent; only the first case
     * also clears the count, badge and blink.
     */
    public void fetchNewRequestCount(){
        // With both services off there is nothing to query: the count, badge and button are
        // cleared and a running blink chain is stopped.
        if (homeServicesOn == 0 && consultationOn == 0 ) {
            khedmatType = 0;
            newReqCountView.setText("");
            ShortcutBadger.applyCount(getApplicationContext(), 0);
            newReqButton.setVisibility(View.GONE);
            if (newReqBlinkRunnable == null)
                return;
            newReqHandler.removeCallbacks(newReqBlinkRunnable);
            newReqBlinkRunnable = null;
            return;

        }
        else {

            // Example: homeServicesOn 0 and consultationOn 1 give khedmatType 2.
            if (homeServicesOn == 1 && consultationOn == 1) {
                khedmatType = 3;
            } else if (homeServicesOn == 1 && consultationOn == 0) {
                khedmatType = 1;
            } else if (homeServicesOn == 0 && consultationOn == 1) {
                khedmatType = 2;
            } else {
                khedmatType = 0;
                newReqCountView.setText("");
                ShortcutBadger.applyCount(getApplicationContext(), 0);
                newReqButton.setVisibility(View.GONE);
                if (newReqBlinkRunnable == null)
                    return;
                newReqHandler.removeCallbacks(newReqBlinkRunnable);
                newReqBlinkRunnable = null;
                return;
            }
        }

        // No marker means no position to query with; the GPS hint is shown only while some service
        // is on.
        if(marker==null){
            if(khedmatType==0){
                MainActivity.gpsHintView.setVisibility(View.GONE);
            }else{
                MainActivity.gpsHintView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // The query uses the marker position, the same point the map shows and sendLocation
        // reports.
        latitude=marker.getPosition().latitude;
        longitude=marker.getPosition().longitude;

        MainActivity.gpsHintView.setVisibility(View.GONE);

        SharedPreferences prefs = getSharedPreferences("MyPref",MODE_PRIVATE);
        String storedToken = prefs.getString("token", null);

        // Without a stored token the method ends without a request; the next poll round tries
        // again.
        if(storedToken!=null){
            token = prefs.getString("token","No name defined");
        }else{
            return ;
        }


        RequestQueue requestQueue = SslUtils.requestQueue(MainActivity.this);


        // Form the parameters you want to send
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("Lat",latitude);
            params.put("Lon",longitude);
            params.put("KhedmatType",khedmatType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url ="/request/api/get-mk-newreq";


        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,baseUrl+url, params, new Response.Listener<JSONObject>() {
            // Each request gets a fresh listener, so this count string starts at 0 for every
            // reply.
            public String reqCount="0";

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply with error true clears the count text; if a blink chain is running
                    // it also shows the server message, zeroes the badge, stops the chain and
                    // hides the button. With no chain running the message is not shown.
                    if(response.getString("error").equals("true")){
                        newReqCountView.setText("");
                        if (newReqBlinkRunnable == null)
                            return;
                        Toast.makeText(MainActivity.this, response.getString("messages"), Toast.LENGTH_SHORT).show();
                        ShortcutBadger.applyCount(getApplicationContext(), 0);
                        newReqHandler.removeCallbacks(newReqBlinkRunnable);
                        newReqBlinkRunnable = null;
                        newReqButton.setVisibility(View.GONE);
                        return;
                    }else {
                        newReqError = response.getString("error");
                        newReqMessage = response.getString("messages");
                    }

                } catch (JSONException e) {
                    // A reply without error or messages is handled like an error reply, minus the
                    // toast.
                    newReqCountView.setText("");
                    if (newReqBlinkRunnable == null)
                        return;

                    ShortcutBadger.applyCount(getApplicationContext(), 0);
                    newReqHandler.removeCallbacks(newReqBlinkRunnable);
                    newReqBlinkRunnable = null;
                    newReqButton.setVisibility(View.GONE);
                    return;
                }

                try {
                    // ReqCount is read as a string and parsed for the badge; example: 3 sets the
                    // badge to 3 and the text to 3.
                    reqCount=response.getString("ReqCount");
                    ShortcutBadger.applyCount(getApplicationContext(), Integer.parseInt(reqCount));
                    newReqCountView.setVisibility(View.VISIBLE);
                    newReqCountView.setText(reqCount);
                } catch (JSONException e) {

                    newReqCountView.setText(" ");
                    ShortcutBadger.applyCount(getApplicationContext(), 0);
                    newReqHandler.removeCallbacks(newReqBlinkRunnable);
                    newReqBlinkRunnable = null;
                    newReqButton.setVisibility(View.GONE);
                    return;
                }

                // Any error value other than true reaches here, but only false starts the blink
                // chain; the chain is created once and then reposts itself every 4000 ms, so later
                // replies only update the count text.
                if (newReqError.equals("false")) {
                    if (newReqBlinkRunnable == null) {
                        newReqBlinkRunnable = new Runnable() {
                            @Override
                            public void run() {
                                newReqButton.setVisibility(View.VISIBLE);
                                newReqCountView.setVisibility(View.VISIBLE);
                                AnimateButton_NewReq(newReqButton.getRootView());
                                // blink next runnable state
                                newReqHandler.postDelayed(newReqBlinkRunnable, 4000);
                            }
                        };
                        newReqHandler.post(newReqBlinkRunnable);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure blanks the count; if a chain is running it also
                // stops it, hides the button and removes the badge.
                newReqCountView.setText(" ");
                if (newReqBlinkRunnable == null)
                    return;
                newReqHandler.removeCallbacks(newReqBlinkRunnable);
                newReqBlinkRunnable = null;
                newReqButton.setVisibility(View.GONE);
                ShortcutBadger.removeCount(getApplicationContext());
            }
        });
        // 40000 ms socket timeout in place of Volley's 2500 ms default, keeping the default retry
        // count and backoff multiplier.
        int socketTimeout = 40000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        requestQueue.add(request);

    }

    /**
     * Same count-and-blink cycle for accepted requests, sending only the token. It does not depend
     * on the service switches or the marker, so it runs every poll round while a token is stored;
     * its chain reposts every 5000 ms.
     */
    public void fetchAcceptedRequestCount(){

        SharedPreferences prefs = getSharedPreferences("MyPref",MODE_PRIVATE);
        String storedToken = prefs.getString("token", null);

        if(storedToken!=null){
            token = prefs.getString("token","No name defined");
        }else{
            return ;
        }

        RequestQueue requestQueue = SslUtils.requestQueue(MainActivity.this);


        // Form the parameters you want to send
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
        } catch (JSONException e) {

        }

        String url =baseUrl+ "/request/api/get-mk-acceptedreq";


        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,url, params, new Response.Listener<JSONObject>() {
            public String reqCount="0";
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply lacking error or messages blanks the count and stops a running
                    // chain.
                    acceptedError = response.getString("error");
                    acceptedMessage= response.getString("messages");
                } catch (JSONException e) {
                    acceptedCountView.setText(" ");
                    if (acceptedBlinkRunnable == null)
                        return;
                    acceptedHandler.removeCallbacks(acceptedBlinkRunnable);
                    acceptedBlinkRunnable = null;
                    acceptedReqButton.setVisibility(View.GONE);
                    return;
                }

                try {
                    // The count is written before the error value is checked; an error other than
                    // false then blanks it again below.
                    reqCount=response.getString("ReqCount");
                    acceptedCountView.setVisibility(View.VISIBLE);
                    acceptedCountView.setText(reqCount);
                } catch (JSONException e) {
                    acceptedHandler.removeCallbacks(acceptedBlinkRunnable);
                    acceptedBlinkRunnable = null;
                    acceptedReqButton.setVisibility(View.GONE);
                    acceptedCountView.setText(" ");
                    return;
                }

                // Only error false starts the chain; it reposts every 5000 ms until a later
                // failure path stops it.
                if (acceptedError.equals("false")) {
                    {
                        if (acceptedBlinkRunnable == null) {
                            acceptedBlinkRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    acceptedReqButton.setVisibility(View.VISIBLE);
                                    acceptedCountView.setVisibility(View.VISIBLE);
                                    AnimateButton_AcceptedReq(acceptedReqButton.getRootView());
                                    // blink next runnable state
                                    acceptedHandler.postDelayed(acceptedBlinkRunnable, 5000);
                                }
                            };
                            acceptedHandler.post(acceptedBlinkRunnable);
                        }
                    }
                }

                    else {
                    // Any other error value blanks the count; the server message is shown and the
                    // chain stopped only if one was running.
                    acceptedCountView.setText(" ");
                    if (acceptedBlinkRunnable == null)
                        return;
                    Toast.makeText(MainActivity.this, acceptedMessage, Toast.LENGTH_LONG).show();
                    acceptedHandler.removeCallbacks(acceptedBlinkRunnable);
                    acceptedBlinkRunnable = null;
                    acceptedReqButton.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                acceptedCountView.setText(" ");
                if (acceptedBlinkRunnable == null)
                    return;
                acceptedHandler.removeCallbacks(acceptedBlinkRunnable);
                acceptedBlinkRunnable = null;
                acceptedReqButton.setVisibility(View.GONE);
            }
        });
        int socketTimeout = 40000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        requestQueue.add(request);

    }

    /**
     * Loads moarefCode from the server. The token is taken from preferences when one is stored;
     * otherwise the current static value is sent. This Volley constructor is given a non-null
     * body, so it sends the request as POST.
     */
    public void fetchMoarefCode (){
        SharedPreferences prefs = getSharedPreferences("MyPref",MODE_PRIVATE);
        String storedToken = prefs.getString("token", null);

        if(storedToken!=null){
            token = prefs.getString("token","No name defined");
            Log.i("q","token loaded");
        }


        String urlJsonObj = baseUrl+ "/parastar/api/get-moaref-code";

        Map<String , String> parameters = new HashMap<>();
        parameters.put("token",token);

        RequestQueue requestQueue = SslUtils.requestQueue(MainActivity.this);
        JSONObject jsonObject = new JSONObject(parameters);
        Request<JSONObject> jsonObjectRequest = null;
        jsonObjectRequest = new JsonObjectRequest(urlJsonObj, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject resobj ;
                        JSONObject codeMoarefObj ;
                        // Each pass reads the same result, CodeMoarefArray, your_code_moaref path
                        // and stores the integer as its decimal string, for example 1234 becomes
                        // the text 1234.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                resobj = response.getJSONObject("result");

                                Log.i("1", "result_submit:===> "+resobj );
                                codeMoarefObj = resobj.getJSONObject("CodeMoarefArray");
                                Log.i("1", "codearray: ===>"+codeMoarefObj );
                                moarefCode = String.valueOf(codeMoarefObj.getInt("your_code_moaref"));
                            } catch (JSONException e) {
                                Log.i("", "onResponse: "+e);
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; moarefCode keeps its previous value.
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                });
        // 40000 ms timeout and one retry, whose timeout doubles to 80000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);

    }


    /**
     * Sends the stored FCM token MadadkarFCM to the server once. It goes on only when that token
     * is stored, the sent key holds a value other than sent, and a session token is stored; every
     * other case returns without a request.
     */
    public void registerFcmToken(){
    SharedPreferences prefs = getSharedPreferences("MyPref",MODE_PRIVATE);
    fcmToken = prefs.getString("MadadkarFCM", null);
    if(fcmToken==null)
        return;
    String sentState = prefs.getString("sent", null);
    if(sentState==null)
        return;

        if(sentState.equals("sent"))
        return;

    String storedToken = prefs.getString("token", null);

    if(storedToken!=null){
        token = prefs.getString("token","No name defined");
        Log.i("q","token loaded");
    }else{
        return ;
    }

    RequestQueue requestQueue = SslUtils.requestQueue(MainActivity.this);

    JSONObject params = new JSONObject();
    try {
        params.put("token", token);
        params.put("MadadkarFCM", fcmToken);
    } catch (JSONException e) {
        e.printStackTrace();
    }

    JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, baseUrl+"/message/api/register-madadkar-fcm",params, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            for (int i = 0; i < response.length(); i++) {
                try {
                    Log.i("","onResponse: "+response);
                    // Only a reply echoing the same token marks registration done: the token and
                    // the sent marker are committed synchronously, so later launches stop at the
                    // sent check.
                    if(response.getString("MadadkarFCM").equals(fcmToken)){
                        SharedPreferences prefs = getSharedPreferences("MyPref",MODE_PRIVATE);
                        prefs.edit().putString("MadadkarFCM",fcmToken).commit();
                        prefs.edit().putString("sent","sent").commit();
                        return;
                    }
                } catch (JSONException e) {
                    Log.i("","onResponse: "+e);
                    e.printStackTrace();
                }
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("", "onErrorResponse: " + error);

        }
    });
        // Same 40000 ms timeout and default retry settings as the count requests.
        int socketTimeout = 40000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
    requestQueue.add(jsonObjectRequest);

}



    /**
     * Reports the marker position and current khedmatType to the location endpoint and refreshes
     * the shown address. With no marker it only sets the GPS hint, visible when some service is
     * on, and sends nothing. The reply body is ignored and failures are logged.
     */
    public void sendLocation (){

    // khedmatType is recomputed here too, so a caller that just flipped a switch reports the new
    // value; example: both on gives 3.
    if(homeServicesOn==1 && consultationOn==1){
        khedmatType=3;
    }else if(homeServicesOn==1){
        khedmatType=1;
    }else if(consultationOn==1){
        khedmatType=2;
    }else{
        khedmatType=0;
    }

        RequestQueue requestQueue = SslUtils.requestQueue(MainActivity.this);

        JSONObject params = new JSONObject();
        try {

            if(marker==null){
                if(khedmatType==0){
                    MainActivity.gpsHintView.setVisibility(View.GONE);
                }else{
                    MainActivity.gpsHintView.setVisibility(View.VISIBLE);
                }
                return;
            }
            latitude=marker.getPosition().latitude;
            longitude=marker.getPosition().longitude;

            MainActivity.gpsHintView.setVisibility(View.GONE);

            // Geocodes before the request is queued, so a slow lookup delays the report.
            updateAddress(latitude, longitude);

            params.put("token", token);
            // Lat and Lon come straight from the marker and equal the latitude and longitude just
            // copied.
            params.put("Lat", marker.getPosition().latitude);
            params.put("Lon",marker.getPosition().longitude);
            params.put("KhedmatType",khedmatType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, baseUrl+"/parastar/api/madadkar-set-location",params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "onErrorResponse: " + error);

            }
        });
        int socketTimeout = 40000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);

    }
}
