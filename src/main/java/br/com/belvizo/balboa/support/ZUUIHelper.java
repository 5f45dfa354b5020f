/*
 * Shows a short toast from the application context, so no activity is needed.
 */
package br.com.belvizo.balboa.support;

import android.widget.Toast;

import br.com.belvizo.balboa.ZUApplication;

public class ZUUIHelper {

    public static void showToast(String text) {
        Toast.makeText(ZUApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
