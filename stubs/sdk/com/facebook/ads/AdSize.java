// Stand-in for the Audience Network SDK (not served here): no network; see README, "Stand-ins".
package com.facebook.ads;

/** A banner's size. */
public enum AdSize {
    BANNER_HEIGHT_50, RECTANGLE_HEIGHT_250
}
