package com.dorvilix.binhtd.musicplayer.event;

import java.util.concurrent.Callable;

/**
 * Asks the screen on top to show an interstitial; callback, when not null, runs after it closes.
 */
public class OnShowIntersAds {
    public final Callable callback;

    public OnShowIntersAds(Callable callback) {
        this.callback = callback;
    }
}
