/*
 * Tracks whole seconds since a reference time, which the resume interstitials use. init sets the
 * reference to now, getGap returns the seconds since it, and resetTimeOpenApp moves it to now.
 * init must run before getGap and getIntersResumeTime, which read openAppTime and context.
 */
package com.dorvilix.binhtd.musicplayer.util;

import android.content.Context;

import com.dorvilix.binhtd.musicplayer.ServerConfig;

public class TimeManager {

    public static final Long TIME_SHOW_ADS = 300L;

    private static TimeManager instance = null;
    private Context context;
    Long openAppTime;

    private TimeManager() {
    }

    public static synchronized TimeManager getInstance() {
        if (instance == null) {
            instance = new TimeManager();
        }
        return instance;
    }

    /**
     * Reads the server value as an int and widens it to long so it compares with getGap.
     */
    public Long getIntersResumeTime(){
        int timeConfig = ServerConfig.getConfigInt(context, "INTERS_RESUME_TIME");
        return (long) timeConfig;
    }
    public void init(Context context) {
        this.context = context;
        openAppTime = System.currentTimeMillis() / 1000L;
    }

    private Long getNow() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Example: a reference of 1000 s and a current time of 1400 s give 400. With
     * INTERS_RESUME_TIME at 300, the ad may show.
     */
    public Long getGap() {
        return getNow() - openAppTime;
    }

    public void resetTimeOpenApp() {
        openAppTime = getNow();
    }

}
