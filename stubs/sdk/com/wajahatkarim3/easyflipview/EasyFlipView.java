// Replacement for the EasyFlipView library (not served here), written from this app's calls; see README, "Stand-ins".
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A card with two sides: its first child is the back, its second the front. The front shows first;
 * flipTheView() swaps the side that shows (without animation).
 */
public class EasyFlipView extends FrameLayout {
    private boolean frontShowing = true;

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSide();
    }

    public void flipTheView() {
        frontShowing = !frontShowing;
        showSide();
    }

    public boolean isFrontSide() {
        return frontShowing;
    }

    public boolean isBackSide() {
        return !frontShowing;
    }

    private void showSide() {
        getChildAt(0).setVisibility(frontShowing ? View.GONE : View.VISIBLE);
        getChildAt(1).setVisibility(frontShowing ? View.VISIBLE : View.GONE);
    }
}
