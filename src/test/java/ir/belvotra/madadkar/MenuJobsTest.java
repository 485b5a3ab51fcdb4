/*
 * Exercises the menu and the screens it opens — account header, referral-code screens, subset
 * counts, support, message, about and rules — against BackendStub, with a login token stored first
 * through storeLogin. The helpers support the checks: click presses a view by id, offline marks
 * both network types disconnected, pictureWidth reads the loaded image's bitmap width, and shared
 * unwraps a share chooser. Every test reads started intents and their extras, toasts, view text
 * and visibility, waiting with waitUntil or waitForStarted for answers that arrive in the
 * background.
 */
package ir.belvotra.madadkar;

import static ir.belvotra.madadkar.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    @Before
    public void setUp() {
        // Starts BackendStub before every test so token lookups, codes, counts and referrer saves
        // get fixed answers.
        BackendStub.start();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Network types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; marking both
     * DISCONNECTED is what makes NetworkChecker report offline.
     */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int t = 0; t < 2; t++) {
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /**
     * Assumes the image has been replaced by a BitmapDrawable; the tests wait for width 16 as the
     * sign that the profile picture arrived.
     */
    static int pictureWidth(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void menuShowsAccountAndOpensEachScreen() {
        storeLogin("tok-1001");
        menu m = open(menu.class, null);
        // Credit and picture load asynchronously, so both are polled before the name is checked.
        waitUntil("credit", () -> text(m, R.id.menu_etebar).equals("اعتبار:  85000 تومان"));
        waitUntil("picture", () -> pictureWidth(m, R.id.menu_ProfilePic) == 16);
        assertEquals("سارا محمدی", text(m, R.id.menu_namefamily));

        click(m, R.id.menu_increase_etebar);
        Intent pay = nextStarted();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The charge link carries the stored token, the payer type and a fixed amount of 20000.
        assertEquals(MainActivity.baseUrl + "/charge-etebar-madadjoo?token=tok-1001&PayerType=Madadkar&etebar=20000", pay.getDataString());

        // Each row holds the menu text, the expected activity and an optional whichMethod extra;
        // rows with only two entries expect no extra, compared as null.
        Object[][] items = {{"پروفایل", M_submit_information.class}, {"خدمات انجام شده", AcceptedReq_List.class, "Done"},
                {"تاریخچه خدمات", AcceptedReq_List.class, "History"}, {"گزارش مالی", ReportMali_Choose.class}, {"کد معرف", invitation_code.class},
                {"دعوت از دوستان", invite_freinds.class}, {"قوانین و مقررات", ghavanin.class}, {"پشتیبانی", M_support.class},
                {"درباره ما", about.class}};
        for (Object[] item : items) {
            clickText(m, (String) item[0]);
            Intent i = nextStarted();
            // The item text is the assertion message, so a failure names the menu entry.
            assertEquals((String) item[0], ((Class<?>) item[1]).getName(), i.getComponent().getClassName());
            assertEquals(item.length > 2 ? item[2] : null, i.getStringExtra("whichMethod"));
        }
        clickText(m, "وبسایت");
        assertEquals(MainActivity.baseUrl, nextStarted().getDataString());
        // The shop entry starts nothing and only shows a coming-soon toast.
        clickText(m, "فروشگاه");
        assertEquals("به زودی", ShadowToast.getTextOfLatestToast());

        click(m, R.id.menu_exit);
        assertTrue(m.isFinishing());
        // Exit finishes the menu with the slide-down enter and slide-up exit animations.
        assertEquals(R.anim.slide_from_down, shadowOf(m).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_to_up, shadowOf(m).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void offlineListAndReportItemsOpenTheNoInternetMessage() {
        storeLogin("tok-1001");
        menu m = open(menu.class, null);
        // The default Robolectric network counts as online until offline() changes it.
        assertTrue(NetworkChecker.isOnline(m));
        offline();
        assertFalse(NetworkChecker.isOnline(m));
        // These three entries check connectivity first and open the no-internet message instead of
        // their screens.
        for (String item : new String[]{"خدمات انجام شده", "تاریخچه خدمات", "گزارش مالی"}) {
            clickText(m, item);
            Intent i = nextStarted();
            assertEquals(message.class.getName(), i.getComponent().getClassName());
            assertEquals("ارتباط شما با اینترنت برقرار نیست!", i.getStringExtra("top_message"));
        }
    }

    static Intent shared(Intent chooser) {
        // A share is a chooser wrapping a plain-text ACTION_SEND in EXTRA_INTENT; the inner intent
        // is returned for its text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }

    @Test
    public void inviteFriendsSharesTheCode() {
        storeLogin("tok-1001");
        clickText(open(menu.class, null), "دعوت از دوستان");
        invite_freinds inv = open(invite_freinds.class, waitForStarted(invite_freinds.class));
        // The invitation page is local HTML loaded into the webView field, so it is there before
        // any answer.
        assertTrue(shadowOf(inv.webView).getLastLoadDataWithBaseURL().data.contains("اپکس شما را در سود خود شریک"));
        // The user's own code arrives from the backend; 1001 belongs to tok-1001.
        waitUntil("code", () -> text(inv, R.id.userid).equals("کد انحصاری شما در اپکس: 1001"));
        click(inv, R.id.code_moaref_btn_invite);
        String text = shared(nextStarted()).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(MainActivity.baseUrl + "/APK/ApexMadadkar.apk"));
        assertTrue(text.contains("کد معرف را  1001  ثبت کنید."));
    }

    @Test
    public void inviteWithoutCodeFetchesItOrSaysOffline() {
        // BackendStub does not know this token, so opening the screen already fetches and shows
        // the unknown-user message.
        storeLogin("tok-unknown");
        invite_freinds inv = open(invite_freinds.class, null);
        Intent refused = waitForStarted(message.class);
        assertEquals("کاربر شناخته نشد، دوباره وارد شوید.", refused.getStringExtra("top_message"));
        assertEquals("دوباره تلاش کنید", refused.getStringExtra("bottom_message"));
        // Without a code the invite button fetches again instead of sharing and gets the same
        // refusal.
        click(inv, R.id.code_moaref_btn_invite);
        assertEquals("کاربر شناخته نشد، دوباره وارد شوید.", waitForStarted(message.class).getStringExtra("top_message"));
        offline();
        click(inv, R.id.code_moaref_btn_invite);
        // Offline, the button opens the no-internet message at once, and no second intent follows,
        // so no request is sent.
        assertEquals("ارتباط شما با اینترنت برقرار نیست!", nextStarted().getStringExtra("top_message"));
        assertNull(nextStarted());
    }

    @Test
    public void invitationCodeShowsCountsAndSavesAReferrer() {
        // tok-1002 has no referrer yet, so the edit field and save button are shown.
        storeLogin("tok-1002");
        clickText(open(menu.class, null), "کد معرف");
        invitation_code ic = open(invitation_code.class, waitForStarted(invitation_code.class));
        waitUntil("info", () -> text(ic, R.id.userid).equals("کد انحصاری شما در اپکس: 1002"));
        assertEquals("تعداد مددکاران معرفی شده: 0 نفر", text(ic, R.id.subset_count_madadkar));
        assertEquals("کد معرف را ثبت کنید: ", text(ic, R.id.code_moaref_label));
        assertEquals(View.VISIBLE, ic.findViewById(R.id.code_moaref_edit).getVisibility());
        assertEquals(View.VISIBLE, ic.findViewById(R.id.code_moaref_btn_save).getVisibility());

        ((EditText) ic.findViewById(R.id.code_moaref_edit)).setText(" 1003 ");
        // The surrounding spaces do not stop the save; the reloaded label shows 1003.
        click(ic, R.id.code_moaref_btn_save);
        Intent saved = waitForStarted(message.class);
        assertEquals("کد معرف ثبت شد.", saved.getStringExtra("top_message"));
        assertEquals("با تشکر از شما", saved.getStringExtra("bottom_message"));
        // After a save the screen reloads its info, then hides the edit field and save button.
        waitUntil("reload", () -> text(ic, R.id.code_moaref_label).equals("کد معرف: 1003"));
        assertEquals(View.GONE, ic.findViewById(R.id.code_moaref_edit).getVisibility());
        assertEquals(View.GONE, ic.findViewById(R.id.code_moaref_btn_save).getVisibility());

        click(ic, R.id.code_moaref_btn_invite);
        // Sharing uses the user's own code 1002, not the referrer just saved.
        assertTrue(shared(nextStarted()).getStringExtra(Intent.EXTRA_TEXT).contains("کد معرف را  1002  ثبت کنید."));
    }

    @Test
    public void invitationCodeWithReferrerAndItsMistakes() {
        storeLogin("tok-1001");
        invitation_code ic = open(invitation_code.class, null);
        // tok-1001 already has referrer 1003, so the edit field stays hidden.
        waitUntil("info", () -> text(ic, R.id.code_moaref_label).equals("کد معرف: 1003"));
        assertEquals(Arrays.asList("کد انحصاری شما در اپکس: 1001", "تعداد مددکاران معرفی شده: 1 نفر", "تعداد مددکاران تایید نشده: 1 نفر",
                "پاداش حق عضویت ها: 20000 تومان", "پاداش عملکرد مددکاران: 12000 تومان", "تعداد مددجویان معرفی شده: 2 نفر",
                "پاداش درخواست خدمات: 8000 تومان", "کد معرف: 1003"), texts((View) ic.findViewById(R.id.userid).getParent()).subList(1, 9));
        assertEquals(View.GONE, ic.findViewById(R.id.code_moaref_edit).getVisibility());

        // Saving with an empty field asks for a code and sends nothing.
        click(ic, R.id.code_moaref_btn_save);
        // The empty-field message is started synchronously, so nextStarted needs no wait.
        Intent empty = nextStarted();
        assertEquals("ابتدا کد معرف خود را وارد کنید!", empty.getStringExtra("top_message"));
        assertEquals("دوباره امتحان کنید.", empty.getStringExtra("bottom_message"));
        // A code the backend refuses shows its message.
        ((EditText) ic.findViewById(R.id.code_moaref_edit)).setText("1004");
        click(ic, R.id.code_moaref_btn_save);
        Intent refused = waitForStarted(message.class);
        assertEquals("کد معرف شما قبلا ثبت شده است.", refused.getStringExtra("top_message"));
        assertEquals("دوباره تلاش کنید", refused.getStringExtra("bottom_message"));
    }

    @Test
    public void subsetShowsCodeAndCounts() {
        storeLogin("tok-1001");
        M_subset s = open(M_subset.class, null);
        // The code and three counts come back together, so waiting on the code is enough for the
        // rest.
        waitUntil("code", () -> text(s, R.id.tv_your_code).equals("1001"));
        assertEquals("2", text(s, R.id.subset_count_madadjoo));
        assertEquals("1", text(s, R.id.subset_count_madadkar));
        assertEquals("1", text(s, R.id.subset_count_madadkar_not_approved));
        clickText(s, "بازگشت");
        // Back starts MainActivity and finishes the subset screen.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test
    public void securityAlertOpensThePhonesMessagingApp() throws Exception {
        // Like a current phone: its messaging app takes smsto: addresses, nothing takes the old mms-sms type.
        ComponentName app = new ComponentName("com.example.sms", "com.example.sms.Compose");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(app, filter);
        // With checkActivities on, starting an intent that no registered activity resolves throws,
        // so the test proves the SMS intent reaches the app set up above.
        shadowOf((Application) context()).checkActivities(true);
        clickText(open(M_support.class, null), "درخواست کمک از امنیت (محل پرخطر)");
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Both recipients go in one smsto: address separated by ";", and the text goes in the
        // sms_body extra.
        assertEquals("smsto:09000000002;09000000001", sms.getDataString());
        assertEquals("درخواست از امنیت Apex جهت تماس ، محل پر خطر است", sms.getStringExtra("sms_body"));
    }

    @Test
    public void messageKeepsItsTextsWhenRecreated() {
        Intent i = new Intent(context(), message.class).putExtra("top_message", "ذخیره شد").putExtra("bottom_message", "با تشکر");
        ActivityController<message> screen = Robolectric.buildActivity(message.class, i).setup();
        // Recreating rebuilds the screen from the same intent, so both texts must come back from
        // its extras.
        screen.recreate();
        assertEquals("ذخیره شد", text(screen.get(), R.id.top_message));
        assertEquals("با تشکر", text(screen.get(), R.id.bottom_message));
    }

    @Test
    public void smallScreens() {
        Intent i = new Intent(context(), message.class).putExtra("top_message", "ذخیره شد").putExtra("bottom_message", ".");
        message msg = open(message.class, i);
        assertEquals("ذخیره شد", text(msg, R.id.top_message));
        // A bottom message of "." is replaced by the default try-again text.
        assertEquals("لطفا دوباره تلاش کنید.", text(msg, R.id.bottom_message));
        clickText(msg, "باشه");
        assertTrue(msg.isFinishing());

        assertEquals("نگارش: 1.0", text(open(about.class, null), R.id.label_ver));

        ghavanin rules = open(ghavanin.class, null);
        assertTrue(text(rules, R.id.ghavanin_message).startsWith("مددکار گرامی"));
        clickText(rules, "قبول دارم");
        // Accepting the rules returns RESULT_OK to the caller and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(rules).getResultCode());
        assertTrue(rules.isFinishing());

        M_support support = open(M_support.class, null);
        clickText(support, "تماس با پشتیبان اول");
        // Each support button opens the dialer on its own number without calling.
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09000000001", dial.getDataString());
        clickText(support, "تماس با پشتیبان دوم");
        assertEquals("tel:09000000002", nextStarted().getDataString());

        // The report and rewards screens are checked only for their title text anywhere in the
        // view tree.
        assertTrue(texts(open(M_financial_report.class, null).getWindow().getDecorView()).contains("گزارش مالی"));
        assertTrue(texts(open(M_rewards.class, null).getWindow().getDecorView()).contains("پاداش‌ها"));
    }

    @Test
    public void aWifiOnlyDeviceIsOnline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile info is removed and only Wi-Fi is connected, so both connectivity checks must
        // accept Wi-Fi alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(open(B_register.class, null).isNetworkAvailable());
        storeLogin("tok-unknown");
        clickText(open(menu.class, null), "خدمات انجام شده");
        // The done-services entry opens its list instead of the no-internet message.
        assertEquals(AcceptedReq_List.class.getName(), nextStarted().getComponent().getClassName());
        invite_freinds inv = open(invite_freinds.class, null);
        waitForStarted(message.class);
        // Online with an unknown token, the invite button still sends a request and gets the
        // unknown-user message.
        click(inv, R.id.code_moaref_btn_invite);
        assertEquals("کاربر شناخته نشد، دوباره وارد شوید.", waitForStarted(message.class).getStringExtra("top_message"));
    }
}
