package br.com.belvizo.balboa.support;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The store's trial periods are ISO 8601 periods: P3D, P1W, P1Y2W3D.
 */
public class ZUTrialPeriod {

    /**
     * Days of the period (a year is 365 days, a week 7); 0 when it is not a period.
     */
    public static int parseDuration(String period) {
        // The pattern is anchored, so months, time parts or extra text give 0, and a bare "P"
        // gives 0 days. For example, P1Y2W3D = 365 + 14 + 3 = 382.
        Matcher m = Pattern.compile("^P(?:(\\d+)Y)?(?:(\\d+)W)?(?:(\\d+)D)?$").matcher(period);
        if (!m.find()) {
            return 0;
        }
        int days = 0;
        int[] daysPerUnit = {365, 7, 1};
        for (int i = 0; i < daysPerUnit.length; i++) {
            if (m.group(i + 1) != null) {
                // A number past int range throws NumberFormatException.
                days += daysPerUnit[i] * Integer.parseInt(m.group(i + 1));
            }
        }
        return days;
    }
}
