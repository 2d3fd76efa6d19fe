// Stand-in for the Audience Network SDK (not served here): no network; see README, "Stand-ins".
package com.facebook.ads;

/** Any ad that reports to a listener. */
public interface Ad {
}
