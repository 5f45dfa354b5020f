/*
 * Static wrappers that look up a view by id, either in an activity or under a given view.
 */
package br.com.belvizo.balboa.support;

import android.app.Activity;
import android.view.View;

public class ZUFinder {

    public static View findViewById(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static View findViewById(View view, int id) {
        return view.findViewById(id);
    }
}
