// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.support;

public class ZUFileHelper {
    public static String getBlundesPath() { return null; }
}
