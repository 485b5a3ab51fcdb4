/*
 * Robolectric tests for the helper's profile screen, M_submit_information, run against
 * BackendStub. They cover viewing the stored profile and its picture, switching into the
 * pending-edit mode, and changing fields, date and picture before submitting. They also cover the
 * answers the screen gives when the stored login is refused. Each test stores a login token first,
 * and setUp installs a fresh Picasso whose listener records each address it reports as failed in
 * picassoFailed. The screen loads asynchronously, so tests poll with waitUntil and move the clock
 * with advance before reading views.
 */
package ir.belvotra.madadkar;

import static ir.belvotra.madadkar.MenuJobsTest.click;
import static ir.belvotra.madadkar.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.squareup.picasso.Picasso;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** Addresses Picasso was asked for and could not load. */
    final List<Uri> picassoFailed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The backend must be up before any screen opens and begins loading.
        BackendStub.start();
        // A fresh Picasso for each test, so the one the app gets from Picasso.with reports its failures here.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        // The field is not public, so the access check must be lifted before writing it; it is
        // static, hence the null target below.
        singleton.setAccessible(true);
        // Replaces the singleton before any screen runs; the listener only records the failed Uri,
        // which tests then expect to be absent.
        singleton.set(null, new Picasso.Builder(context()).listener((p, uri, e) -> picassoFailed.add(uri)).build());
    }

    /**
     * Reads a view's current text; every id passed must be an EditText, tv_ServiceGroup included,
     * or the cast throws.
     */
    static String field(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheHelper() {
        // Token 1001's profile is the full one, with a picture, checked field by field below.
        storeLogin("tok-1001");
        // The phone trusts the picture's server as it trusts any site; here that server is the stand-in.
        javax.net.ssl.SSLSocketFactory phoneDefault = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
        // Installed before the menu opens the screen, so the picture download started there uses
        // this factory; the previous default is kept to be put back afterwards.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(SslUtils.createSslSocketFactory(context()));
        // Goes through the menu, so the screen is built from the intent the app itself starts
        // rather than one made here.
        clickText(open(menu.class, null), "پروفایل");
        M_submit_information p = open(M_submit_information.class, waitForStarted(M_submit_information.class));
        // The name fills only once the backend answers, so the other fields are read after this.
        waitUntil("profile", () -> field(p, R.id.ed_Name).equals("سارا"));
        // ids and values are parallel arrays of 13: values[i] is the expected text of ids[i], so a
        // new field must be added to both at the same index.
        int[] ids = {R.id.ed_Family, R.id.ed_CodeMelli, R.id.ed_CityName, R.id.ed_TarikhTavalod, R.id.ed_Mobile, R.id.ed_HomeAddress,
                R.id.ed_HomeTel, R.id.ed_WorkAddress, R.id.ed_WorkTel, R.id.ed_BankName, R.id.ed_ShomareKart, R.id.ed_ShomareHesab, R.id.tv_ServiceGroup};
        String[] values = {"محمدی", "0012345678", "تهران", "1365/04/12", "09121234567", "تهران، خیابان ولیعصر، کوچه نسترن، پلاک 4",
                "02188776655", "تهران، میدان ونک، ساختمان سلامت", "02188001122", "ملت", "6104337812345678", "IR120120000000001234567890", "پرستاری"};
        for (int i = 0; i < ids.length; i++) assertEquals(values[i], field(p, ids[i]));
        assertTrue(M_submit_information.femaleRadio.isChecked());
        assertFalse(M_submit_information.maleRadio.isChecked());
        // Picasso delivers on its own thread after a delay, so the clock is moved on while waiting.
        waitUntil("the picture from the backend", () -> {
            // Each poll moves the clock 500 ms, so a delayed delivery happens within a few polls.
            advance(500);
            return M_submit_information.profilePicView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
        });
        // Put back so later code in this run sees the default factory again.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(phoneDefault);
        // The picture arrived with no failure reported by Picasso.
        assertTrue(picassoFailed.isEmpty());
        // In view mode tv_btn_ok closes the screen.
        click(p, R.id.tv_btn_ok);
        assertTrue(p.isFinishing());
    }

    @Test
    public void editAndSubmitTheProfile() throws Exception {
        storeLogin("tok-1001");
        M_submit_information p = open(M_submit_information.class, null);
        waitUntil("profile", () -> field(p, R.id.ed_Name).equals("سارا"));
        ((EditText) p.findViewById(R.id.ed_Name)).setText("");
        // btn_edit switches into edit mode, relabelling both buttons and the header.
        click(p, R.id.btn_edit);
        assertEquals("بازگشت", text(p, R.id.btn_edit));
        assertEquals("ثبت", text(p, R.id.tv_btn_ok));
        assertEquals("پروفایل درخواست", text(p, R.id.Header_Onvan));
        waitUntil("pending profile", () -> field(p, R.id.ed_Name).equals("سارا"));

        click(p, R.id.btn_TarikhTavalod);
        // The date dialog is added through a fragment transaction; running it now makes the "tpd"
        // fragment findable.
        p.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) p.getFragmentManager().findFragmentByTag("tpd");
        // The dialog's first child holds the three NumberPickers in year, month, day order; its
        // second child is the confirm button clicked below.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) picker.getView()).getChildAt(0);
        ((NumberPicker) pickers.getChildAt(0)).setValue(1370);
        ((NumberPicker) pickers.getChildAt(1)).setValue(0);
        ((NumberPicker) pickers.getChildAt(2)).setValue(5);
        ((ViewGroup) picker.getView()).getChildAt(1).performClick();
        // The month picker is zero-based: year 1370, month 0, day 5 give "1370/01/05".
        assertEquals("1370/01/05", field(p, R.id.ed_TarikhTavalod));
        ((EditText) p.findViewById(R.id.ed_Name)).setText("سارا جان");
        p.findViewById(R.id.rb_GenderMale).performClick();

        // Tapping the header logo starts a chooser for result with request code 1, wrapping a
        // GET_CONTENT intent for any image type.
        click(p, R.id.header_logo);
        ShadowActivity.IntentForResult chooser = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Robolectric's MediaStore gives a stand-in bitmap of the size hinted for the address.
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, 700, 1400);
        // Delivered with the chooser's own intent so Robolectric matches it to the pending
        // request.
        shadowOf(p).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The logo is enabled again once the picked picture is handled.
        assertTrue(p.findViewById(R.id.header_logo).isEnabled());
        // The view shows the picked bitmap at its full 700 px width; the copy sent to the backend
        // is smaller, as the end of the test checks.
        assertEquals(700, M_submit_information.profilePicView.getDrawable().getIntrinsicWidth());

        // Submitting posts the fields and picture; the button shows the waiting label while the
        // call runs.
        click(p, R.id.tv_btn_ok);
        assertEquals("انتظار", text(p, R.id.tv_btn_ok));
        Intent done = waitForStarted(message.class);
        assertEquals("اطلاعات شما ثبت شد و پس از تایید مدیریت اعمال خواهد شد.", done.getStringExtra("top_message"));
        // The screen finishes with RESULT_OK, so a caller that started it for a result sees
        // success.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing());

        // The posted fields and picture come back as the pending edit.
        M_submit_information again = open(M_submit_information.class, null);
        // View mode still shows the approved name, since the edit only waits for approval.
        waitUntil("profile", () -> field(again, R.id.ed_Name).equals("سارا"));
        // Edit mode loads the pending edit, which carries the submitted name, date and gender.
        click(again, R.id.btn_edit);
        waitUntil("pending profile", () -> field(again, R.id.ed_Name).equals("سارا جان"));
        assertEquals("1370/01/05", field(again, R.id.ed_TarikhTavalod));
        assertTrue(M_submit_information.maleRadio.isChecked());
        // The uploaded picture is fetched straight from the backend, with the SSL factory set on
        // this connection only, leaving the default untouched.
        HttpsURLConnection con = (HttpsURLConnection) new URL(MainActivity.baseUrl + "/storage/pics/1001-edit.png").openConnection();
        con.setSSLSocketFactory(SslUtils.createSslSocketFactory(context()));
        try (InputStream in = con.getInputStream()) {
            BufferedImage sent = ImageIO.read(in);
            // The 700 by 1400 pick arrives as 175 by 350, a quarter on each side, so the upload is
            // scaled down with its 1:2 ratio kept.
            assertEquals(175, sent.getWidth());
            assertEquals(350, sent.getHeight());
        }
    }

    @Test
    public void profileWithoutPictureAndItsMistakes() {
        // Token 1002's profile has no birth date, city, gender or picture.
        storeLogin("tok-1002");
        M_submit_information p = open(M_submit_information.class, null);
        waitUntil("profile", () -> field(p, R.id.ed_Name).equals("امیر"));
        assertEquals("", field(p, R.id.ed_TarikhTavalod));
        assertEquals("", field(p, R.id.ed_CityName));
        // With no gender stored, neither radio is checked.
        assertFalse(M_submit_information.maleRadio.isChecked() || M_submit_information.femaleRadio.isChecked());
        // "Avator.png": Picasso clears the view, then shows the bundled avatar.
        assertNull(M_submit_information.profilePicView.getDrawable());
        waitUntil("avatar", () -> {
            // Same polling as for the downloaded picture: the clock moves 500 ms each try.
            advance(500);
            return M_submit_information.profilePicView.getDrawable() != null;
        });
        // 48 px is the width expected of the bundled avatar.
        assertEquals(48, ((BitmapDrawable) M_submit_information.profilePicView.getDrawable()).getBitmap().getWidth());
        assertTrue(picassoFailed.isEmpty());

        // Two presses switch into edit mode and back, so the labels and header return to their
        // view-mode texts.
        click(p, R.id.btn_edit);
        click(p, R.id.btn_edit);
        assertEquals(Arrays.asList("ویرایش", "خروج", "پروفایل مددکار"),
                Arrays.asList(text(p, R.id.btn_edit), text(p, R.id.tv_btn_ok), text(p, R.id.Header_Onvan)));
        // A third press leaves the screen in edit mode, where tv_btn_ok submits.
        click(p, R.id.btn_edit);

        // The stored login went stale: submitting shows the backend's message and keeps the screen.
        storeLogin("tok-gone");
        // Submitted with the refused token, so the backend answers with an error message.
        click(p, R.id.tv_btn_ok);
        Intent refused = waitForStarted(message.class);
        assertEquals("کاربر شناخته نشد، دوباره وارد شوید.", refused.getStringExtra("top_message"));
        // The button goes from its waiting label back to the submit label, ready for another try.
        assertEquals("ثبت", text(p, R.id.tv_btn_ok));
        // A refused submit leaves the screen open, unlike the successful one in the test above.
        assertFalse(p.isFinishing());
        // Loading with it does the same.
        open(M_submit_information.class, null);
        // Opening the screen with the refused token leads to the same message screen.
        assertEquals("کاربر شناخته نشد، دوباره وارد شوید.", waitForStarted(message.class).getStringExtra("top_message"));
    }
}
