/*
 * Divides by 1000 until the value is under 1000 or the largest unit is reached, then prints at
 * most one decimal followed by the unit letter.
 */
package com.dorvilix.binhtd.musicplayer.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Shortens a count for display: 950 stays "950", 1234 gives "1.2K", 5600000 gives "5.6M".
 */
public class FormatNumber {
    private static final String[] UNITS = {"K", "M", "B"};

    public static String format(int number) {
        // Anything below 1000, negatives included, is printed in full with no unit.
        if (number < 1000) {
            return String.valueOf(number);
        }
        double value = number;
        int unit = -1;
        // 5600000 loops twice, to 5600 and then 5.6 with unit 1, giving "5.6M"; unit stops at
        // index 2, so B is the largest suffix.
        while (value >= 1000 && unit < UNITS.length - 1) {
            value /= 1000;
            unit++;
        }
        // Locale.US fixes the decimal point, and "0.#" rounds half-even, so 1250 becomes 1.25 and
        // prints as "1.2K".
        return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(value) + UNITS[unit];
    }
}
