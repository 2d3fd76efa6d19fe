/*
 * Static helpers for screens: a short toast, today's date, a two-letter country code with
 * fallbacks, a share chooser for a track title, and a store link to the premium app.
 */
package com.dorvilix.binhtd.musicplayer.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.dorvilix.binhtd.musicplayer.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Helper {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Today's date, as yyyy-MM-dd.
     */
    public static String getToday() {
        // Locale.US keeps the digits ASCII on any device. A new SimpleDateFormat on each call
        // avoids sharing one, since that class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The upper-case country code of the SIM, else of the mobile network, else of the locale.
     */
    public static String getUserCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager.getSimCountryIso();
        // A source is accepted only when it has exactly two characters; null, empty or longer
        // values fall through to the next source.
        if (country == null || country.length() != 2) {
            country = telephonyManager.getNetworkCountryIso();
        }
        if (country == null || country.length() != 2) {
            country = Locale.getDefault().getCountry();
        }
        // Upper-casing with Locale.US avoids locale rules such as the Turkish dotless i.
        return country.toUpperCase(Locale.US);
    }

    public static void shareAppWithTrack(Context context, String trackTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "I'm listening to \"" + trackTitle + "\" on "
                + context.getString(R.string.app_name));
        // createChooser makes the picker show every time, even when the user has set a default
        // app.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Opens the store page of the premium app, whose package is the string premium_app_package.
     */
    public static void goToPremiumApp(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getString(R.string.premium_app_package));
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
