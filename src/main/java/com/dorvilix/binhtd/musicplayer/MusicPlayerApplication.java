/*
 * Runs once per process, before any activity or service is created, and sets up the database
 * manager and then the time, ad and app-wall singletons, each given the application as its
 * context.
 */
package com.dorvilix.binhtd.musicplayer;

import android.app.Application;

import com.dorvilix.binhtd.musicplayer.database.DatabaseManager;
import com.dorvilix.binhtd.musicplayer.util.Ads.AdManager;
import com.dorvilix.binhtd.musicplayer.util.Mobvista;
import com.dorvilix.binhtd.musicplayer.util.TimeManager;

/**
 * Sets up the singletons every screen uses before the first activity starts.
 */
public class MusicPlayerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The ad manager must be ready here because every BaseActivity reads its network in a
        // field initialiser.
        DatabaseManager.init(this);
        TimeManager.getInstance().init(this);
        AdManager.getInstance().init(this);
        Mobvista.getInstance().init(this);
    }
}
