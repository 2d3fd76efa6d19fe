/*
 * Base for an ad network wrapper: subclasses supply interstitial and banner handling, and the
 * constructor prepares the interstitial, builds the banner request and starts the first
 * interstitial load. The three Callable fields hold the pending open, close and click callbacks,
 * which subclass listeners run once and then clear.
 */
package com.dorvilix.binhtd.musicplayer.util.Ads;

import android.content.Context;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

public abstract class AdsNetwork {

    protected Context context;
    protected boolean isEnable = true;

    protected boolean isTest = false;

    protected Callable onOpened;
    protected Callable onClosed;
    protected Callable onClicked;

    public AdsNetwork(Context context) {
        this.context = context;

        // These abstract methods run inside the super constructor, before subclass field
        // initializers. A subclass field given its own initializer would be reset after
        // setUpInterstitial assigned it, so such fields are declared without one.
        if (isEnable) {
            setUpInterstitial();
            requestBanner();
            requestInterstitial();
        }
    }

    public abstract void setUpInterstitial();

    public abstract void requestInterstitial();

    public abstract ViewGroup setUpBanner();

    public abstract ViewGroup setUpBannerRect();

    public abstract void requestBanner();

    public abstract void loadBanner(ViewGroup bannerContainer);

    public abstract void loadBannerRect(ViewGroup bannerContainer);

    public abstract void showInterstitial(Callable onClosed, Callable onOpened, Callable onClicked);

    public abstract void showResumeInterstitial();
}
