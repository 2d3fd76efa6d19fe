// Stand-in for the Admob SDK (not served here): no network; see README, "Stand-ins".
package com.google.android.gms.ads;

/** A banner's size. */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
