/*
 * Drives startup decisions for a SplashContract.View. checkInternet reports connectivity to the
 * view, and getConfigs fetches the remote configs, stores them, and tells the view either to show
 * maintenance or to open the main screen. setView must be called before either method, because
 * both call the view without a null check.
 */
package com.zalvizo.animemusic.views.splash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

import timber.log.Timber;

public class SplashPresenter implements SplashContract.Presenter {

    private SplashContract.View view;
    private Context context;


    public SplashPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setView(SplashContract.View view) {
        this.view = view;
    }

    @Override
    public void getConfigs() {
        RequestService.getInstance().getConfigs(new ApiCallback<Configs>() {
            @Override
            public void onSuccess(Configs model) {
                // Configs are stored before any branch is taken, whether or not maintenance
                // follows.
                if (context != null) {
                    SharedPreferenceHelper.getInstance(context).saveConfigs(model);
                }
                // Checks run in order: no model, then the maintenance flag equal to 1, then a
                // version match against "240"; only a model that passes all three reaches the main
                // screen.
                if (model == null) {
                    view.showMaintainDialog(null, null);
                } else if (model.getIsOnMaintain() == 1) {
                    view.showMaintainDialog(null, model.getMaintenanceText());
                } else if (model.getVersionMaintain().equalsIgnoreCase("240")) {
                    view.showMaintainDialog(null, model.getMaintenanceText());
                } else {
                    view.gotoMainScreen();
                }
            }

            @Override
            public void onError(NetworkError networkError) {
                view.goFinish();
                Timber.e(networkError);
            }
        });
    }

    @Override
    public void checkInternet(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Uses the context passed in, not the stored one; having no active network and having one
        // that is not yet connected both count as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();

        view.isInternetAvailable(isAvailable);
    }
}
