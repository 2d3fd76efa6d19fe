// Stand-in for the Admob SDK (not served here): no network; see README, "Stand-ins".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * An interstitial from a network that fills every request: loadAd makes it loaded; show() of a
 * loaded one unloads it, logs it, and reports it opened, then closed (as a user dismissing it).
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("Admob", "interstitial " + adUnitId + " shown");
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
