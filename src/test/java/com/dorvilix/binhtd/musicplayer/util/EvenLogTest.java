/*
 * Tests that EvenLog events reach the Answers log with their attributes in insertion order, and
 * that Helper.getUserCountry takes the SIM country first, then the network country, then the
 * locale, upper-cased.
 */
package com.dorvilix.binhtd.musicplayer.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EvenLogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anEventReachesAnswersWithItsAttributes() {
        EvenLog.chooseTrack(1004, "Love Song for You", context);
        String logged = ShadowLog.getLogsForTag("Answers").get(0).msg;
        // The pattern fixes the attribute order and accepts any date for Time as four, two and two
        // digits; Country is US from the default setup.
        assertTrue(logged, logged.matches(
                "Choose track \\{Track ID=1004, Track name=Love Song for You, Time=\\d{4}-\\d{2}-\\d{2}, Country=US}"));
    }

    @Test
    public void theCountryComesFromTheSimElseTheNetworkElseTheLocale() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals("US", Helper.getUserCountry(context));
        // Each setting overrides what came before: a network country of "de" gives DE, then a SIM
        // country of "fr" wins over it with FR.
        shadowOf(telephony).setNetworkCountryIso("de");
        assertEquals("DE", Helper.getUserCountry(context));
        shadowOf(telephony).setSimCountryIso("fr");
        assertEquals("FR", Helper.getUserCountry(context));
    }
}
