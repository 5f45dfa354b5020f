// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.support;

public class ZUUIHelper {
    public static void showToast(String text) { }
}
