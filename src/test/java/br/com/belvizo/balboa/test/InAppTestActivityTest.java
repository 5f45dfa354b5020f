/*
 * Exercises InAppTestActivity, which lists products, then collections, then promos, with each
 * row's background green or red by ownership, and checks that a test purchase from a row's dialog
 * turns that row green. bindStore with no items gives the screen a store to bind with nothing on
 * sale.
 */
package br.com.belvizo.balboa.test;

import static br.com.belvizo.balboa.fragments.ShopSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.models.managers.ZUPromoManager;

@RunWith(RobolectricTestRunner.class)
public class InAppTestActivityTest {

    /**
     * The row's background must be a ColorDrawable; row is a child index, so only rows that have
     * been laid out can be read.
     */
    private static int color(ListView list, int row) {
        return ((ColorDrawable) list.getChildAt(row).getBackground()).getColor();
    }

    @Test
    public void listsColouredByPurchaseAndTestPurchaseTurnsTheRowGreen() {
        bindStore();
        InAppTestActivity activity = Robolectric.buildActivity(InAppTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InAppTestActivity.class)).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(34, list.getAdapter().getCount()); // every product of the catalog
        assertEquals(Color.GREEN, color(list, 0)); // the free embedded product
        assertEquals(P + "pt1_2", ((TextView) list.getChildAt(1).findViewById(R.id.productID)).getText().toString());
        assertEquals(Color.RED, color(list, 1));

        // Tapping row 1 opens a dialog whose first item makes the test purchase of pt1_2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(Color.GREEN, color(list, 1));

        // collections, then promos
        ViewGroup buttons = (ViewGroup) ((ViewGroup) list.getParent()).getChildAt(0);
        // The second button switches the list to collections, and the third to promos.
        buttons.getChildAt(1).performClick();
        idle();
        assertEquals(P + "coletanea1", ((TextView) list.getChildAt(0).findViewById(R.id.productID)).getText().toString());
        assertEquals(Color.RED, color(list, 0));
        buttons.getChildAt(2).performClick();
        idle();
        assertEquals(Color.RED, color(list, 0));
        assertEquals(7, list.getAdapter().getCount()); // six promos and one legacy
        // a promo that is both current and legacy is one row
        ZUPromoManager.getInstance().getLegacyObjects().put(P + "coletaneatodos", ZUPromoManager.getInstance().getObjects().get(P + "coletaneatodos"));
        try {
            // The promo now in both maps still counts once, so the total stays 7.
            assertEquals(7, list.getAdapter().getCount());
        } finally {
            ZUPromoManager.getInstance().getLegacyObjects().remove(P + "coletaneatodos");
        }
    }
}
