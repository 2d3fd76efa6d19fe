/*
 * Sends app usage events to Crashlytics Answers as custom events. Each method builds one
 * CustomEvent with a fixed name and adds any item ID and name it is given. It then stamps "Time"
 * from Helper.getToday() and "Country" from Helper.getUserCountry(context), and logs the event.
 * The context is used only for the country lookup.
 */
package com.dorvilix.binhtd.musicplayer.util;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class EvenLog {

    /**
     * The int ID is boxed and stored as a number attribute, while the name is a string attribute.
     * The same shape is reused by the other track events below.
     */
    public static void choosePlaylist(int id, String name, Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Choose playlist")
                .putCustomAttribute("Playlist ID", id)
                .putCustomAttribute("Playlist name", name)
                .putCustomAttribute("Time", Helper.getToday())
                .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }

    /**
     * Same attributes as choosePlaylist, under the "Track ID" and "Track name" keys.
     */
    public static void chooseTrack(int id, String name, Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Choose track")
                .putCustomAttribute("Track ID", id)
                .putCustomAttribute("Track name", name)
                .putCustomAttribute("Time", Helper.getToday())
                .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }

    /**
     * Shares the "Track ID" and "Track name" keys with chooseTrack, so the track attributes of
     * both events line up.
     */
    public static void favoriteTrack(int id, String name, Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Favorite track")
                .putCustomAttribute("Track ID", id)
                .putCustomAttribute("Track name", name)
                .putCustomAttribute("Time", Helper.getToday())
                .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }

    /**
     * Only the search text is logged, under the "Track name" key; a search has no ID attribute.
     */
    public static void searchTrack(String name, Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Search track")
                .putCustomAttribute("Track name", name)
                .putCustomAttribute("Time", Helper.getToday())
                .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }

    /**
     * Same attributes as chooseTrack, under the "Share track" event name.
     */
    public static void shareTrack(int id, String name, Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Share track")
                .putCustomAttribute("Track ID", id)
                .putCustomAttribute("Track name", name)
                .putCustomAttribute("Time", Helper.getToday())
                .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }

    /**
     * App-level events from here on carry only the Time and Country attributes.
     */
    public static void shareApp(Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Share app")
                        .putCustomAttribute("Time", Helper.getToday())
                        .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }

    public static void rateApp(Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Rate app")
                        .putCustomAttribute("Time", Helper.getToday())
                        .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }

    public static void moreApp(Context context) {
        Answers.getInstance().logCustom(new CustomEvent("More app")
                .putCustomAttribute("Time", Helper.getToday())
                .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }

    /**
     * Logged under "Upgrade premium", which differs from the method name.
     */
    public static void getPremium(Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Upgrade premium")
                .putCustomAttribute("Time", Helper.getToday())
                .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }

    public static void clickGift(Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Click Gift")
                .putCustomAttribute("Time", Helper.getToday())
                .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }

    /**
     * Called by the click callback of the resume interstitial in both Admob and FAN.
     */
    public static void clickInterOnResume(Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Click inters on resume")
                .putCustomAttribute("Time", Helper.getToday())
                .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }

    /**
     * Called by the onOpened callback of the resume interstitial, under the name "Show inters on
     * resume".
     */
    public static void openInterOnResume(Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Show inters on resume")
                .putCustomAttribute("Time", Helper.getToday())
                .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }

    public static void discoverApp(Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Discover app")
                .putCustomAttribute("Time", Helper.getToday())
                .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }

    public static void clickNotification(Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Click notification")
                .putCustomAttribute("Time", Helper.getToday())
                .putCustomAttribute("Country", Helper.getUserCountry(context))
        );
    }
}
