// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.support;

public class ZUTrialPeriod {
    public static int parseDuration(String period) { return 0; }
}
