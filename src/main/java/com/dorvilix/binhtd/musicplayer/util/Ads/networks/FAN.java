/*
 * Wraps Facebook Audience Network under the same contract as Admob. One InterstitialAd for a fixed
 * placement is loaded at construction and again after each dismissal. Its listener runs the base
 * callbacks and clears them. Banners are built per call with fixed placements and sizes, added to
 * the container and then loaded.
 */
package com.dorvilix.binhtd.musicplayer.util.Ads.networks;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dorvilix.binhtd.musicplayer.util.Ads.AdsNetwork;
import com.dorvilix.binhtd.musicplayer.util.EvenLog;
import com.dorvilix.binhtd.musicplayer.util.TimeManager;

import java.util.concurrent.Callable;

public class FAN extends AdsNetwork {

    private static final String AD_UNIT_BANNER = "YOUR_FAN_BANNER_PLACEMENT_ID";
    private static final String AD_UNIT_BANNER_RECT = "YOUR_FAN_BANNER_RECT_PLACEMENT_ID";
    private static final String AD_UNIT_INTERSTITIAL = "YOUR_FAN_INTERSTITIAL_PLACEMENT_ID";
    private InterstitialAd interstitialAd;

    public FAN(Context context) {
        super(context);
    }

    @Override
    public void setUpInterstitial() {
        interstitialAd = new InterstitialAd(context, AD_UNIT_INTERSTITIAL);
        // onError, onAdLoaded and onLoggingImpression do nothing. Only display, click and
        // dismissal reach the stored callbacks, and each is cleared only after call() returns
        // normally.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                if (onClicked != null) {
                    try {
                        onClicked.call();
                        onClicked = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (onOpened != null) {
                    try {
                        onOpened.call();
                        onOpened = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads before running onClosed, so the next interstitial is fetched for the
                // following show.
                requestInterstitial();
                if (onClosed != null) {
                    try {
                        onClosed.call();
                        onClosed = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void requestInterstitial() {
        // Unlike Admob there is no loading or loaded check here; each call goes straight to
        // loadAd().
        interstitialAd.loadAd();
    }

    @Override
    public ViewGroup setUpBanner() {
        return new AdView(context, AD_UNIT_BANNER, AdSize.BANNER_HEIGHT_50);
    }

    /**
     * Left empty because FAN banners take no shared request object; each AdView loads itself in
     * loadBanner or loadBannerRect.
     */
    @Override
    public void requestBanner() {
    }

    @Override
    public ViewGroup setUpBannerRect() {
        return new AdView(context, AD_UNIT_BANNER_RECT, AdSize.RECTANGLE_HEIGHT_250);
    }

    @Override
    public void loadBanner(ViewGroup bannerContainer) {
        if (isEnable) {
            AdView adView = (AdView) setUpBanner();
            // The view is added to the container before loadAd(), the reverse of the Admob order.
            // Each call adds a new view.
            bannerContainer.addView(adView);
            adView.loadAd();
        }
    }

    @Override
    public void loadBannerRect(ViewGroup bannerContainer) {
        if (isEnable) {
            AdView adView = (AdView) setUpBannerRect();
            bannerContainer.addView(adView);
            adView.loadAd();
        }
    }

    @Override
    public void showInterstitial(Callable onClosed, Callable onOpened, Callable onClicked) {
        // Unlike Admob, no isAdLoaded() check comes first, so these callbacks are stored on every
        // call; a null argument keeps the pending one.
        if (onClosed != null) {
            this.onClosed = onClosed;
        }
        if (onOpened != null) {
            this.onOpened = onOpened;
        }
        if (onClicked != null) {
            this.onClicked = onClicked;
        }
        interstitialAd.show();
    }

    @Override
    public void showResumeInterstitial() {
        final TimeManager timeManager = TimeManager.getInstance();
        Long gap = timeManager.getGap();
        // Same rule as Admob: shows once the gap exceeds INTERS_RESUME_TIME seconds and an ad is
        // loaded, and onOpened restarts the clock so the interval counts from this ad.
        if (gap > TimeManager.getInstance().getIntersResumeTime() && interstitialAd.isAdLoaded()) {

            onOpened = new Callable() {
                @Override
                public Object call() throws Exception {
                    timeManager.resetTimeOpenApp();
                    EvenLog.openInterOnResume(context);
                    return null;
                }
            };

            onClicked = new Callable() {
                @Override
                public Object call() throws Exception {
                    EvenLog.clickInterOnResume(context);
                    return null;
                }
            };

            interstitialAd.show();
        }
    }
}
