// Stand-in for the Admob SDK (not served here): no network; see README, "Stand-ins".
package com.google.android.gms.ads;

/** A banner's size in dp; -1 is the full width. */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
