// Stand-in for the Admob SDK (not served here): no network; see README, "Stand-ins".
package com.google.android.gms.ads;

/** Receives an interstitial's events; each does nothing unless overridden. */
public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
