/*
 * Pairs the splash screen's view callbacks with its presenter's actions; the presenter checks
 * connectivity and loads configs, and reports back only through the View methods.
 */
package com.zalvizo.animemusic.views.splash;

import android.content.Context;

public class SplashContract {
    interface View {
        void gotoMainScreen();
        void goFinish();
        void showMaintainDialog(String title, String message);
        void isInternetAvailable(boolean isAvailable);
    }

    interface Presenter {
        void setView(View view);
        void getConfigs();
        void checkInternet(Context context);
    }
}
