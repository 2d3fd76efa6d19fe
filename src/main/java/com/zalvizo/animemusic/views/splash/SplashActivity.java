/*
 * Runs the launch screen: when it is the task root it builds a SplashPresenter, asks it to check
 * connectivity, and reacts to the presenter's callbacks by retrying, showing a blocking
 * maintenance dialog, or opening MainActivity and finishing. While offline it shows a
 * non-cancelable retry dialog that loops back into the connectivity check. It also creates a
 * BillingManager and bumps a stored app-open counter. When given the ads-free product, it records
 * in shared preferences whether the purchase history contains it.
 */
package com.zalvizo.animemusic.views.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.base.BaseActivity;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.billing.BillingManager;
import com.zalvizo.animemusic.views.main.MainActivity;

import java.util.List;

import timber.log.Timber;

public class SplashActivity extends BaseActivity implements SplashContract.View,
        BillingManager.BillingUpdatesListener {

    private SplashPresenter presenter;
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launching again while the app's task already exists puts this activity on top rather
        // than at the root; finishing here keeps the running screens and skips the startup flow.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        // The presenter must exist and hold this view before initData, because checkInternet calls
        // straight back into isInternetAvailable.
        presenter = new SplashPresenter(this);
        presenter.setView(this);
        initView();
        initData();

        try {
            billingManager = new BillingManager(this);
            // Counts launches, so a stored value of 4 becomes 5; an exception from billing setup
            // or the counter is dropped and startup continues.
            int numberOfOpen = SharedPreferenceHelper.getInstance(this).getNumberOfAppOpen();
            SharedPreferenceHelper.getInstance(this).saveNumberOfAppOpen(numberOfOpen + 1);
        }catch (Exception ex){

        }

    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        presenter.checkInternet(this);
    }

    @Override
    public void changeColorStatusBar() {
        // setStatusBarColor exists only from API 21, and the window must draw system bar
        // backgrounds and not be translucent for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    public void isInternetAvailable(boolean internetAvailable) {
        if (internetAvailable) {
            presenter.getConfigs();
        } else {
            // Skips the dialog if the activity is already closing, since showing a window for a
            // finishing activity can fail.
            if (!isFinishing()) {
                final SweetAlertDialog dialog = new SweetAlertDialog(
                        new ContextThemeWrapper(this, R.style.AlertDialogCustom),
                        SweetAlertDialog.ERROR_TYPE);
                dialog.setTitleText(getString(R.string.dialog_no_internet_title))
                        .setContentText(getString(R.string.dialog_no_internet_message))
                        .setConfirmText(getString(R.string.dialog_retry_button));
                dialog.setCancelable(false);
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Retry closes this dialog before rechecking, so at most one offline
                        // dialog is on screen at a time.
                        dialog.dismissWithAnimation();
                        presenter.checkInternet(SplashActivity.this);
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void gotoMainScreen() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void goFinish() {
        // Called when the config request fails; re-running the connectivity check either calls
        // getConfigs again or shows the offline dialog, so failures keep looping until a request
        // succeeds.
        presenter.checkInternet(this);
    }

    @Override
    public void showMaintainDialog(String title, String message) {
        // A null title or message falls back to the built-in maintenance strings; the presenter
        // passes a null title in every case.
        if (title == null) {
            title = getString(R.string.dialog_maintain_title);
        }

        if (message == null) {
            message = getString(R.string.dialog_maintain_message);
        }

        final SweetAlertDialog dialog = new SweetAlertDialog(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom),
                SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText(title)
                .setContentText(message)
                .setConfirmText(getString(R.string.dialog_exit_button));
        // Not cancelable, and its only button finishes the activity, so maintenance mode offers no
        // way into the app from here.
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Timber.d("Purchase updated: %s", responseCode);
    }

    @Override
    public void handleAdsFree(final SkuDetails adsFree) {
        billingManager.getBillingClient()
                .queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                        // Response code 0 is the billing library's OK; on any other code or a null
                        // list nothing is written, so the previously stored flag stays as it was.
                        if (responseCode == 0) {
                            if(purchasesList!=null) {
                                boolean isPurchassed = false;
                                // Any matching SKU marks the product as owned: 1 is stored when
                                // one is found, 0 when the history lacks it.
                                for (Purchase purchase : purchasesList) {
                                    if (purchase.getSku().equals(adsFree.getSku())) {
                                        isPurchassed = true;
                                    }
                                }
                                if(isPurchassed){
                                    SharedPreferenceHelper.getInstance(SplashActivity.this).saveIsPurchasedAdsFree(1);
                                }else{
                                    SharedPreferenceHelper.getInstance(SplashActivity.this).saveIsPurchasedAdsFree(0);
                                }
                            }
                        }
                    }
                });
    }
}
