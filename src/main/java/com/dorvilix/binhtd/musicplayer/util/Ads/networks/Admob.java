/*
 * Wraps Google Mobile Ads. One InterstitialAd is built once, kept loaded and requested again each
 * time it closes. Each banner call makes a new AdView, adds it to the given container and loads it
 * with the shared request. Callbacks passed to showInterstitial are stored in the base fields and
 * run by the listener. isTest switches the interstitial and banner units to the test IDs.
 */
package com.dorvilix.binhtd.musicplayer.util.Ads.networks;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvilix.binhtd.musicplayer.util.Ads.AdsNetwork;
import com.dorvilix.binhtd.musicplayer.util.EvenLog;
import com.dorvilix.binhtd.musicplayer.util.TimeManager;

import java.util.concurrent.Callable;

public class Admob extends AdsNetwork {

    protected InterstitialAd interstitialAd;
    protected AdRequest bannerRequest;

    public static final String AD_UNIT_INTERSTITIAL_TEST = "ca-app-pub-3940256099942544/1033173712";
    public static final String AD_UNIT_BANNER_TEST = "ca-app-pub-3940256099942544/6300978111";

    public static final String AD_UNIT_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static final String AD_UNIT_BANNER = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static final String AD_UNIT_BANNER_RECT = "YOUR_ADMOB_BANNER_RECT_AD_UNIT_ID";


    public Admob(Context context) {
        super(context);
    }

    @Override
    public void setUpInterstitial() {
        interstitialAd = new InterstitialAd(context);
        if (isTest) {
            interstitialAd.setAdUnitId(AD_UNIT_INTERSTITIAL_TEST);
        } else {
            interstitialAd.setAdUnitId(AD_UNIT_INTERSTITIAL);
        }
        // Each handler nulls its callback only after call() returns, so a callback that throws
        // stays set and runs again on the next matching event.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests the next interstitial right away, so one is loading or ready for the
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

            @Override
            public void onAdOpened() {
                super.onAdOpened();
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
            public void onAdClicked() {
                super.onAdClicked();
                if (onClicked != null) {
                    try {
                        onClicked.call();
                        onClicked = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void requestInterstitial() {
        // Skips when a load is running or an ad is already waiting, so repeated calls, such as the
        // one on close, don't start overlapping loads.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public ViewGroup setUpBanner() {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);

        if (isTest) {
            adView.setAdUnitId(AD_UNIT_BANNER_TEST);
        } else {
            adView.setAdUnitId(AD_UNIT_BANNER);
        }
        return adView;
    }

    @Override
    public ViewGroup setUpBannerRect() {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        // In test mode the rectangle shares AD_UNIT_BANNER_TEST; only the AdSize sets it apart
        // from the plain banner.
        if (isTest) {
            adView.setAdUnitId(AD_UNIT_BANNER_TEST);
        } else {
            adView.setAdUnitId(AD_UNIT_BANNER_RECT);
        }
        return adView;
    }

    @Override
    public void requestBanner() {
        // Built once from the constructor and reused by every loadBanner and loadBannerRect call.
        bannerRequest = new AdRequest.Builder().build();
    }

    @Override
    public void loadBanner(ViewGroup bannerContainer) {
        // When isEnable is false the container gets no view.
        if (isEnable) {
            AdView adView = (AdView) setUpBanner();
            // A new AdView is made per call, so calling this twice on one container adds two
            // banners.
            adView.loadAd(bannerRequest);
            bannerContainer.addView(adView);
        }
    }

    @Override
    public void loadBannerRect(ViewGroup bannerContainer){
        if (isEnable) {
            AdView adView = (AdView) setUpBannerRect();
            adView.loadAd(bannerRequest);
            bannerContainer.addView(adView);
        }
    }
    @Override
    public void showInterstitial(Callable onClosed, Callable onOpened, Callable onClicked) {
        // If no ad is loaded nothing is shown and the given callbacks are not stored, so a caller
        // waiting on onClosed gets no call.
        if (interstitialAd.isLoaded()) {
            // A null argument keeps whatever callback is already pending instead of clearing it.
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
    }

    @Override
    public void showResumeInterstitial() {
        final TimeManager timeManager = TimeManager.getInstance();
        Long gap = timeManager.getGap();
        // Shows only after more seconds than INTERS_RESUME_TIME have passed since open or since
        // the last resume ad, and only if an ad is loaded. These callbacks replace any pending
        // ones; onClosed is left as it was.
        if (gap > TimeManager.getInstance().getIntersResumeTime() && interstitialAd.isLoaded()) {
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
