/*
 * Shows a splash layout for 1.5 seconds and then decides which screen the app opens on. Before the
 * delay starts, it copies the server base URL from resources into MainActivity.baseUrl, so later
 * screens can build their request URLs from it. When the delay ends, it reads the "MyPref"
 * preferences. If no shortcut has been recorded, it broadcasts a home-screen shortcut request and
 * records it. It then opens registration while the user status is still "0", or the main screen
 * otherwise.
 */
package ir.belvotra.madadkar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

public class A_splash extends AppCompatActivity {

    /**
     * Hold the values read from preferences by the delayed runnable; each defaults to "0" when its
     * key was never written.
     */
    public static String userStatus, shortcutStatus;

    /**
     * Sends the launcher broadcast for a home-screen icon that points at the app's launch intent.
     * It then stores "1" under "status_shorcut" so later starts skip this step. The flag is
     * written right after sending, regardless of what the launcher does.
     */
    private void createShortcut() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("ir.belvotra.madadkar");

        // getLaunchIntentForPackage can return null; the null is still placed in the shortcut
        // extra.
        if (launchIntent != null) {
            launchIntent.setAction(Intent.ACTION_MAIN);
        }

        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "اپکس | مددکار");
        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", false);
        getApplicationContext().sendBroadcast(shortcutIntent);
        editor.putString("status_shorcut", "1");
        editor.apply();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_splash);

        MainActivity.baseUrl = getString(R.string.url);
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", 0);
        prefs.edit();

        // The no-argument Handler posts to the current thread's looper, so the routing runs on the
        // UI thread 1500 ms later.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                userStatus = prefs.getString("status_user", "0");
                shortcutStatus= prefs.getString("status_shorcut", "0");

                if (shortcutStatus.equals("0")) {
                    createShortcut();
                }

                Intent intent;
                if (userStatus.equals("0")) {
                    intent = new Intent(A_splash.this, B_register.class);
                } else {
                    intent = new Intent(A_splash.this, MainActivity.class);


                }

                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }, 1500);


    }
}
