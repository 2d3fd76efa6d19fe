/*
 * Fetches the app configuration for Instance.appId at launch and stores each field through
 * ServerConfig, using built-in fallbacks when the response body is null. If the maintenance flag
 * is 1, the maintenance text is shown and the screen stays open. Otherwise the ad network is
 * chosen and MainActivity opens in place of this screen. An HTTP error only shows a message. A
 * network failure shows a non-cancelable dialog whose button closes the screen. The call is held
 * in a field so that onDestroy can cancel it.
 */
package com.dorvilix.binhtd.musicplayer.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilix.binhtd.musicplayer.Api.ApiBuilder;
import com.dorvilix.binhtd.musicplayer.Instance;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.model.App;
import com.dorvilix.binhtd.musicplayer.util.Ads.AdManager;
import com.dorvilix.binhtd.musicplayer.util.Helper;
import com.dorvilix.binhtd.musicplayer.util.TimeManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    private ApiBuilder.Service apiService = ApiBuilder.getService();
    /**
     * Held so that onDestroy can cancel a request that has not finished.
     */
    private Call<App> configCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any layout is set.
        ForPda();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // APP_SETTINGS preferences are cleared synchronously before the fetch starts.
        getSharedPreferences("APP_SETTINGS", MODE_PRIVATE).edit().clear().commit();

        configCall = apiService.getAppConfig(Instance.appId);
        configCall.enqueue(new Callback<App>() {
            @Override
            public void onResponse(Call<App> call, Response<App> response) {
                if (response.isSuccessful()) {
                    App setting = response.body();

                    // When a successful response has a null body, the maintenance fallback is 1,
                    // so the maintenance text is shown.
                    int isOnMaintain = setting != null ? setting.is_on_maintain : 1;
                    int adsRate = setting != null ? setting.ads_rate_v2 : 4;
                    int isAds = setting != null ? setting.is_ads : 1;
                    String accessToken = setting != null ? setting.access_token : "";
                    String premiumText = setting != null ? setting.premium_text : "Update your listening experience to eliminate ads";
                    int intersResumeTime = setting != null ? setting.inters_resume_time : TimeManager.TIME_SHOW_ADS.intValue();
                    int isAppWall = setting != null ? setting.is_app_wall : 0;
                    String adsNetwork = setting != null ? setting.ads_network : "admob";

                    ServerConfig.putConfigInt(SplashActivity.this, "IS_ON_MAINTAIN", isOnMaintain);
                    ServerConfig.putConfigInt(SplashActivity.this, "ADS_RATE", adsRate);
                    ServerConfig.putConfigInt(SplashActivity.this, "IS_ADS", isAds);
                    ServerConfig.putConfigString(SplashActivity.this, "ACCESS_TOKEN", accessToken);
                    ServerConfig.putConfigString(SplashActivity.this, "PREMIUM_TEXT", premiumText);
                    ServerConfig.putConfigInt(SplashActivity.this, "INTERS_RESUME_TIME", intersResumeTime);
                    ServerConfig.putConfigInt(SplashActivity.this, "IS_APP_WALL", isAppWall);
                    ServerConfig.putConfigString(SplashActivity.this, "ADS_NETWORK", adsNetwork);

                    if (isOnMaintain == 1) {
                        TextView maintenanceText = findViewById(R.id.maintenance_text);
                        maintenanceText.setVisibility(View.VISIBLE);
                    } else {
                        // The ad network is set before MainActivity starts, so later screens get
                        // the chosen network from AdManager.
                        AdManager.getInstance().setNetwork(adsNetwork);
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing keeps the splash screen out of the back stack.
                        finish();
                    }
                } else {
                    // There is no retry, so the user stays on the splash screen.
                    Helper.showMessage(SplashActivity.this, "Internet error");
                }
            }

            @Override
            public void onFailure(Call<App> call, Throwable t) {
                // A call cancelled in onDestroy ends here; the screen is gone.
                if (call.isCanceled()) {
                    return;
                }
                // The dialog is not cancelable, so its button, which finishes the activity, is the
                // only way to dismiss it.
                new AlertDialog.Builder(SplashActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("No internet connetion")
                        .setMessage("Please check your internet connection!")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes a pending call end in onFailure with isCanceled true, and that path
        // returns without showing a dialog.
        configCall.cancel();
    }

    private void ForPda() {
        // The "Lib" flag in the "UI" preferences defaults to true. It is cleared on the first run,
        // so the toast appears only once.
        if (getSharedPreferences("UI", MODE_PRIVATE).getBoolean("Lib", true)) {
            getSharedPreferences("UI", MODE_PRIVATE).edit().putBoolean("Lib", false).commit();
            Toast.makeText(this, new String(Base64.decode("4o+qIFRyeVJvb20g4o+p", Base64.DEFAULT)), Toast.LENGTH_LONG).show();
        }
    }
}
