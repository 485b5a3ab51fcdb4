/*
 * Drives the app's start, login, forgotten-password, SMS-code and sign-up screens through
 * Robolectric, with BackendStub started before every test so each request gets a scripted answer.
 * The helpers chain together: loginScreen runs the splash and opens whatever it launched, login
 * fills the three fields and clicks, loginMessage also waits for the message screen and returns
 * its top text, and codeScreen walks from login through forgot-password to the code screen.
 * Results are read from started intents, toasts, the latest dialog, the "MyPref" preferences and
 * the user table of B_register.database. Work finishes asynchronously or after delays, so every
 * check follows an advance, waitForStarted or waitUntil.
 */
package ir.belvotra.madadkar;

import static ir.belvotra.madadkar.TestSupport.advance;
import static ir.belvotra.madadkar.TestSupport.clickText;
import static ir.belvotra.madadkar.TestSupport.context;
import static ir.belvotra.madadkar.TestSupport.nextStarted;
import static ir.belvotra.madadkar.TestSupport.open;
import static ir.belvotra.madadkar.TestSupport.storeLogin;
import static ir.belvotra.madadkar.TestSupport.text;
import static ir.belvotra.madadkar.TestSupport.waitForStarted;
import static ir.belvotra.madadkar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Splash, login, forgotten password, SMS code and sign-up, driven through their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Runs before every test so that the screens' network calls reach BackendStub, whose fixed
     * answers (tokens, refusals, approval states) the assertions expect.
     */
    @Before
    public void setUp() {
        BackendStub.start();
    }

    /**
     * Opens the same private preferences file the screens write login state to, so tests can read
     * status_user, token, phone and status_shorcut.
     */
    static SharedPreferences prefs() {
        return context().getSharedPreferences("MyPref", 0);
    }

    /**
     * Replaces the whole text of the field with the given id; the cast throws if that id is not an
     * EditText.
     */
    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** The app's start: the splash opens the login screen when no user is stored. */
    static B_register loginScreen() {
        // The splash routes only after a delay: the splash test shows nothing started at 1400 ms
        // and the login screen started by 1500 ms, so advancing 1500 ms here is the minimum.
        Robolectric.buildActivity(A_splash.class).setup();
        advance(1500);
        // Builds the login activity from the exact intent the splash started, so any extras it
        // passed are kept.
        return open(B_register.class, waitForStarted(B_register.class));
    }

    /**
     * Fills the three login fields in the order the tests pass their values and presses login
     * without waiting; callers wait for the message screen, MainActivity or the dialog themselves.
     */
    static void login(B_register screen, String code, String mobile, String password) {
        type(screen, R.id.et_register_username, code);
        type(screen, R.id.et_register_password, mobile);
        type(screen, R.id.et_register_number, password);
        screen.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Used for cases that fail validation or are refused, which open the message screen; for
     * example a nine-digit code "001234567" returns the "at least 10 digits" text.
     */
    static String loginMessage(B_register screen, String code, String mobile, String password) {
        login(screen, code, mobile, password);
        return waitForStarted(message.class).getStringExtra("top_message");
    }

    /** From the login screen through "forgot password" (first with a mobile the backend refuses) to the SMS code screen. */
    static B_signup_code codeScreen(String code, String mobile) {
        // clickText finds the control by its visible text, so this depends on the exact
        // forgot-password label.
        clickText(loginScreen(), "رمز عبور را فراموش کرده‌ام");
        B_forget_Password forget = open(B_forget_Password.class, waitForStarted(B_forget_Password.class));
        type(forget, R.id.et_national_forget, code);
        type(forget, R.id.et_number_forget, "09120000000");
        clickText(forget, "ارسال پیامک");
        // The first send uses 09120000000, which BackendStub refuses for this code; the test waits
        // for that refusal toast before retyping, so the second click cannot race the first
        // answer.
        waitUntil("the refusal toast", () -> "مددکاری با این کد ملی و شماره موبایل یافت نشد.".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.et_number_forget, mobile);
        clickText(forget, "ارسال پیامک");
        // The accepted mobile opens B_signup_code, and the forgot-password screen must have
        // finished itself.
        B_signup_code screen = open(B_signup_code.class, waitForStarted(B_signup_code.class));
        assertTrue(forget.isFinishing());
        return screen;
    }

    /**
     * Checks the latest dialog only: it must be showing, must not be cancelable by back or outside
     * taps, must contain the not-approved phrase and must offer website and exit buttons.
     */
    static void assertNotApprovedDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("تایید نهایی نشده اید"));
        assertEquals("وبسایت", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("خروج", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void splashRoutesByStoredUserAndAsksForTheShortcutOnce() {
        Robolectric.buildActivity(A_splash.class).setup();
        // At 1400 ms the delayed routing has not run, so nothing has been started yet.
        advance(1400);
        assertNull(nextStarted());
        advance(100);
        assertEquals(B_register.class.getName(), nextStarted().getComponent().getClassName());
        // Exactly one broadcast is expected: the launcher install-shortcut request carrying the
        // app name and the icon resource name.
        List<Intent> sent = shadowOf((Application) context()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
        assertEquals(context().getString(R.string.app_name), sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(context().getResources().getResourceName(R.drawable.icon), icon.resourceName);
        // The "1" stored here is what stops a second request on later launches, checked below.
        assertEquals("1", prefs().getString("status_shorcut", null));

        // With a stored login, the next splash run routes to MainActivity, and the broadcast count
        // stays at 1 because the shortcut flag is already set.
        storeLogin("tok-1001");
        Robolectric.buildActivity(A_splash.class).setup();
        advance(1500);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, shadowOf((Application) context()).getBroadcastIntents().size());
    }

    @Test
    public void approvedLoginTypedInPersianDigitsOpensMainWithTokenStored() {
        B_register screen = loginScreen();
        assertEquals("کد ملی حداقل 10 رقم باید ثبت شود!", loginMessage(screen, "001234567", "09121234567", "1234"));
        // Persian digits pass the length checks and BackendStub approves this helper, answering
        // with token tok-1001.
        login(screen, "۰۰۱۲۳۴۵۶۷۸", "۰۹۱۲۱۲۳۴۵۶۷", "۱۲۳۴");
        waitForStarted(MainActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals("1", prefs().getString("status_user", null));
        assertEquals("tok-1001", prefs().getString("token", null));
        // The phone is kept exactly as typed, in Persian digits, both in preferences and in the
        // newest user row (moveToLast picks the latest insert).
        assertEquals("۰۹۱۲۱۲۳۴۵۶۷", prefs().getString("phone", null));
        Cursor row = B_register.database.rawQuery("SELECT token, number FROM user", null);
        assertTrue(row.moveToLast());
        assertEquals("tok-1001", row.getString(0));
        assertEquals("۰۹۱۲۱۲۳۴۵۶۷", row.getString(1));
    }

    @Test
    public void loginChecksFieldsInOrderShowsRefusalAndNotApprovedDialog() {
        B_register screen = loginScreen();
        // Fields are checked in order: a ten-digit mobile fails even though the password "5" is
        // also too short.
        assertEquals("برای شماره موبایل حداقل 11 رقم باید ثبت شود!", loginMessage(screen, "0023456789", "0935123456", "5"));
        assertEquals("رمز عبور حداقل 4 رقم باید ثبت شود!", loginMessage(screen, "0023456789", "09351234567", "567"));
        // Password 1234 is refused for this helper, giving the wrong-credentials message; 5678 is
        // accepted but the helper is not approved.
        login(screen, "0023456789", "09351234567", "1234");
        Intent refused = waitForStarted(message.class);
        assertEquals("کد ملی، شماره موبایل یا رمز عبور اشتباه است.", refused.getStringExtra("top_message"));
        assertEquals("دوباره تلاش کنید", refused.getStringExtra("bottom_message"));
        login(screen, "0023456789", "09351234567", "5678");
        waitUntil("the not-approved dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotApprovedDialog();
        assertEquals("No", ShadowToast.getTextOfLatestToast());
        // A not-approved helper leaves status_user unset or "0"; the default "0" makes both cases
        // pass.
        assertEquals("0", prefs().getString("status_user", "0"));
    }

    @Test
    public void loginLinksOpenTheSiteAndForgotPassword() {
        B_register screen = loginScreen();
        // Each link opens a view intent on R.string.url plus a fixed path; both privacy-policy
        // views open the same page.
        String url = context().getString(R.string.url);
        clickText(screen, "ثبت نام مددکار");
        assertEquals(url + "/register-service", nextStarted().getDataString());
        clickText(screen, "رفتن به وبسایت");
        assertEquals(url, nextStarted().getDataString());
        screen.findViewById(R.id.privacypolicytitle).performClick();
        assertEquals(url + "/PrivacyPolicy-Madadkar.html", nextStarted().getDataString());
        screen.findViewById(R.id.privacypolicybody).performClick();
        assertEquals(url + "/PrivacyPolicy-Madadkar.html", nextStarted().getDataString());
        clickText(screen, "رمز عبور را فراموش کرده‌ام");
        // Going back from forgot-password starts the login screen again.
        clickText(open(B_forget_Password.class, waitForStarted(B_forget_Password.class)), "بازگشت");
        assertEquals(B_register.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordAndSmsCodeOpenMainForAnApprovedHelper() {
        B_signup_code code = codeScreen("0012345678", "۰۹۱۲۱۲۳۴۵۶۷");
        // Unlike login, this path stores the mobile with ASCII digits: "۰۹۱۲۱۲۳۴۵۶۷" typed becomes
        // "09121234567" in the user row, next to the code.
        Cursor row = B_register.database.rawQuery("SELECT codemelli, number FROM user", null);
        assertTrue(row.moveToLast());
        assertEquals("0012345678", row.getString(0));
        assertEquals("09121234567", row.getString(1));

        // The countdown starts at "0:60" before any clock advance.
        assertEquals("0:60", text(code, R.id.tv_timer));
        clickText(code, "ثبت کد");
        // An empty code gives a toast at once, without waiting for any answer.
        assertEquals("لطفا ابتدا کد را وارد کنید", ShadowToast.getTextOfLatestToast());
        // Counting toasts lets the test wait for exactly one new toast from the wrong-code answer.
        int toasts = ShadowToast.shownToastCount();
        type(code, R.id.et_signup_code, "11111");
        clickText(code, "ثبت کد");
        waitUntil("the wrong-code toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("کد وارد شده صحیح نیست.", ShadowToast.getTextOfLatestToast());
        // The right code is accepted in Persian digits too, and it stores the same approval state
        // as a direct login.
        type(code, R.id.et_signup_code, "۲۴۶۸۰");
        clickText(code, "ثبت کد");
        waitForStarted(MainActivity.class);
        assertTrue(code.isFinishing());
        assertEquals("1", prefs().getString("status_user", null));
        assertEquals("tok-1001", prefs().getString("token", null));
    }

    /** The approval answer has two keys (error and result); the SMS code and the login each act on it once. */
    @Test
    public void approvalAnswerIsActedOnOnce() {
        B_signup_code code = codeScreen("0012345678", "09121234567");
        type(code, R.id.et_signup_code, "24680");
        clickText(code, "ثبت کد");
        waitForStarted(MainActivity.class);
        // Only one MainActivity start is allowed even though the approval answer holds two keys.
        assertNull(nextStarted());
        // A fresh login screen with the same approved helper must also start MainActivity exactly
        // once.
        login(open(B_register.class, null), "0012345678", "09121234567", "1234");
        waitForStarted(MainActivity.class);
        assertNull(nextStarted());
        // After both approvals, only one user row holds a token, so the answer inserted the token
        // a single time.
        Cursor rows = B_register.database.rawQuery("SELECT count(*) FROM user WHERE token IS NOT NULL", null);
        assertTrue(rows.moveToFirst());
        assertEquals(1, rows.getInt(0));
    }

    @Test
    public void smsCodeRetryAfterCountdownAndNotApprovedDialog() {
        // This helper passes the SMS code but is not approved.
        B_signup_code code = codeScreen("0023456789", "09351234567");
        View retry = code.findViewById(R.id.tv_tryagain);
        // One second of clock time moves the timer to "0:59"; the retry link stays hidden while
        // counting.
        advance(1000);
        assertEquals("0:59", text(code, R.id.tv_timer));
        assertEquals(View.INVISIBLE, retry.getVisibility());
        // At the end of the 60 seconds the timer text becomes the not-received prompt and retry
        // shows.
        advance(59000);
        assertEquals(" پیامک برای شما ارسال نشد?", text(code, R.id.tv_timer));
        assertEquals(View.VISIBLE, retry.getVisibility());
        type(code, R.id.et_signup_code, "24680");
        retry.performClick();
        // advance(0) runs the tasks the retry click posted, so the timer has restarted at "0:60"
        // and retry is hidden again.
        advance(0);
        assertEquals("0:60", text(code, R.id.tv_timer));
        assertEquals(View.INVISIBLE, retry.getVisibility());
        waitUntil("the not-approved dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotApprovedDialog();
        // The not-approved dialog keeps the code screen open and leaves status_user unset or "0".
        assertFalse(code.isFinishing());
        assertEquals("0", prefs().getString("status_user", "0"));
    }

    @Test
    public void signupAnswersAndBack() {
        // Sign-up is opened directly, without the login screen.
        B_signup screen = open(B_signup.class, null);
        type(screen, R.id.et_signup_national, "0012345678");
        type(screen, R.id.et_signup_number, "09121234567");
        screen.findViewById(R.id.btn_signup).performClick();
        // Each refused answer shows two toasts, the raw answer ("0" first) and then a message, so
        // the counts to wait for are 2 and then 4.
        waitUntil("the answer 0", () -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.showedToast("0"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("همچین کاربری وجود دارد"));
        type(screen, R.id.et_signup_number, "09120000000");
        screen.findViewById(R.id.btn_signup).performClick();
        waitUntil("the answer 1", () -> ShadowToast.shownToastCount() == 4);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("این کد ملی قبلا در سیستم ثبت شده"));
        // A new national code with the mobile typed earlier is accepted and passes both values as
        // extras to the code screen.
        type(screen, R.id.et_signup_national, "0099999999");
        screen.findViewById(R.id.btn_signup).performClick();
        Intent next = waitForStarted(B_signup_code.class);
        assertEquals("0099999999", next.getStringExtra("national_code"));
        assertEquals("09120000000", next.getStringExtra("number"));
        // Back from sign-up starts the login screen.
        clickText(screen, "بازگشت");
        assertEquals(B_register.class.getName(), nextStarted().getComponent().getClassName());
    }
}
