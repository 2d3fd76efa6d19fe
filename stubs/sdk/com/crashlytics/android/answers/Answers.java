// Stand-in for the Answers analytics SDK (not served here): it only logs the events; see README, "Stand-ins".
package com.crashlytics.android.answers;

import android.util.Log;

/** Receives the app's custom events and logs each under "Answers". */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
