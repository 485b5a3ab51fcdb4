/*
 * Robolectric tests for the financial report screens. They cover the choosing screen's date
 * pickers and kind check boxes, the extras it hands to the report screen, and the rows that screen
 * builds from the ledger BackendStub holds for the logged-in helper. Tests either drive
 * ReportMali_Choose and follow the intent it starts, or build that intent directly with every kind
 * ticked and no dates. Rows are read by scrolling each adapter position into view, idling the main
 * looper so it is laid out, and collecting every text in it.
 */
package ir.belvotra.madadkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The financial report: ReportMali_Choose's filters and dates, then ReportMali_All's rows (helper 1001's ledger). */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /**
     * Multi-line row texts use the platform line separator, so expected strings are built with it
     * rather than a fixed newline.
     */
    private static final String NL = System.getProperty("line.separator");

    @Before
    public void setUp() {
        BackendStub.start();
        TestSupport.storeLogin("tok-1001");
    }

    /** Clicks a date button, sets the picker's year, zero-based month and day, and presses OK. */
    private static void pick(ReportMali_Choose screen, int button, int year, int month, int day) {
        // The button adds the date dialog through a fragment transaction, executed at once so
        // "tpd" can be found.
        screen.findViewById(button).performClick();
        screen.getFragmentManager().executePendingTransactions();
        ViewGroup root = (ViewGroup) ((DialogFragment) screen.getFragmentManager().findFragmentByTag("tpd")).getView();
        // The dialog view's first child holds the year, month and day pickers, and its second is
        // the confirm button.
        ViewGroup pickers = (ViewGroup) root.getChildAt(0);
        ((NumberPicker) pickers.getChildAt(0)).setValue(year);
        ((NumberPicker) pickers.getChildAt(1)).setValue(month);
        ((NumberPicker) pickers.getChildAt(2)).setValue(day);
        root.getChildAt(1).performClick();
    }

    /** Ticks the given boxes, presses "show report" and opens the report it starts. */
    private static ReportMali_All show(ReportMali_Choose choose, int... boxes) {
        for (int id : boxes) choose.findViewById(id).performClick();
        choose.findViewById(R.id.btnShowReport).performClick();
        // Pressing show finishes the choosing screen; the report opens from the intent it started.
        assertTrue(choose.isFinishing());
        return TestSupport.open(ReportMali_All.class, TestSupport.waitForStarted(ReportMali_All.class));
    }

    /** The texts of every row the report lists, scrolling each into view. */
    private static List<List<String>> rows(ReportMali_All screen) {
        RecyclerView list = screen.findViewById(R.id.recyceler_ReportMali_All);
        TestSupport.waitUntil("report rows", () -> list.getAdapter() != null);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only laid-out positions have a view holder, so each is scrolled to and the main
            // looper idled before it is read.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            rows.add(TestSupport.texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return rows;
    }

    @Test
    public void reportOfChosenKindsAndDates() {
        ReportMali_Choose choose = TestSupport.open(ReportMali_Choose.class, null);
        // The month is zero-based: 1405, 5, 1 shows as "1405/06/01", and month 9 below as 10.
        pick(choose, R.id.btnTarikhFrom, 1405, 5, 1);
        pick(choose, R.id.btnTarikhTo, 1405, 9, 5);
        assertEquals("1405/06/01", TestSupport.text(choose, R.id.edTarikhFrom));
        assertEquals("1405/10/05", TestSupport.text(choose, R.id.edTarikhTo));
        ReportMali_All all = show(choose, R.id.chSharj, R.id.chAmalkard, R.id.chPadash_mk);
        Intent sent = all.getIntent();
        // Kinds travel as the strings "true" and "false", one extra per box, unticked ones
        // included.
        assertEquals("true false", sent.getStringExtra("chPadash_mk") + " " + sent.getStringExtra("chPadash_mj"));
        List<List<String>> rows = rows(all);
        // In the dates: the service (1405/07/13), the referral reward (1405/08/19) and one charge (1405/09/10).
        assertEquals(3, rows.size());
        // Rows follow date order: the service first, the charge last.
        assertTrue(rows.get(0).contains("درخواست شماره 509  ردیف 5091"));
        assertTrue(rows.get(1).contains("مددکار معرفی شده: نرگس امیری"));
        assertTrue(rows.get(2).contains("ردیف پرداخت 9001  ردیف حساب 7001"));
    }

    @Test
    public void eachRowTypeWithItsAmountsAndDates() {
        Intent intent = new Intent(TestSupport.context(), ReportMali_All.class);
        // Built directly with every kind ticked and empty dates, so no date range applies and the
        // whole ledger is listed, 5 rows.
        for (String box : new String[]{"chSharj", "chAmalkard", "chPadash_mk", "chPadash_mj"}) intent.putExtra(box, "true");
        intent.putExtra("TarikhFrom", "").putExtra("TarikhTo", "");
        List<List<String>> rows = rows(TestSupport.open(ReportMali_All.class, intent));
        assertEquals(5, rows.size());
        String day = "دوشنبه 13 مهر 1405";
        // A service row lists its kind, service, request and row numbers, date, time, patient,
        // address and payment way, then the wage credited and the system fee taken, each amount
        // with its dated line between line separators.
        assertEquals(List.of("خدمات", "تزریقات", "درخواست شماره 509  ردیف 5091", "تاریخ: " + day, "ساعت: 10-12", "مددجو: مریم احمدی",
                "آدرس: تهران، خیابان شریعتی، پلاک 25", "  نحوه پرداخت: نقدی  ",
                NL + "دستمزد خدمت : 120000 تومان" + NL + "  (واریز " + day + ")" + NL
                        + NL + "کارمزد سامانه : 15000 تومان" + NL + "  (برداشت " + day + ")" + NL), rows.get(0));
        // Row 1 is the referral reward, paid by credit, with its own dated line.
        assertTrue(rows.get(1).contains("  نحوه پرداخت: اعتباری  "));
        assertTrue(rows.get(1).contains(NL + "پاداش عملکرد مددکار معرفی شده : 12000 تومان" + NL + "  (واریز سه‌شنبه 19 آبان 1405)" + NL));
        assertTrue(rows.get(2).contains("مددجوی معرفی شده: علی رضایی"));
        assertTrue(rows.get(2).contains("تاریخ: شنبه 10 مرداد 1405"));
        assertTrue(rows.get(4).contains(NL + "شارژ اعتبار : 30000 تومان" + NL + "  (واریز یکشنبه 24 اسفند 1404)" + NL));
    }

    @Test
    public void aRowWithAnUnreadableDateIsLeftOut() {
        // Helper 1002 has two charges, one of them with a date the report cannot read.
        TestSupport.storeLogin("tok-1002");
        Intent intent = new Intent(TestSupport.context(), ReportMali_All.class).putExtra("chSharj", "true").putExtra("TarikhFrom", "").putExtra("TarikhTo", "");
        List<List<String>> rows = rows(TestSupport.open(ReportMali_All.class, intent));
        // Helper 1002's first charge is dated "2026-09-01", with no time; the second one is listed.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("ردیف پرداخت 9004  ردیف حساب 7004"));
    }

    @Test
    public void noKindTickedShowsTheErrorAndNoRows() {
        // No box ticked and no dates picked: the report still opens, with "false" extras and empty
        // dates.
        ReportMali_All all = show(TestSupport.open(ReportMali_Choose.class, null));
        assertEquals("false", all.getIntent().getStringExtra("chSharj"));
        assertEquals("", all.getIntent().getStringExtra("TarikhFrom"));
        TestSupport.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The report warns that at least one kind must be chosen.
        assertEquals("حداقل یک نوع گزارش را انتخاب کنید.", ShadowToast.getTextOfLatestToast());
        // No adapter is ever set, so the list has nothing to show.
        assertNull(((RecyclerView) all.findViewById(R.id.recyceler_ReportMali_All)).getAdapter());
    }
}
