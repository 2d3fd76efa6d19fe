// Stand-in for the Audience Network SDK (not served here): no network; see README, "Stand-ins".
package com.facebook.ads;

/** Why an ad failed; the stand-in fills every request, so none is made. */
public class AdError {
}
