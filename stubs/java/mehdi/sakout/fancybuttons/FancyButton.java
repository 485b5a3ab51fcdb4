// A small stand-in, written for this project, for FancyButtons (mehdi.sakout.fancybuttons),
// which the package registry does not serve.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A clickable button; its text comes from android:text. */
public class FancyButton extends Button {

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
