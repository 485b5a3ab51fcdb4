/*
 * Robolectric tests run the helper app's request screens against BackendStub and check the rules
 * the screens enforce on live server answers. These rules cover which new requests are listed for
 * the map marker and the switched-on services, each status's texts in ChangeStatus, cancel
 * warnings, races over acceptance, error toasts and rows surviving recreation. Every test starts
 * from setUp's stored login and cleared static map state, because MainActivity keeps the marker,
 * coordinates and khedmatType in static fields shared by all screens. details501 places the marker
 * that NewReq_List needs, and newRequestNames reads the first text of each row that list shows.
 */
package ir.belvotra.madadkar;

import static ir.belvotra.madadkar.RequestJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    @Before
    public void setUp() {
        BackendStub.start();
        TestSupport.storeLogin("tok-1001");
        // MainActivity's marker and coordinates are static, so they would carry over from an
        // earlier test; clearing them lets the first test see NewReq_List refuse to open without a
        // marker.
        MainActivity.marker = null;
        MainActivity.latitude = MainActivity.longitude = 0;
    }

    /** Request 501 as NewReq_List hands it on; the helper's marker is put on this screen's map at the given point. */
    static NewReq_Details details501(double lat, double lon) {
        // The extras mirror those NewReq_List passes on when a row is tapped.
        NewReq_Details d = TestSupport.open(NewReq_Details.class, new Intent().putExtra("ReqSeq", "501")
                .putExtra("Lat", "35.701").putExtra("Lon", "51.401").putExtra("NameFamily", "علی رضایی"));
        ((SupportMapFragment) d.getSupportFragmentManager().findFragmentById(R.id.mapDetails))
                .getMapAsync(map -> MainActivity.marker = map.addMarker(new MarkerOptions().position(new LatLng(lat, lon))));
        // getMapAsync answers later on the main looper, so the looper is idled until the callback
        // has stored the marker.
        TestSupport.waitUntil("marker", () -> MainActivity.marker != null);
        return d;
    }

    static List<String> newRequestNames(int khedmatType) {
        // khedmatType is set before the list opens because the list reads it: in the tests 1, 2
        // and 3 give different services and 0 gives the no-service message.
        MainActivity.khedmatType = khedmatType;
        NewReq_List list = TestSupport.open(NewReq_List.class, null);
        RecyclerView rows = list.findViewById(R.id.recyceler_NewReq_List);
        List<String> names = new ArrayList<>();
        // Each row's first visible text is the service name.
        for (int i = 0, n = rows(rows); i < n; i++) names.add(TestSupport.texts(row(rows, i)).get(0));
        return names;
    }

    @Test
    public void newRequestsFollowTheMarkerAndTheServicesSwitchedOn() {
        // With no marker yet, the list shows the wait-for-position message and finishes at once
        // instead of asking the server.
        MainActivity.khedmatType = 3;
        NewReq_List waiting = TestSupport.open(NewReq_List.class, null);
        assertEquals("ابتدا صبر کنید تا موقعیت شما روی نقشه مشخص شود.", topMessage());
        assertTrue(waiting.isFinishing());

        details501(35.7, 51.4);
        assertEquals(Arrays.asList("تزریقات", "پانسمان"), newRequestNames(1));
        assertEquals(Arrays.asList("مشاوره تغذیه"), newRequestNames(2));
        // Nothing asked before the new list's answer came: only now a message screen opens.
        assertNull(TestSupport.nextStarted());
        // With no service switched on, the list closes with its own message.
        MainActivity.khedmatType = 0;
        NewReq_List none = TestSupport.open(NewReq_List.class, null);
        assertEquals("هیچ خدمتی فعال نیست.", topMessage());
        assertTrue(none.isFinishing());

        // The old marker is removed and nulled first, otherwise details501's wait would return at
        // once on the stale marker at the old point.
        MainActivity.marker.remove();
        MainActivity.marker = null;
        details501(36.3, 59.6);
        // Moving the marker to another city changes the result for the same type 3 to a single
        // service.
        assertEquals(Arrays.asList("فیزیوتراپی در منزل"), newRequestNames(3));
    }

    @Test
    public void changeStatusShowsEveryStatusWithItsAction() {
        // accepted comes from RequestJobsTest, imported statically, as do rows, row, dialog,
        // topMessage, drain, click and awaitToast.
        ChangeStatus cs = accepted(0);
        String[] actions = {"تایید اولیه درخواست", "تایید نهایی و پذیرش", "عازم محل هستم", "به محل مددجو رسیدم", "اتمام خدمت",
                "تایید نهایی و پذیرش", "اتمام مشاوره"};
        HashSet<String> texts = new HashSet<>();
        // Statuses 0 to 6 map onto the seven actions; the jump from 7 to 10 skips 7, 8 and 9, so 7
        // + 10 = 17 statuses are checked. That matches the 17 distinct descriptions asserted
        // below, and every status from 10 up shows the same terminated exit button.
        for (int s = 0; s <= 19; s++) {
            if (s == 7) s = 10;
            ChangeStatus.status = String.valueOf(s);
            cs.updateViews();
            assertEquals(s < 10 ? actions[s] : "خروج (خاتمه یافته)", TestSupport.text(cs, R.id.btnAction));
            texts.add(TestSupport.text(cs, R.id.tv_StatusDesc));
        }
        assertEquals(17, texts.size());
        // A status that is not a known number falls back to the unknown description and exit
        // button.
        ChangeStatus.status = "unknown";
        cs.updateViews();
        assertEquals("وضعیت نامشخص", TestSupport.text(cs, R.id.tv_StatusDesc));
        assertEquals("خروج (وضعیت نامشخص)", TestSupport.text(cs, R.id.btnAction));
    }

    @Test
    public void consultationHasItsOwnLayoutAndNoTaxi() {
        ChangeStatus cs = accepted(1);
        assertEquals("جزئیات درخواست مشاوره", TestSupport.text(cs, R.id.Header_Onvan));
        assertEquals("تعرفه مشاوره: 40000", TestSupport.text(cs, R.id.tv_Tarefeh));
        assertEquals("برای مشاوره سرویس سمند سفید وجود ندارد", TestSupport.text(cs, R.id.SamandSefidName));
        drain();
        // Tapping the taxi option leaves the without-taxi option checked, so a consultation can't
        // be switched to a taxi.
        click(cs, R.id.btn_WithSamand);
        assertTrue(((RadioButton) cs.findViewById(R.id.btn_WithOutSamand)).isChecked());
        click(cs, R.id.btn_WithOutSamand);
        click(cs, R.id.btnAction);
        awaitToast("درخواست تایید نهایی شد.");
        assertEquals("اتمام مشاوره", TestSupport.text(cs, R.id.btnAction));
        // Accepting a consultation starts no further screen, for example no taxi choice.
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void cancelWarnsByStatusAndClosesWithTheServerMessage() {
        ChangeStatus cs = accepted(0);
        click(cs, R.id.btnAction);
        awaitToast("درخواست تایید نهایی شد.");
        TestSupport.clickText(cs, "انصراف از درخواست");
        String afterFinal = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        // After final acceptance the cancel warning adds the 2000 charge.
        assertTrue(afterFinal.contains("مبلغ 2000 هزار تومان از اعتبار شما کسر خواهد شد"));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button only dismisses the dialog and the screen stays open.
        assertFalse(cs.isFinishing());

        // Request index 2 is still before final acceptance, as its action label shows.
        ChangeStatus five = accepted(2);
        assertEquals("تایید نهایی و پذیرش", TestSupport.text(five, R.id.btnAction));
        TestSupport.clickText(five, "انصراف از درخواست");
        String beforeFinal = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        // The warning before final acceptance is the start of the later one, so the charge
        // sentence is only appended, never a different text.
        assertTrue(afterFinal.startsWith(beforeFinal));
        assertFalse(beforeFinal.contains("2000"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("cancelled", five::isFinishing);
        assertEquals("درخواست کنسل شد و به مددکاران دیگر واگذار می شود.", ShadowToast.getTextOfLatestToast());
        // A confirmed cancel finishes with RESULT_OK so the calling list can refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(five).getResultCode());
    }

    @Test
    public void acceptingARequestTakenMeanwhileOnlySaysSo() throws Exception {
        NewReq_Details d = details501(35.7, 51.4);
        // Another helper's phone accepts 501 first.
        boolean[] taken = {false};
        // A second login, tok-1003, posts the same accept call directly through the app's SSL
        // stack, so the server marks 501 as taken before this screen tries.
        JSONObject body = new JSONObject().put("token", "tok-1003").put("Lat", 35.7).put("Lon", 51.4).put("ReqSeq", "501");
        Volley.newRequestQueue(d, SslUtils.createHttpStack(d)).add(new JsonObjectRequest(Request.Method.POST,
                MainActivity.baseUrl + "/request/api/set-mk-newreq-accepted", body, r -> taken[0] = true, null));
        TestSupport.waitUntil("taken by 1003", () -> taken[0]);

        TestSupport.clickText(d, "پذیرش درخواست");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's refusal still closes the screen, with its message in a toast and RESULT_OK.
        TestSupport.waitUntil("answer", d::isFinishing);
        assertEquals("این درخواست توسط مددکار دیگری پذیرفته شده است.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());

        NewReq_Details declined = details501(35.7, 51.4);
        TestSupport.clickText(declined, "رد درخواست");
        // Declining finishes at once, with no wait for a server answer.
        assertTrue(declined.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(declined).getResultCode());
    }

    @Test
    public void listsAndTaxiScreenErrorsAndFlags() {
        // tok-1003 has no finished services, so the server's message is toasted and no adapter is
        // ever set.
        TestSupport.storeLogin("tok-1003");
        AcceptedReq_List done = TestSupport.open(AcceptedReq_List.class, new Intent().putExtra("whichMethod", "Done"));
        awaitToast("خدمت انجام شده ای ندارید.");
        assertNull(((RecyclerView) done.findViewById(R.id.recyceler_AcceptedReq_List)).getAdapter());

        SamandSefid taxis = TestSupport.open(SamandSefid.class, new Intent().putExtra("ReqSeq", "508").putExtra("ReqDetailSeq", "5081").putExtra("ByPack", "0"));
        // Request 508 does not belong to tok-1003, and the taxi screen shows the server's refusal
        // but stays usable.
        awaitToast("این درخواست متعلق به شما نیست.");
        TestSupport.clickText(taxis, "با وسیله شخصی خودم می روم");
        assertEquals("هزینه ایاب و ذهاب به شما تعلق خواهد گرفت.", ShadowToast.getTextOfLatestToast());
        taxis.onBackPressed();
        assertTrue(taxis.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(taxis).getResultCode());
    }

    @Test
    public void aListTurnedOrOpenedAgainKeepsItsOwnRows() {
        ActivityController<AcceptedReq_List> done = Robolectric.buildActivity(AcceptedReq_List.class, new Intent().putExtra("whichMethod", "Done")).setup();
        // recreate runs the path of a rotation; the header and the single row must come back from
        // the same whichMethod extra.
        done.recreate();
        assertEquals("خدمات انجام شده", TestSupport.text(done.get(), R.id.Header_Onvan));
        assertEquals(1, rows(done.get().findViewById(R.id.recyceler_AcceptedReq_List)));

        details501(35.7, 51.4);
        MainActivity.khedmatType = 1;
        RecyclerView first = TestSupport.open(NewReq_List.class, null).findViewById(R.id.recyceler_NewReq_List);
        assertEquals(2, rows(first));
        assertEquals(Arrays.asList("مشاوره تغذیه"), newRequestNames(2));
        // Opening another list with type 2 must not replace the first list's rows, whose second
        // row is still the type 1 service.
        assertEquals("پانسمان", TestSupport.texts(row(first, 1)).get(0));
    }

    @Test
    public void aRowWhoseDateHasNoTimeIsLeftOutAndTheOthersKeepTheirDates() {
        TestSupport.storeLogin("tok-1004");
        details501(38.08, 46.29);
        // Request 512 in Tabriz: 5121 on 2026-12-24 10:00:00, 5122 on "2026-12-24" alone.
        assertEquals(Arrays.asList("سرم تراپی"), newRequestNames(1));
        NewReq_Details d = TestSupport.open(NewReq_Details.class, new Intent().putExtra("ReqSeq", "512").putExtra("Lat", "38.08").putExtra("Lon", "46.29"));
        RecyclerView details = d.findViewById(R.id.recyceler_NewReq_Detail);
        // Only 5121 is shown; 5122, whose date has no time, is dropped instead of breaking the
        // list.
        assertEquals(1, rows(details));
        // The visit date is turned into the Persian calendar with its weekday.
        assertEquals("تاریخ ویزیت: پنج\u200cشنبه 3 دی 1405", TestSupport.texts(row(details, 0)).get(1));
        TestSupport.clickText(d, "پذیرش درخواست");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("accepted", d::isFinishing);

        AcceptedReq_List accepted = TestSupport.open(AcceptedReq_List.class, new Intent().putExtra("whichMethod", "Accepted"));
        RecyclerView rows = accepted.findViewById(R.id.recyceler_AcceptedReq_List);
        assertEquals(1, rows(rows));
        // The accepted row joins that date and the time slot with a spaced bar.
        assertEquals(Arrays.asList("سرم تراپی", "پنج\u200cشنبه 3 دی 1405   |   10-12"), TestSupport.texts(row(rows, 0)).subList(0, 2));
    }

    @Test
    public void acceptingWithoutTheServerShowsTheErrorAndStays() {
        NewReq_Details d = details501(35.7, 51.4);
        // Stopping the backend makes the accept call fail on the network.
        BackendStub.stop();
        TestSupport.clickText(d, "پذیرش درخواست");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure opens a message screen whose top text is "." while the details screen stays
        // open for a retry.
        assertEquals(".", topMessage());
        assertFalse(d.isFinishing());
    }
}
