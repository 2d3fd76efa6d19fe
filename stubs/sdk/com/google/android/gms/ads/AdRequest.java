// Stand-in for the Admob SDK (not served here): no network; see README, "Stand-ins".
package com.google.android.gms.ads;

/** A request for an ad; the stand-in fills every one. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
