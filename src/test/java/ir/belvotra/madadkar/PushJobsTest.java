/*
 * Robolectric tests for the push-message service and the links it offers. They check that a new
 * token is stored and sent to the backend, that incoming messages become notifications, and that a
 * link handed to the home screen opens through a chooser. Messages are built from a bundle as the
 * Firebase library reads them, passed to onMessageReceived, and the posted notification is found
 * by its body text, then its content intent is unwrapped. Data messages are posted from a
 * background task, so shown polls NotificationManager until the body appears.
 */
package ir.belvotra.madadkar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import ir.belvotra.madadkar.NotificationPackage.MyFirebaseMessagingService;
import ir.belvotra.madadkar.NotificationPackage.NotificationTarget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push messages: the service is created and called as the push host does, with messages made by the library. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * The link the messages carry; tests compare the chosen intent's data string against it.
     */
    private static final String LINK = "https://localhost:18443/help";
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        BackendStub.start();
        TestSupport.storeLogin("tok-1001");
        // setupService creates the service and runs its onCreate, as the system would before
        // delivering messages.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** A message as the library reads it from the host: the notification under gcm.notification.*, the rest as data. */
    private static RemoteMessage message(String title, String body, String... data) {
        Bundle bundle = new Bundle();
        // This flag marks the bundle as holding a notification payload, so the library builds
        // getNotification() from the gcm.notification keys.
        bundle.putString("gcm.notification.e", "1");
        // A null title leaves the key out, so the message has no notification title at all.
        if (title != null) bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        // data is read as key, value pairs, so it must have an even length; an odd one fails on
        // data[i + 1].
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        return new RemoteMessage(bundle);
    }

    /** Waits for the notification with this body (data messages are posted from a background task). */
    private static Notification shown(String body) {
        NotificationManager manager = (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array, as the lambda below can only write through an effectively final
        // variable.
        Notification[] found = new Notification[1];
        TestSupport.waitUntil("notification " + body, () -> {
            for (Notification n : shadowOf(manager).getAllNotifications())
                if (body.equals(n.extras.getString(Notification.EXTRA_TEXT))) found[0] = n;
            return found[0] != null;
        });
        return found[0];
    }

    /** The intent the chooser opened by a tap offers. */
    private static Intent chosen(Notification n) {
        Intent chooser = shadowOf(n.contentIntent).getSavedIntent();
        // A tap must open a chooser; the intent being offered sits in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void newTokenIsStoredAndRegistered() {
        service.onNewToken("fcm-1");
        SharedPreferences pref = TestSupport.context().getSharedPreferences("MyPref", 0);
        // The token is stored at once, with the flag at NotSent until the backend answers.
        assertEquals("fcm-1", pref.getString("MadadkarFCM", null));
        assertEquals("NotSent", pref.getString("sent", null));
        // The flag turns to "sent" only after the backend's reply, so this waits rather than
        // reading once.
        TestSupport.waitUntil("the backend's echo", () -> "sent".equals(pref.getString("sent", null)));
    }

    @Test
    public void dataAndPlainMessagesAreShown() {
        // The phone trusts the icon's server as it trusts any site; here that server is the stand-in.
        javax.net.ssl.SSLSocketFactory phoneDefault = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
        // Set before the data message so its icon download uses it; put back once that
        // notification is shown.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(SslUtils.createSslSocketFactory(service));
        // act EDIT with a link gives an ACTION_EDIT intent on that link, offered through a
        // chooser.
        service.onMessageReceived(message("پیام تازه", "متن پیام", "link", LINK, "act", "EDIT",
                "icon", "https://localhost:18443/storage/icons/notify.png"));
        // No title and no data pairs: the plain path.
        service.onMessageReceived(message(null, "پیام ساده"));
        Notification data = shown("متن پیام");
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(phoneDefault);
        assertEquals("پیام تازه", data.extras.getString(Notification.EXTRA_TITLE));
        Intent target = chosen(data);
        assertEquals(Intent.ACTION_EDIT + " " + LINK, target.getAction() + " " + target.getDataString());
        assertNotNull(data.getLargeIcon());
        Notification plain = shown("پیام ساده");
        // Without a title the app name is used, and with no link the tap opens NotificationTarget
        // directly instead of a chooser.
        assertEquals(service.getString(R.string.app_name), plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NotificationTarget.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void actPicksTheActionAndTitleFallsBackToAppName() {
        // A missing title falls back to the app name on data messages too.
        service.onMessageReceived(message(null, "افزودن", "link", LINK, "act", "INSERT"));
        // Here DELETE is not used as an action; the target falls back to ACTION_VIEW.
        service.onMessageReceived(message("t", "دیگر", "link", LINK, "act", "DELETE"));
        // No link and a blank icon: the notification is still posted, with a VIEW intent whose
        // data string is empty.
        service.onMessageReceived(message("t", "بی نوع", "icon", " "));
        Notification insert = shown("افزودن");
        assertEquals(service.getString(R.string.app_name), insert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Intent.ACTION_INSERT, chosen(insert).getAction());
        Intent other = chosen(shown("دیگر"));
        assertEquals(Intent.ACTION_VIEW + " " + LINK, other.getAction() + " " + other.getDataString());
        Intent none = chosen(shown("بی نوع"));
        assertEquals(Intent.ACTION_VIEW + " ", none.getAction() + " " + none.getDataString());
    }

    @Test
    public void aLinkOpeningTheHomeScreenIsOfferedWithItsAction() {
        // Run twice: without act the target is ACTION_VIEW, with act its value becomes the action.
        for (String act : new String[]{null, Intent.ACTION_EDIT}) {
            Intent open = new Intent(TestSupport.context(), MainActivity.class).putExtra("link", LINK);
            if (act != null) open.putExtra("act", act);
            TestSupport.open(MainActivity.class, open);
            Intent chooser;
            while (!Intent.ACTION_CHOOSER.equals((chooser = TestSupport.nextStarted()).getAction())) ;
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals((act == null ? Intent.ACTION_VIEW : act) + " " + LINK, target.getAction() + " " + target.getDataString());
        }
    }
}
