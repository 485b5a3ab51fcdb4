/*
 * Runs the app from its splash screen the way a launcher would, against BackendStub. It then opens
 * the first explicit screen the splash starts and prints that screen's visible texts. It also
 * tries to save a picture of the screen to target/start.png.
 */
package ir.belvotra.madadkar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -B -q test -Pstart): starts the backend stand-in and runs the app from its
 * launcher screen as a phone would, then shows what opened. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub.start();
        Robolectric.buildActivity(A_splash.class).setup();
        // The splash's delayed start comes due only once the looper clock has moved on.
        TestSupport.advance(1500);
        Intent next = TestSupport.nextStarted();
        while (next != null && next.getComponent() == null) next = TestSupport.nextStarted();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = TestSupport.open(screen, next);
        // Delayed posts run so the opened screen can fill in its views before they are read.
        TestSupport.advance(3000);
        View root = activity.getWindow().getDecorView();
        System.out.println("Opened screen: " + screen.getSimpleName());
        for (String text : TestSupport.texts(root)) System.out.println("  " + text);
        try {
            // createBitmap rejects a width or height of zero, so an unmeasured view still gets a
            // one-pixel bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: target/start.png");
        } catch (Throwable e) {
            System.out.println("No picture: native graphics can't draw here (" + e + ")");
        }
    }
}
