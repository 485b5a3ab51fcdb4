// A small stand-in, written for this project, for SilenceDut's ExpandableLayout
// (com.silencedut.expandablelayout), which the package registry does not serve.
package com.silencedut.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is the header, always shown; the other children are the
 * content, hidden at start. toggle(), or a tap on the header, shows or hides the content.
 */
public class ExpandableLayout extends LinearLayout {

    private boolean expanded;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showContent(false);
        if (getChildCount() > 0) {
            getChildAt(0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
    }

    public void toggle() {
        showContent(!expanded);
    }

    private void showContent(boolean show) {
        expanded = show;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(show ? VISIBLE : GONE);
        }
    }
}
