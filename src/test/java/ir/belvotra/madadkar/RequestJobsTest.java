/*
 * Robolectric tests for the request screens: the new-requests list reached from the home map, the
 * accepted, done and history lists, ChangeStatus walking a request through its statuses, choosing
 * and dropping a taxi in SamandSefid, and NewReq_Details with its map and accept dialog. The
 * static helpers chain screens as a user would. home() opens MainActivity with a location fix and
 * waits for its marker, list helpers wait for an adapter and lay rows out by moving the clock, and
 * changeStatus waits for the details to load. Robolectric's started-activity queue is read with
 * nextStarted, so drain empties it before a step that must start nothing.
 */
package ir.belvotra.madadkar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest {

    @Before
    public void setUp() {
        BackendStub.start();
        TestSupport.storeLogin("tok-1001");
        // The marker is static, so it is cleared each time and home() waits for the one the new
        // screen makes, not one left from an earlier test.
        MainActivity.marker = null;
    }

    /** Opens the home screen with a GPS fix near Tehran and both services on; waits for its marker. */
    static MainActivity home() {
        // Both service switches are stored as "yes" before the screen is built.
        TestSupport.context().getSharedPreferences("MyPref", 0).edit()
                .putString("isChecked_homeServices", "yes").putString("isChecked_moshavere", "yes").commit();
        // With the permission granted and a last known GPS fix of 35.7, 51.4, a location is at
        // hand without a live provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        shadowOf((LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // setup() runs create, start and resume, so the screen is visible and loading.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil("marker", () -> MainActivity.marker != null);
        return home;
    }

    /** Home, then its new-requests button: the list screen. */
    static NewReq_List newRequests() {
        home().findViewById(R.id.btn_newreq).performClick();
        return TestSupport.open(NewReq_List.class, TestSupport.waitForStarted(NewReq_List.class));
    }

    /** The accepted list's row at the given position, its button tapped: ChangeStatus with its details loaded. */
    static ChangeStatus accepted(int position) {
        // whichMethod "Accepted" gives the in-progress list; the same screen shows the done and
        // history lists when started from the menu.
        AcceptedReq_List list = TestSupport.open(AcceptedReq_List.class, new Intent().putExtra("whichMethod", "Accepted"));
        RecyclerView rows = list.findViewById(R.id.recyceler_AcceptedReq_List);
        rows(rows);
        row(rows, position).findViewById(R.id.btn_ok).performClick();
        return changeStatus(TestSupport.waitForStarted(ChangeStatus.class));
    }

    static ChangeStatus changeStatus(Intent intent) {
        ChangeStatus cs = TestSupport.open(ChangeStatus.class, intent);
        // The status description fills only once the details answer arrives.
        TestSupport.waitUntil("details", () -> TestSupport.text(cs, R.id.tv_StatusDesc).length() > 0);
        return cs;
    }

    /** Waits for the list's answer and lays its rows out; returns the row count. */
    static int rows(RecyclerView list) {
        TestSupport.waitUntil("list rows", () -> list.getAdapter() != null);
        // Moving the clock lets the RecyclerView lay its rows out after the adapter is set.
        TestSupport.advance(100);
        return list.getAdapter().getItemCount();
    }

    /** The row at the given position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestSupport.advance(100);
        // findViewByPosition gives null for a position not laid out, hence the scroll and clock
        // step first.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A single tap on the list's row at the given position. */
    static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        // The row's centre in the list's coordinates, since left and top are measured within the
        // list.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point, dispatched to the list rather than the row,
        // so they pass through the list's own touch handling as a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A user's click: only once the view is enabled again. */
    static void click(Activity a, int id) {
        // Ten seconds on lets any delayed re-enable run; the assert then makes sure the click is
        // one a user could make.
        TestSupport.advance(10000);
        assertTrue(a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    static String topMessage() {
        return TestSupport.waitForStarted(message.class).getStringExtra("top_message");
    }

    static void awaitToast(String text) {
        TestSupport.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** What the map draws: its markers' places (the view's centre is the camera's target) and the info window's title. */
    static List<String> drawn(NewReq_Details d) {
        View map = d.getSupportFragmentManager().findFragmentById(R.id.mapDetails).getView();
        // A bitmap of the map's size; Robolectric's legacy canvas records the circles and texts
        // drawn on it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        map.draw(canvas);
        ShadowLegacyCanvas c = (ShadowLegacyCanvas) shadowOf(canvas);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < c.getCirclePaintHistoryCount(); i++)
            out.add((c.getDrawnCircle(i).centerX - map.getWidth() / 2) + "," + (c.getDrawnCircle(i).centerY - map.getHeight() / 2));
        // Texts are added after the circles, so the list holds places first, then titles.
        for (int i = 0; i < c.getTextHistoryCount(); i++) out.add(c.getDrawnTextEvent(i).text);
        return out;
    }

    static void drain() {
        while (TestSupport.nextStarted() != null) ;
    }

    @Test
    public void newRequestsListShowsNearOnesAndOpensTheTappedRow() {
        NewReq_List list = newRequests();
        RecyclerView rows = list.findViewById(R.id.recyceler_NewReq_List);
        // 501 (two rows), 502 and 505 are near; 503 is far and 504 taken by another helper.
        assertEquals(4, rows(rows));
        assertEquals(Arrays.asList("تزریقات", "یکشنبه 29 آذر 1405   |   10-12", "مددجــو: علی رضایی", "آدرس: ",
                "تهران، خیابان ولیعصر، پلاک 10", "پرداخت: نقــدی", "مبلغ: 150000تومــان"), TestSupport.texts(row(rows, 0)));
        assertEquals("پرداخت: اعتبــاری", TestSupport.texts(row(rows, 1)).get(5));
        assertEquals(Arrays.asList("مشاوره تغذیه", "دوشنبه 30 آذر 1405   |   18-20", "مددجــو: مریم احمدی",
                "خلاصه درخواست: مشاوره درباره رژیم غذایی بیمار دیابتی", "پرداخت: اعتبــاری", "مبلغ: 50000تومــان"), TestSupport.texts(row(rows, 2)));
        assertEquals(Arrays.asList("نوبت کلینیک", "چهارشنبه 2 دی 1405   |   10-12", "مددجــو: مریم احمدی", "آدرس: ",
                "تهران، خیابان شریعتی، پلاک 25 تلفن منزل: 02133334444", "09120000002", "موبایل: "), TestSupport.texts(row(rows, 3)));

        tap(rows, 0);
        Intent open = TestSupport.waitForStarted(ChangeStatus.class);
        // The tapped row passes its detail sequence and service name as extras.
        assertEquals("5011", open.getStringExtra("ReqDetailSeq"));
        assertEquals("تزریقات", open.getStringExtra("tv_KhedmatName"));
        ChangeStatus cs = changeStatus(open);
        assertTrue(TestSupport.text(cs, R.id.tv_Tarefeh).startsWith("تعرفه خدمات: 120000 "));
        assertEquals("تایید اولیه درخواست", TestSupport.text(cs, R.id.btnAction));
        // Status 0: call, cancel and both taxi choices do nothing.
        drain();
        click(cs, R.id.btn_call);
        TestSupport.clickText(cs, "انصراف از درخواست");
        click(cs, R.id.btn_WithSamand);
        click(cs, R.id.btn_WithOutSamand);
        click(cs, R.id.btnAction);
        // The first action gives the initial approval; the button then offers the final one.
        awaitToast("درخواست را تایید اولیه کردید. با مددجو تماس بگیرید.");
        assertEquals("تایید نهایی و پذیرش", TestSupport.text(cs, R.id.btnAction));
        // The four earlier clicks started nothing and opened no dialog.
        assertNull(TestSupport.nextStarted());
        assertNull(ShadowDialog.getLatestDialog());

        // Back after a change returns RESULT_OK; fed to the list, that result makes the list
        // finish with RESULT_OK too.
        cs.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(cs).getResultCode());
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void changeStatusWorksARequestThroughToDone() {
        AcceptedReq_List list = TestSupport.open(AcceptedReq_List.class, new Intent().putExtra("whichMethod", "Accepted"));
        RecyclerView rows = list.findViewById(R.id.recyceler_AcceptedReq_List);
        rows(rows);
        row(rows, 0).findViewById(R.id.btn_ok).performClick();
        Intent open = TestSupport.waitForStarted(ChangeStatus.class);
        ChangeStatus cs = changeStatus(open);
        // Every text in the window in layout order. The tariff parts add up: 120000 + 10000 +
        // 20000 = 150000, the total shown.
        assertEquals(Arrays.asList("جزئیات درخواست", "وضعیت: درخواست را تایید اولیه کرده اید و باید با مددجو تماس تلفنی بگیرید تا درخواست را تایید نهایی کنید.",
                "تعویض سوند", "تعرفه خدمات: 120000    لوازم مصرفی: 10000    آژانس: 20000", "پرداخت: نقدی    مبلغ کل: 150000 تومان",
                "جمعه 27 آذر 1405    |    ساعت: 14-16", "مددجو: علی رضایی", "آدرس: ", "تهران، خیابان ولیعصر، پلاک 12", "تماس با مددجو",
                "نحوه سفر", "با وسیله شخصی", "با سمند سفید", "تایید نهایی و پذیرش", "انصراف از درخواست"), TestSupport.texts(cs.getWindow().getDecorView()));
        click(cs, R.id.btn_call);
        // At this status the call button dials the patient's mobile.
        assertEquals("tel:09120000001", TestSupport.nextStarted().getDataString());

        // Each pair is the toast after a btnAction press and the button's next label, in status
        // order; the loop relies on that order.
        String[][] steps = {{"درخواست تایید نهایی شد.", "عازم محل هستم"}, {"حرکت شما به سمت مددجو ثبت شد.", "به محل مددجو رسیدم"},
                {"رسیدن شما به محل مددجو ثبت شد.", "اتمام خدمت"}, {"انجام خدمت به پایان رسید.", "خروج (خاتمه یافته)"}};
        for (String[] step : steps) {
            click(cs, R.id.btnAction);
            awaitToast(step[0]);
            assertEquals(step[1], TestSupport.text(cs, R.id.btnAction));
        }
        assertEquals("وضعیت: انجام خدمت به پایان رسیده است.", TestSupport.text(cs, R.id.tv_StatusDesc));
        // The last label's press closes the screen with RESULT_OK.
        click(cs, R.id.btnAction);
        assertTrue(cs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cs).getResultCode());
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void taxiIsChosenInSamandSefidAndDroppedAgain() {
        ChangeStatus cs = accepted(0);
        // Choosing the taxi opens SamandSefid for a result rather than setting it at once.
        click(cs, R.id.btn_WithSamand);
        Intent pick = TestSupport.waitForStarted(SamandSefid.class);
        SamandSefid taxis = TestSupport.open(SamandSefid.class, pick);
        RecyclerView rows = taxis.findViewById(R.id.recyceler_samand_list);
        assertEquals(3, rows(rows));
        View first = row(rows, 0);
        assertEquals(Arrays.asList("سمند سفید آقای رحیمی", "09123330001", "محدوده: تهران، خیابان ولیعصر، ایستگاه تاکسی", "انتخاب"), TestSupport.texts(first));
        // 506 asked for the supplies pack.
        TestSupport.clickText(taxis, "با وسیله شخصی خودم می روم");
        // The own-vehicle choice is refused with a toast because request 506 asked for the
        // supplies pack.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("با توجه به اینکه مددجو درخواست خدمات به همراه پک"));
        first.findViewById(R.id.btn_SamandSefid_call).performClick();
        assertEquals("tel:09123330001", TestSupport.nextStarted().getDataString());

        // Picking a taxi registers it, shows the message screen and finishes with RESULT_OK.
        first.findViewById(R.id.btn_ok).performClick();
        assertEquals("طرح سمند سفید برای شما ثبت شد.", topMessage());
        assertTrue(taxis.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(taxis).getResultCode());
        // Once that result reaches ChangeStatus, the taxi's name and the checked radio appear.
        shadowOf(cs).receiveResult(pick, Activity.RESULT_OK, null);
        TestSupport.waitUntil("taxi name", () -> TestSupport.text(cs, R.id.SamandSefidName).equals("سمند سفید آقای رحیمی"));
        assertTrue(((RadioButton) cs.findViewById(R.id.btn_WithSamand)).isChecked());

        // Dropping the taxi works from ChangeStatus itself, and the name view reverts to its
        // heading text.
        click(cs, R.id.btn_WithOutSamand);
        assertEquals("طرح سمند سفید برای شما حذف شد.", topMessage());
        TestSupport.waitUntil("no taxi", () -> TestSupport.text(cs, R.id.SamandSefidName).equals("نحوه سفر"));
        assertTrue(((RadioButton) cs.findViewById(R.id.btn_WithOutSamand)).isChecked());
    }

    @Test
    public void acceptedDoneAndHistoryListsLoadTheirOwnRows() {
        AcceptedReq_List accepted = TestSupport.open(AcceptedReq_List.class, new Intent().putExtra("whichMethod", "Accepted"));
        assertEquals("خدمات در دست اقدام", TestSupport.text(accepted, R.id.Header_Onvan));
        RecyclerView rows = accepted.findViewById(R.id.recyceler_AcceptedReq_List);
        assertEquals(5, rows(rows));
        assertEquals(Arrays.asList("مشاوره پرستاری", "جمعه 27 آذر 1405   |   20-22", "مددجــو: مریم احمدی",
                "خلاصه درخواست: مشاوره درباره مراقبت از سالمند", "پرداخت: نقــدی", "مبلغ: 40000تومــان", "مشاهده و اقدام"), TestSupport.texts(row(rows, 1)));
        View appointment = row(rows, 3);
        // Row 3 is a booked appointment: its button is a call button instead of the view-and-act
        // one.
        assertEquals(Arrays.asList("نوبت رزرو شده", "پرداخت: اعتبــاری", "تماس"), TestSupport.texts(appointment).subList(3, 6));
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        // A dialer handling ACTION_DIAL on tel: is registered so the dial intent resolves to an
        // activity.
        shadowOf(TestSupport.context().getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(TestSupport.context().getPackageManager()).addIntentFilterForActivity(dialer, dial);
        // Emptied so the next started intent is the one this click starts.
        drain();
        appointment.findViewById(R.id.btn_ok).performClick();
        Intent call = TestSupport.nextStarted();
        // Dialing rather than calling, so no CALL_PHONE permission is involved.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:09120000004", call.getDataString());

        menu m = TestSupport.open(menu.class, null);
        TestSupport.clickText(m, "خدمات انجام شده");
        AcceptedReq_List done = TestSupport.open(AcceptedReq_List.class, TestSupport.waitForStarted(AcceptedReq_List.class));
        assertEquals("خدمات انجام شده", TestSupport.text(done, R.id.Header_Onvan));
        rows = done.findViewById(R.id.recyceler_AcceptedReq_List);
        assertEquals(1, rows(rows));
        row(rows, 0).findViewById(R.id.btn_ok).performClick();
        // The done request is opened in ChangeStatus with status "10".
        assertEquals("10", TestSupport.waitForStarted(ChangeStatus.class).getStringExtra("Status"));

        // The clock is moved on before the menu's second click, as click() does before each press.
        TestSupport.advance(10000);
        TestSupport.clickText(m, "تاریخچه خدمات");
        AcceptedReq_List history = TestSupport.open(AcceptedReq_List.class, TestSupport.waitForStarted(AcceptedReq_List.class));
        assertEquals("تاریخچه خدمات", TestSupport.text(history, R.id.Header_Onvan));
        rows = history.findViewById(R.id.recyceler_AcceptedReq_List);
        assertEquals(2, rows(rows));
        assertEquals("دوشنبه 13 مهر 1405   |   10-12", TestSupport.texts(row(rows, 0)).get(1));
        assertEquals("مشاوره دارویی", TestSupport.texts(row(rows, 1)).get(0));
    }

    @Test
    public void newRequestDetailsShowsThePatientAndAccepts() {
        NewReq_List list = newRequests();
        RecyclerView rows = list.findViewById(R.id.recyceler_NewReq_List);
        rows(rows);
        tap(rows, 0);
        Intent extras = TestSupport.waitForStarted(ChangeStatus.class);
        // The ChangeStatus intent's extras are reused for NewReq_Details by copying it and
        // changing only its class.
        NewReq_Details d = TestSupport.open(NewReq_Details.class, new Intent(extras).setClass(TestSupport.context(), NewReq_Details.class));
        assertTrue(TestSupport.text(d, R.id.tv_Desc_Top).startsWith("مددجو علی رضایی برای تاریخ یکشنبه 29 آذر 1405 ساعت 10-12 درخواست"));
        assertEquals("موبایل مددجو: 09120000001", TestSupport.text(d, R.id.tv_Mobile));
        RecyclerView details = d.findViewById(R.id.recyceler_NewReq_Detail);
        assertEquals(2, rows(details));
        assertEquals(Arrays.asList("پانسمان", "تاریخ ویزیت: یکشنبه 29 آذر 1405", "ساعت: 10-12", "مددجو: علی رضایی",
                "آدرس: تهران، خیابان ولیعصر، پلاک 10"), TestSupport.texts(row(details, 1)));
        // One marker at the camera's target, with the patient's position as its title.
        assertEquals(Arrays.asList("0.0,0.0", "موقعیت مددجو (علی رضایی)"), drawn(d));
        tap(details, 1);
        // Tapping detail row 1 adds a second marker at the same target and titles the info window
        // with the patient's name; the mobile view then shows the bare number.
        assertEquals(Arrays.asList("0.0,0.0", "0.0,0.0", "علی رضایی"), drawn(d));
        assertEquals("09120000001", TestSupport.text(d, R.id.tv_Mobile));

        drain();
        // Without CALL_PHONE the tap starts nothing.
        d.findViewById(R.id.tv_Mobile).performClick();
        assertNull(TestSupport.nextStarted());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        d.findViewById(R.id.tv_Mobile).performClick();
        // With the permission granted, the same tap calls the patient's mobile.
        assertEquals("tel:09120000001", TestSupport.nextStarted().getDataString());

        TestSupport.clickText(d, "پذیرش درخواست");
        assertEquals("پذیرش درخواست مددجو", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Confirming the dialog accepts the request; the screen finishes once the backend answers.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("accepted", d::isFinishing);
        // The toast counts the accepted services, 2 here, matching the two detail rows.
        assertEquals("تعداد 2 خدمت برای شما ثبت شد. لطفا نسبت به سرویس دهی به مددجو برنامه ریزی و اقدام نمایید.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
    }
}
