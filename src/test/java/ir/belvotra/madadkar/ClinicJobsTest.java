package ir.belvotra.madadkar;

import static ir.belvotra.madadkar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The clinic jobs: the clinic list, a clinic's week schedule and map, and its secretaries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ClinicJobsTest {

    @Before
    public void setUp() {
        BackendStub.start();
        TestSupport.storeLogin("tok-1001");
        shadowOf((Application) TestSupport.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static drListClinic openList() {
        drListClinic list = TestSupport.open(drListClinic.class, new Intent(TestSupport.context(), drListClinic.class));
        RecyclerView rows = list.findViewById(R.id.recyceler_dr_listclinic);
        // The rows arrive asynchronously; waitUntil polls until both clinics of 1001 are laid out.
        waitUntil("the clinics", () -> rows.getChildCount() == 2);
        return list;
    }

    /** Opens the list, taps the button of a clinic row and opens the screen it starts. */
    private static <T extends android.app.Activity> T openFromRow(int row, int button, Class<T> screen) {
        RecyclerView rows = openList().findViewById(R.id.recyceler_dr_listclinic);
        rows.getChildAt(row).findViewById(button).performClick();
        // waitForStarted returns the intent that the click started, and open builds that screen
        // from it.
        return TestSupport.open(screen, TestSupport.waitForStarted(screen));
    }

    private static drManageClinic openClinic(int row) {
        drManageClinic clinic = openFromRow(row, R.id.modiriat_clinic, drManageClinic.class);
        // week[0][0] holds that day name before the schedule arrives, so a change in it is taken
        // as the load having finished.
        waitUntil("the week", () -> !clinic.week[0][0].equals("شنبه"));
        return clinic;
    }

    /** The table cell of a day (0..6) and slot (0..8), or of the date column (slot -1). */
    private static View cell(drManageClinic clinic, int day, int slot) {
        // The first ten children come before day 0, and each day is a row of ten cells: the date
        // column plus nine slots. For example, day 1, slot 1 gives (1+1)*10+1+1 = 22, and day 0,
        // slot -1 gives 10.
        return ((TableFixHeaders) clinic.findViewById(R.id.table)).getChildAt((day + 1) * 10 + slot + 1);
    }

    private static int colour(View cell) {
        // Backgrounds are compared by the resource id they were created from, so the expected
        // colours are R.drawable ids.
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsTheClinicsAndOpensTheirScreens() {
        drListClinic list = openList();
        assertEquals("دکتر 1001", TestSupport.text(list, R.id.header_text_line2));
        RecyclerView rows = list.findViewById(R.id.recyceler_dr_listclinic);
        // A row's texts, in order, are its manage button and its secretary button.
        assertEquals("[مدیریت کلینیک سلامت, مدیریت منشی کلینیک سلامت]", TestSupport.texts(rows.getChildAt(0)).toString());
        assertEquals("[مدیریت کلینیک مهر, مدیریت منشی کلینیک مهر]", TestSupport.texts(rows.getChildAt(1)).toString());
        assertNotNull(((ImageView) rows.getChildAt(1).findViewById(R.id.ivClinicIcon)).getDrawable());
        ImageView picture = list.findViewById(R.id.header_logo_dr_listclinic);
        waitUntil("the profile picture", () -> picture.getDrawable() instanceof BitmapDrawable);

        rows.getChildAt(1).findViewById(R.id.modiriat_clinic).performClick();
        Intent manage = TestSupport.waitForStarted(drManageClinic.class);
        String extras = "";
        // The six extras are joined with a space after each one; a missing extra would appear as
        // "null".
        for (String key : new String[]{"drId", "ClinicSeq", "ClinicName", "drPrefix", "Name", "Family"}) extras += manage.getStringExtra(key) + " ";
        assertEquals("1001 302 کلینیک مهر دکتر سارا محمدی ", extras);
        rows.getChildAt(0).findViewById(R.id.modiriat_monshi).performClick();
        Intent monshi = TestSupport.waitForStarted(drAddMonshi.class);
        assertEquals("301 کلینیک سلامت", monshi.getStringExtra("ClinicSeq") + " " + monshi.getStringExtra("ClinicName"));
    }

    @Test
    public void editsTheWeekAndThePlaceAndSaves() {
        drManageClinic clinic = openClinic(0);
        assertEquals("دکتر سارا محمدی", TestSupport.text(clinic, R.id.header_text_line1));
        assertEquals("کلینیک سلامت", TestSupport.text(clinic, R.id.header_text_line2));
        assertTrue(TestSupport.text(clinic, R.id.board).startsWith("دکتر سارا محمدی"));
        assertTrue(TestSupport.text(clinic, R.id.tabright_top_address).startsWith("تهران، میدان ونک"));
        // The marker appears only after the map is ready, so the test waits for it at the clinic's
        // stored latitude.
        waitUntil("the clinic's marker", () -> clinic.marker != null && clinic.marker.getPosition().latitude == 35.757);

        clinic.findViewById(R.id.tabright_buttonLeft).performClick();
        assertEquals(View.VISIBLE, clinic.findViewById(R.id.cardViewLeft).getVisibility());
        assertEquals(View.GONE, clinic.findViewById(R.id.cardViewRight).getVisibility());
        assertEquals(clinic.weekTarikh[0][2], TestSupport.texts(cell(clinic, 0, -1)).get(0));
        // Before any edits, day 0 slot 1 is green, day 1 slot 1 is red and day 0 slot 0 is gray.
        assertEquals(R.drawable.bg_table_color_green, colour(cell(clinic, 0, 1)));
        assertEquals(R.drawable.bg_table_color_red, colour(cell(clinic, 1, 1)));
        assertEquals(R.drawable.bg_table_color_gray, colour(cell(clinic, 0, 0)));

        // A green cell turns gray and a gray cell turns green; the red cell asks first, and after
        // the positive button it also turns gray, as the assertions below show.
        cell(clinic, 0, 1).performClick();
        cell(clinic, 0, 0).performClick();
        cell(clinic, 1, 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // advance(0) runs the UI work that the clicks posted before the colours are read.
        TestSupport.advance(0);
        assertEquals(R.drawable.bg_table_color_gray, colour(cell(clinic, 0, 1)));
        assertEquals(R.drawable.bg_table_color_green, colour(cell(clinic, 0, 0)));
        assertEquals(R.drawable.bg_table_color_gray, colour(cell(clinic, 1, 1)));

        clinic.findViewById(R.id.tableft_buttonRight).performClick();
        TestSupport.advance(100);
        View map = clinic.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // A down and an up event at 0,0 tap the map, which moves the marker away from the stored
        // latitude.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        LatLng place = clinic.marker.getPosition();
        assertNotEquals(35.757, place.latitude, 0.0001);
        clinic.findViewById(R.id.btn_save).performClick();
        // Saving starts the message screen with the saved text and finishes the clinic screen.
        assertEquals("برنامه کلینیک ذخیره شد.", TestSupport.waitForStarted(message.class).getStringExtra("top_message"));
        assertTrue(clinic.isFinishing());

        drManageClinic again = openClinic(0);
        waitUntil("the saved marker", () -> again.marker != null && again.marker.getPosition().latitude != 35.757);
        assertEquals(place.latitude, again.marker.getPosition().latitude, 0.0001);
        // Column 0 of week is the date and slot s is at column s+1, so the edits read back as 0
        // (day 0 slot 1 freed), 1 (day 0 slot 0 opened) and 0 (day 1 slot 1 released).
        assertEquals("0 1 0", again.week[0][2] + " " + again.week[0][1] + " " + again.week[1][2]);
    }

    @Test
    public void addsAndRemovesSecretaries() {
        Object earlierVisit = drAddMonshi.monshiAdapter; // the screen shows it until this visit's list arrives
        drAddMonshi monshi = openFromRow(0, R.id.modiriat_monshi, drAddMonshi.class);
        assertEquals("مدیریت منشی کلینیک سلامت", TestSupport.text(monshi, R.id.header_text_line1));
        RecyclerView rows = monshi.findViewById(R.id.recyceler_dr_add_monshi);
        // Each poll advances the looper by 20 ms and waits for an adapter that differs from the
        // earlier visit's, holding two rows.
        waitUntil("the secretaries", () -> {
            TestSupport.advance(20);
            return rows.getAdapter() != earlierVisit && rows.getChildCount() == 2;
        });
        assertEquals("[نام: , نرگس امیری, موبایل: , 09191234567, حذف]", TestSupport.texts(rows.getChildAt(0)).toString());
        // A number that has not yet registered is shown with a note on a second line.
        assertEquals("09150000009\n هنوز عضو نشده است", TestSupport.texts(rows.getChildAt(1)).get(3));

        EditText name = monshi.findViewById(R.id.et_namefamily);
        // The name field stays hidden until summoner is tapped and is hidden again after the save.
        assertEquals(View.GONE, name.getVisibility());
        monshi.findViewById(R.id.summoner).performClick();
        name.setText("مینا کریمی");
        ((EditText) monshi.findViewById(R.id.et_mobile)).setText("09121112233");
        monshi.findViewById(R.id.btn_save).performClick();
        assertEquals(View.GONE, name.getVisibility());
        waitUntil("the new secretary", () -> { // the list is laid out on the next frame
            TestSupport.advance(20);
            return rows.getChildCount() == 3;
        });
        assertEquals("مینا کریمی", TestSupport.texts(rows.getChildAt(2)).get(1));

        // Removing the first secretary, after confirming, moves the second one up to row 0.
        rows.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the list without her", () -> { // the list is laid out on the next frame
            TestSupport.advance(20);
            return rows.getChildCount() == 2;
        });
        assertEquals("رضا قاسمی", TestSupport.texts(rows.getChildAt(0)).get(1));
    }

    @Test
    public void listClosesOnNoClinicsAndOnAnError() {
        TestSupport.storeLogin("tok-1003");
        drListClinic list = TestSupport.open(drListClinic.class, new Intent(TestSupport.context(), drListClinic.class));
        assertTrue(TestSupport.waitForStarted(message.class).getStringExtra("top_message").startsWith("برای گروه خدماتی شما کلینیکی"));
        assertTrue(list.isFinishing());
        TestSupport.storeLogin("tok-none");
        list = TestSupport.open(drListClinic.class, new Intent(TestSupport.context(), drListClinic.class));
        assertEquals("کاربر شناخته نشد، دوباره وارد شوید.", TestSupport.waitForStarted(message.class).getStringExtra("top_message"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void readsProgramAndReservationsAndAsksBeforeFreeingAReservedSlot() {
        drManageClinic clinic = openClinic(0);
        assertEquals(clinic.weekTarikh[1][2], clinic.week[1][0]);
        // For day 1 slot 1, the slot is in the program (1) and reserved (1), so week holds -1, the
        // value that shows as red.
        assertEquals("1 1 -1", clinic.weekPrg[1][2] + " " + clinic.weekReserved[1][2] + " " + clinic.week[1][2]);
        assertEquals("-1 1", clinic.week[3][6] + " " + clinic.week[3][7]);
        // cell(3, 5) shows week[3][6], so its text is the -1 from the line above.
        assertEquals("[-1]", TestSupport.texts(cell(clinic, 3, 5)).toString());

        View reserved = cell(clinic, 1, 1);
        // The first tap asks through a dialog: the negative button keeps the slot red, and the
        // positive one frees it to "0". A third tap then sets it back to -1 and red, with no
        // dialog button pressed in between.
        reserved.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("برای روز " + clinic.week[1][0] + " ساعت ۸ تا ۱۰ مددجو نوبت"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.advance(0);
        assertEquals(R.drawable.bg_table_color_red, colour(reserved));
        reserved.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.advance(0);
        assertEquals("0", clinic.week[1][2]);
        reserved.performClick();
        assertEquals(R.drawable.bg_table_color_red, colour(reserved));
        assertEquals("-1", clinic.week[1][2]);
    }

    @Test
    public void placesTheDeviceFixKeepsTheScreenOnASaveErrorAndClosesOnALoadError() {
        // The last known fix is set before opening clinic 1, and the marker takes its longitude of
        // 51.4.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        shadowOf((LocationManager) TestSupport.context().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        drManageClinic clinic = openClinic(1);
        waitUntil("the device's fix", () -> clinic.marker != null);
        assertEquals(51.4, clinic.marker.getPosition().longitude, 0.0001);
        assertEquals("", TestSupport.text(clinic, R.id.board));
        // Saving with an empty board text shows a message and keeps the screen open.
        clinic.findViewById(R.id.btn_save).performClick();
        assertEquals("متن تابلوی کلینیک را وارد کنید.", TestSupport.waitForStarted(message.class).getStringExtra("top_message"));
        assertFalse(clinic.isFinishing());

        // ClinicSeq 399 is not among 1001's clinics, so the screen shows a message and finishes.
        Intent other = new Intent(TestSupport.context(), drManageClinic.class).putExtra("drId", "1001").putExtra("ClinicSeq", "399");
        drManageClinic missing = TestSupport.open(drManageClinic.class, other);
        assertEquals("این کلینیک در گروه خدماتی شما نیست.", TestSupport.waitForStarted(message.class).getStringExtra("top_message"));
        assertTrue(missing.isFinishing());
    }

    @Test
    public void aRefusedSecretaryOpensTheMessage() {
        drAddMonshi monshi = openFromRow(0, R.id.modiriat_monshi, drAddMonshi.class);
        RecyclerView rows = monshi.findViewById(R.id.recyceler_dr_add_monshi);
        waitUntil("the secretaries", () -> rows.getChildCount() == 2);
        monshi.findViewById(R.id.summoner).performClick();
        ((EditText) monshi.findViewById(R.id.et_mobile)).setText("09191234567");
        monshi.findViewById(R.id.btn_save).performClick();
        assertEquals("این منشی قبلا ثبت شده است.", TestSupport.waitForStarted(message.class).getStringExtra("top_message"));
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void aSaveAndADeleteAnsweredTogetherShowTheListOnce() {
        Object earlierVisit = drAddMonshi.monshiAdapter;
        drAddMonshi monshi = openFromRow(0, R.id.modiriat_monshi, drAddMonshi.class);
        RecyclerView rows = monshi.findViewById(R.id.recyceler_dr_add_monshi);
        waitUntil("the secretaries", () -> {
            TestSupport.advance(20);
            return rows.getAdapter() != earlierVisit && rows.getChildCount() == 2;
        });
        rows.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete is confirmed and a save is started before its reply arrives; the wait ends
        // only when both replies are shown.
        monshi.findViewById(R.id.summoner).performClick(); // and saves before the delete is answered
        ((EditText) monshi.findViewById(R.id.et_namefamily)).setText("مینا کریمی");
        ((EditText) monshi.findViewById(R.id.et_mobile)).setText("09121112233");
        monshi.findViewById(R.id.btn_save).performClick();
        waitUntil("both answers", () -> {
            TestSupport.advance(20);
            String shown = TestSupport.texts(rows).toString();
            return shown.contains("مینا کریمی") && !shown.contains("نرگس امیری");
        });
        // Two rows remain after both replies (2 - 1 + 1): one secretary removed and one added.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void showsTheConnectionMessageWhenTheServerIsDown() {
        Object earlierVisit = drAddMonshi.monshiAdapter;
        drAddMonshi monshi = openFromRow(0, R.id.modiriat_monshi, drAddMonshi.class);
        RecyclerView rows = monshi.findViewById(R.id.recyceler_dr_add_monshi);
        waitUntil("the secretaries", () -> rows.getAdapter() != earlierVisit);
        // The server is stopped only after the list has loaded, so the save is the first request
        // that finds no server; the secretary screen stays open, while the list screen closes.
        BackendStub.stop();
        monshi.findViewById(R.id.summoner).performClick();
        ((EditText) monshi.findViewById(R.id.et_mobile)).setText("09121112233");
        monshi.findViewById(R.id.btn_save).performClick();
        assertEquals("اتصال با سرور برقرار نیست.", TestSupport.waitForStarted(message.class).getStringExtra("top_message"));
        assertFalse(monshi.isFinishing());

        drListClinic list = TestSupport.open(drListClinic.class, new Intent(TestSupport.context(), drListClinic.class));
        assertEquals("اتصال با سرور برقرار نیست.", TestSupport.waitForStarted(message.class).getStringExtra("top_message"));
        assertTrue(list.isFinishing());
    }
}
