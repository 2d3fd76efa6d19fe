// Stand-in for the Audience Network SDK (not served here): no network; see README, "Stand-ins".
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;

/** A banner that shows nothing. */
public class AdView extends ViewGroup implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
