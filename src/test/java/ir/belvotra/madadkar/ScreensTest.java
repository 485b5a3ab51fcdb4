/*
 * Checks that every screen opens with the extras its callers pass and that every view id its
 * source looks up exists in the opened layout. Each activity is built with Robolectric, then its
 * own source file is read from src/main/java and scanned for R.id references. Each id is resolved
 * by reflection and searched for in the activity. Missing views are collected across all screens,
 * so one failure reports every absent id at once.
 */
package ir.belvotra.madadkar;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opens every screen with the extras its caller passes and finds the views its code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Extras come as key and value pairs; each value is put as a string, matching how the screens
     * read them.
     */
    private static Intent with(Class<?> screen, String... extras) {
        Intent intent = new Intent(TestSupport.context(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    @Test
    public void everyScreenOpensWithItsViews() throws Exception {
        BackendStub.start();
        TestSupport.storeLogin("tok-1001");
        String[] clinic = {"drId", "1001", "ClinicSeq", "301", "ClinicName", "کلینیک", "drPrefix", "دکتر", "Name", "علی", "Family", "رضایی"};
        // The same request extras serve both ChangeStatus and NewReq_Details, since both read
        // these keys.
        String[] request = {"Status", "1", "ReqSeq", "506", "ReqDetailSeq", "5061", "Lat", "35.7", "Lon", "51.4",
                "Mobile", "09120000000", "Address", "تهران", "NameFamily", "مریم احمدی", "TarikhReq", "2026-12-16 10:00:00",
                "Saat", "10-12", "tv_KhedmatName", "تزریق", "KhedmatType", "1", "tv_KhedmatTarefeh", "50000",
                "tv_PackTarefeh", "0", "tv_TaxiTarefeh", "0", "tv_PriceType", "1", "tv_Price", "50000", "ByPack", "0", "ByFemale", "0"};
        List<Intent> screens = new ArrayList<>();
        // These screens need no extras.
        for (Class<?> c : new Class<?>[]{A_splash.class, B_register.class, B_signup.class, B_forget_Password.class, B_signup_code.class,
                MainActivity.class, menu.class, exit.class, about.class, ghavanin.class, M_support.class, M_subset.class,
                M_submit_information.class, M_financial_report.class, M_rewards.class, invite_freinds.class, invitation_code.class,
                NewReq_List.class, ReportMali_Choose.class, drListClinic.class}) {
            screens.add(with(c));
        }
        screens.add(with(message.class, "top_message", "پیام", "bottom_message", "."));
        screens.add(with(AcceptedReq_List.class, "whichMethod", "Accepted"));
        screens.add(with(ChangeStatus.class, request));
        screens.add(with(NewReq_Details.class, request));
        screens.add(with(SamandSefid.class, "ReqSeq", "506", "ReqDetailSeq", "5061", "BimarLat", "35.7", "BimarLon", "51.4",
                "tv_Tarefeh", "", "BimarTarikhReq", "", "BimarSaat", "", "BimarAddress", "تهران", "ByPack", "1", "ByFemale", "0"));
        screens.add(with(ReportMali_All.class, "chSharj", "true", "chAmalkard", "true", "chPadash_mk", "true", "chPadash_mj", "true",
                "TarikhFrom", "", "TarikhTo", ""));
        screens.add(with(drManageClinic.class, clinic));
        screens.add(with(drAddMonshi.class, clinic));

        List<String> missing = new ArrayList<>();
        // The lookbehind skips android.R.id references, which belong to the platform and are not
        // in the app's R.id.
        Pattern id = Pattern.compile("(?<!android\\.)R\\.id\\.(\\w+)");
        for (Intent intent : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = TestSupport.open(screen, intent);
            // Delayed posts made while opening are run so that views added later also exist.
            TestSupport.advance(100);
            // The path is relative, so the test must run from the module's root directory.
            String source = new String(Files.readAllBytes(Paths.get("src/main/java/ir/belvotra/madadkar/" + screen.getSimpleName() + ".java")), "UTF-8");
            for (Matcher m = id.matcher(source); m.find(); ) {
                // An id name not found in R.id throws and fails the test instead of being listed.
                int value = R.id.class.getField(m.group(1)).getInt(null);
                if (activity.findViewById(value) == null) missing.add(screen.getSimpleName() + " " + m.group(1));
            }
        }
        assertTrue("views not found: " + missing, missing.isEmpty());
    }
}
