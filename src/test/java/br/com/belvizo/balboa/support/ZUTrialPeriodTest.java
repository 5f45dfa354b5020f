package br.com.belvizo.balboa.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZUTrialPeriodTest {

    @Test
    public void parsesTheStoresTrialPeriodsIntoDays() {
        assertEquals(3, ZUTrialPeriod.parseDuration("P3D"));
        assertEquals(7, ZUTrialPeriod.parseDuration("P1W"));
        assertEquals(365 + 14 + 3, ZUTrialPeriod.parseDuration("P1Y2W3D"));
        assertEquals(0, ZUTrialPeriod.parseDuration(""));
    }
}
