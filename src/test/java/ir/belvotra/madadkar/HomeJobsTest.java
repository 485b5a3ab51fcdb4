package ir.belvotra.madadkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home screen and exit, for helper 1001 with a GPS fix in Tehran near requests 501 and 502. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeJobsTest.OneAddress.class)
public class HomeJobsTest {

    /** The app makes a new Geocoder per lookup, so the address comes from this shadow (none while line is null). */
    @Implements(Geocoder.class)
    public static class OneAddress {
        static String line;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // The Address is built even when line is null, but only a non-null line returns it.
            Address a = new Address(Locale.ROOT);
            a.setAddressLine(0, line);
            return line == null ? Collections.emptyList() : Collections.singletonList(a);
        }
    }

    private LocationManager gps;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        BackendStub.start();
        TestSupport.storeLogin("tok-1001");
        // These statics outlive an activity within the same JVM; resetting them keeps a marker or
        // version left by an earlier test from satisfying a wait.
        MainActivity.marker = null;
        MainActivity.serverVersion = 0;
        OneAddress.line = "تهران، خیابان آزادی";
        prefs = TestSupport.context().getSharedPreferences("MyPref", 0);
        shadowOf((android.app.Application) TestSupport.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        // The starting fix is at 35.7, 51.4; tests that need no fix replace it with null.
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.7, 51.4));
        // A launcher that takes ShortcutBadger's broadcast, so the badge count can be read from it.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        launcher.activityInfo.name = "launcher.Badge";
        // Only this launcher resolves the badge intent, so every badge update shows up among the
        // application's broadcast intents.
        shadowOf(TestSupport.context().getPackageManager()).addResolveInfoForIntent(new Intent("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"), launcher);
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The fix is stamped with the current elapsed-realtime clock rather than left at zero.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private void newFix(double lat, double lon) {
        shadowOf(gps).simulateLocation(fix(lat, lon));
        // advance runs the location callbacks that the simulated update posted.
        TestSupport.advance(100);
    }

    private static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.advance(100);
        return home;
    }

    private static CameraPosition camera(MainActivity home) {
        // Reads the private field map and then that object's camera field, so it relies on both
        // field names.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(home, "map"), "camera");
    }

    /** Taps the view with this text or description. */
    private static void tap(MainActivity home, String label) {
        TestSupport.clickText(home, label);
        TestSupport.advance(100);
    }

    /** Top messages of the message screens started since the last call. */
    private static List<String> messages() {
        List<String> out = new ArrayList<>();
        // Drains every intent started so far and keeps only the top_message extras; started
        // screens without that extra are taken off the queue too.
        for (Intent i; (i = TestSupport.nextStarted()) != null; ) if (i.hasExtra("top_message")) out.add(i.getStringExtra("top_message"));
        return out;
    }

    /** Whether the backend's distance to 1001's first accepted row, from the location it stored for 1001, is in range. */
    private static boolean storedWithin(double fromKm, double toKm) {
        try {
            // The token is posted as JSON over HTTPS with the app's SSL socket factory; the
            // distance of the first accepted request in the reply is then read.
            HttpsURLConnection c = (HttpsURLConnection) new URL(MainActivity.baseUrl + "/request/api/get-mk-acceptedreq").openConnection();
            c.setSSLSocketFactory(SslUtils.createSslSocketFactory(TestSupport.context()));
            c.setDoOutput(true);
            c.getOutputStream().write("{\"token\":\"tok-1001\"}".getBytes());
            double d = new JSONObject(new String(c.getInputStream().readAllBytes())).getJSONArray("requests").getJSONObject(0).getDouble("distance");
            // The bounds are strict: 0 to 30 km at the starting fix, and 700 to 1000 km after the
            // move to 36.3, 59.6.
            return d > fromKm && d < toKm;
        } catch (Exception e) {
            // Any failure is rethrown unchecked, because the method returns a plain boolean.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void mapShowsMyLocationAndPostsIt() {
        MainActivity home = home();
        TestSupport.waitUntil("the marker", () -> MainActivity.marker != null);
        assertEquals("موقعیت شما", MainActivity.marker.getTitle());
        assertEquals(35.7, MainActivity.marker.getPosition().latitude, 1e-9);
        assertEquals(51.4, camera(home).target.longitude, 1e-9);
        assertEquals(15f, camera(home).zoom, 0f);
        assertEquals("تهران، خیابان آزادی", TestSupport.text(home, R.id.tv_adress));
        assertEquals("تهران، خیابان آزادی", prefs.getString("yourAddress", null));
        TestSupport.waitUntil("the location on the backend", () -> storedWithin(0, 30));

        // The address line changes before the new fix, so the lookup made for that fix returns the
        // second line.
        OneAddress.line = "مشهد، بلوار وکیل آباد";
        TestSupport.advance(10000);
        newFix(36.3, 59.6);
        assertEquals(36.3, MainActivity.marker.getPosition().latitude, 1e-9);
        assertEquals(59.6, camera(home).target.longitude, 1e-9);
        assertEquals("مشهد، بلوار وکیل آباد", TestSupport.text(home, R.id.tv_adress));
        TestSupport.waitUntil("the new location on the backend", () -> storedWithin(700, 1000));

        // The my-location button recenters the camera with bearing 90 and tilt 30 and starts no
        // message screen.
        tap(home, "موقعیت من");
        assertEquals(36.3, camera(home).target.latitude, 1e-9);
        assertEquals(90f, camera(home).bearing, 0f);
        assertEquals(30f, camera(home).tilt, 0f);
        assertEquals(0, messages().size());

        // Switching GPS off shows a toast and starts one message screen; after 3 s, tapping my
        // location starts a screen with the GPS message, which is the only one since the previous
        // drain.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TestSupport.advance(100);
        assertEquals("لطفا gps خود را روشن کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(1, messages().size());
        TestSupport.advance(3000);
        tap(home, "موقعیت من");
        assertEquals(Collections.singletonList("ابتدا GPS دستگاه خود را روشن کنید"), messages());
    }

    @Test
    public void withoutAFixTheMapWaitsAndServicesAskForGps() {
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity home = home();
        assertNull(MainActivity.marker);
        // Without any fix, the marker stays null and the camera stays at its starting target with
        // zoom 14.
        assertEquals(36.291395, camera(home).target.latitude, 1e-9);
        assertEquals(14f, camera(home).zoom, 0f);
        assertEquals(View.GONE, home.findViewById(R.id.turnon_gps).getVisibility());

        tap(home, "خدمات در منزل");
        assertTrue(messages().get(0).startsWith("جهت فعال شدن خدمات در منزل، ابتدا GPS"));
        tap(home, "آموزش و مشاوره");
        assertTrue(messages().get(0).startsWith("جهت فعال شدن مشاوره و آموزش، ابتدا GPS"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.turnon_gps).getVisibility());
        TestSupport.advance(10000);
        // Even after a 10 s advance, countNew stays empty while there is no fix.
        assertEquals("", TestSupport.text(home, R.id.countNew));

        // With a null line the Geocoder returns no address, so the dashes are shown and no
        // yourAddress is stored.
        OneAddress.line = null;
        newFix(35.7, 51.4);
        assertEquals(35.7, MainActivity.marker.getPosition().latitude, 1e-9);
        assertEquals(View.GONE, home.findViewById(R.id.turnon_gps).getVisibility());
        assertEquals("---------------", TestSupport.text(home, R.id.tv_adress));
        assertNull(prefs.getString("yourAddress", null));
    }

    @Test
    public void servicesSwitchOnAndOffAndSurviveARestart() {
        MainActivity home = home();
        TestSupport.waitUntil("the marker", () -> MainActivity.marker != null);
        View homeCare = home.findViewById(R.id.home_header_btn_khadamat);
        // Alpha 0.4 marks a service as off, and 1 marks it as on.
        assertEquals(0.4f, homeCare.getAlpha(), 1e-6);
        tap(home, "خدمات در منزل");
        assertEquals("yes", prefs.getString("isChecked_homeServices", null));
        assertEquals(1f, homeCare.getAlpha(), 0f);
        assertTrue(TestSupport.texts(home.getWindow().getDecorView()).contains("سرویس خدمات در منزل فعال شد ، به محض درخواست مددجو به شما اطلاع داده خواهد شد"));
        // khedmatType goes 1, 3, 2 and then 0 across the taps, which fits home care counted as 1
        // and counselling as 2, added together.
        assertEquals(1, MainActivity.khedmatType);
        tap(home, "آموزش و مشاوره");
        assertEquals(3, MainActivity.khedmatType);
        TestSupport.advance(4000);
        tap(home, "خدمات در منزل");
        assertEquals("no", prefs.getString("isChecked_homeServices", null));
        assertEquals(0.4f, homeCare.getAlpha(), 1e-6);
        assertTrue(TestSupport.texts(home.getWindow().getDecorView()).contains("سرویس خدمات در منزل غیرفعال شد"));
        assertEquals(2, MainActivity.khedmatType);
        assertEquals(0, messages().size());

        // A new activity reads the saved choices: home care off, counselling on.
        MainActivity again = home();
        assertEquals(0.4f, again.findViewById(R.id.home_header_btn_khadamat).getAlpha(), 1e-6);
        assertEquals(1f, again.findViewById(R.id.home_header_btn_moshavere).getAlpha(), 0f);
        tap(again, "آموزش و مشاوره");
        assertEquals("no", prefs.getString("isChecked_moshavere", null));
        assertEquals(0, MainActivity.khedmatType);
    }

    @Test
    public void countsShowOnTheButtonsBadgeAndBlink() {
        MainActivity home = home();
        View newButton = home.findViewById(R.id.btn_newreq), acceptedButton = home.findViewById(R.id.btn_accepted_req);
        // The accepted count comes from the backend without any service on; the new-request button
        // stays hidden until a service is switched on.
        TestSupport.waitUntil("the accepted count", () -> TestSupport.text(home, R.id.countAccepted).equals("5"));
        TestSupport.advance(100);
        assertEquals(View.VISIBLE, acceptedButton.getVisibility());
        assertEquals(View.GONE, newButton.getVisibility());
        tap(home, "خدمات در منزل");
        // The 10 s advance lets the next count request run with home care on.
        TestSupport.advance(10000);
        TestSupport.waitUntil("the new-request count", () -> TestSupport.text(home, R.id.countNew).equals("2"));
        TestSupport.advance(100);
        assertEquals(View.VISIBLE, newButton.getVisibility());
        assertEquals(2, lastBadge());
        int bounces = shadowOf(newButton).getAnimations().size();
        // The button's first animation is a bounce with DampedCosineInterpolator; more animations
        // after another 4 s show that the blinking repeats.
        assertTrue(shadowOf(newButton).getAnimations().get(0).getInterpolator() instanceof DampedCosineInterpolator);
        TestSupport.advance(4000);
        assertTrue(shadowOf(newButton).getAnimations().size() > bounces);
        assertTrue(shadowOf(acceptedButton).getAnimations().size() > 1);

        tap(home, "آموزش و مشاوره");
        TestSupport.advance(10000);
        TestSupport.waitUntil("both services' count", () -> TestSupport.text(home, R.id.countNew).equals("4"));

        // Each button or tap opens its own screen; the accepted list is told which list to show
        // through whichMethod.
        newButton.performClick();
        TestSupport.waitForStarted(NewReq_List.class);
        acceptedButton.performClick();
        assertEquals("Accepted", TestSupport.waitForStarted(AcceptedReq_List.class).getStringExtra("whichMethod"));
        tap(home, "کلینیک");
        TestSupport.waitForStarted(drListClinic.class);
        tap(home, "منو");
        TestSupport.waitForStarted(menu.class);
    }

    private static int lastBadge() {
        // Starts at -1 and takes each broadcast's badge_count in order, keeping the last value
        // when an intent lacks the extra, so -1 means no badge was sent.
        int count = -1;
        for (Intent b : shadowOf((android.app.Application) TestSupport.context()).getBroadcastIntents()) count = b.getIntExtra("badge_count", count);
        return count;
    }

    @Test
    public void anErrorReplyOrNoServiceClearsTheCount() {
        // Home care is switched on in the prefs before the activity starts, so the first count
        // already includes it.
        prefs.edit().putString("isChecked_homeServices", "yes").commit();
        MainActivity home = home();
        View newButton = home.findViewById(R.id.btn_newreq);
        TestSupport.waitUntil("the count", () -> TestSupport.text(home, R.id.countNew).equals("2"));
        TestSupport.advance(100);
        assertEquals(View.VISIBLE, newButton.getVisibility());
        assertEquals(2, lastBadge());

        // At this far fix the backend replies with an error: the button hides, the count empties,
        // the badge goes to 0 and a toast is shown.
        newFix(29.6, 52.5);
        TestSupport.advance(10000);
        TestSupport.waitUntil("the error reply", () -> newButton.getVisibility() == View.GONE);
        assertEquals("", TestSupport.text(home, R.id.countNew));
        assertEquals(0, lastBadge());
        assertEquals("درخواست جدیدی در نزدیکی شما وجود ندارد.", ShadowToast.getTextOfLatestToast());

        newFix(35.7, 51.4);
        TestSupport.advance(10000);
        TestSupport.waitUntil("the count again", () -> newButton.getVisibility() == View.VISIBLE && lastBadge() == 2);
        // Switching home care off clears the count and sets the badge to 0.
        tap(home, "خدمات در منزل");
        TestSupport.advance(10000);
        assertEquals(View.GONE, newButton.getVisibility());
        assertEquals("", TestSupport.text(home, R.id.countNew));
        assertEquals(0, lastBadge());
    }

    @Test
    public void aNewerVersionOnTheServerAsksToUpdate() {
        home();
        // With the installed version not older than the server's, no update dialog appears.
        TestSupport.waitUntil("the server's version", () -> MainActivity.serverVersion == 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The backend answers version 1; an installed versionCode 0 is older.
        shadowOf(TestSupport.context().getPackageManager()).getInternalMutablePackageInfo(TestSupport.context().getPackageName()).versionCode = 0;
        // Both buttons are tried on a fresh dialog; the positive one starts a view of the APK
        // address and the negative one starts nothing, and in both cases the dialog closes and
        // home stays open.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            ShadowAlertDialog.reset();
            MainActivity home = home();
            TestSupport.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("نسخه جدیدی از برنامه در دسترس است لطفا دانلود و نصب نمایید", shadowOf(dialog).getMessage().toString());
            assertFalse(shadowOf(dialog).isCancelable());
            while (TestSupport.nextStarted() != null) ;
            dialog.getButton(button).performClick();
            TestSupport.advance(100);
            assertFalse(dialog.isShowing());
            assertFalse(home.isFinishing());
            Intent download = TestSupport.nextStarted();
            if (button == AlertDialog.BUTTON_NEGATIVE) assertNull(download);
            else assertEquals("https://localhost:18443/APK/ApexMadadkar.apk", download.getDataString());
        }
    }

    @Test
    public void startSendsThePushTokenAndFetchesTheReferralCodeOnlyWhenLoggedIn() {
        // The token is removed while an FCM token is stored as not sent; without a login, no
        // referral code is fetched, sent stays NotSent and no accepted count is shown.
        prefs.edit().remove("token").putString("MadadkarFCM", "fcm-abc").putString("sent", "NotSent").commit();
        // The static token is cleared as well, since removing the pref leaves it set.
        MainActivity.token = null;
        MainActivity home = home();
        TestSupport.advance(10000);
        TestSupport.waitUntil("the version reply", () -> MainActivity.serverVersion == 1);
        assertNull(home.moarefCode);
        assertEquals("NotSent", prefs.getString("sent", null));
        assertEquals("", TestSupport.text(home, R.id.countAccepted));

        TestSupport.storeLogin("tok-1001");
        // After the login is stored, a new activity fetches the referral code 1001 and marks the
        // FCM token as sent.
        MainActivity loggedIn = home();
        TestSupport.waitUntil("the referral code", () -> "1001".equals(loggedIn.moarefCode));
        TestSupport.waitUntil("the token sent", () -> "sent".equals(prefs.getString("sent", null)));
        assertEquals("fcm-abc", prefs.getString("MadadkarFCM", null));
    }

    @Test
    public void backOpensExitWhereNoStays() {
        MainActivity home = home();
        home.onBackPressed();
        exit screen = TestSupport.open(exit.class, TestSupport.waitForStarted(exit.class));
        // "yes" runs finishAffinity and System.exit(0), which would end this JVM: only its wiring is checked.
        assertTrue(screen.findViewById(R.id.btn_yes).hasOnClickListeners());
        // The no button finishes only the exit screen; home stays open.
        screen.findViewById(R.id.btn_no).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aClosedHomeScreenNoLongerPollsOrFollowsTheGps() {
        // The controller is kept so the test can drive the lifecycle down to destroy.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitUntil("the accepted count", () -> TestSupport.text(home.get(), R.id.countAccepted).equals("5"));
        home.pause().stop().destroy();
        // Clearing the broadcasts makes -1 mean that no badge was sent after destroy.
        shadowOf((android.app.Application) TestSupport.context()).clearBroadcastIntents();
        newFix(36.3, 59.6);
        TestSupport.advance(20000);
        // After a new fix and 20 s, the marker keeps its old latitude and no badge is broadcast.
        assertEquals(35.7, MainActivity.marker.getPosition().latitude, 1e-9);
        assertEquals(-1, lastBadge());
    }
}
