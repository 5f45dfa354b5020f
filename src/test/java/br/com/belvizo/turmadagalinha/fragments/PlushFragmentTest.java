/*
 * Checks the plush page's buy button. With English set as the current language before launch, buy
 * passes the gate and opens the English shop's product address.
 */
package br.com.belvizo.turmadagalinha.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.belvizo.balboa.fragments.ShopSupport;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The plush page on the home screen: buy, behind the gate, opens the current language's shop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlushFragmentTest {

    @Test
    public void buyOpensTheShopOfTheCurrentLanguage() {
        // Set before launch so the activity and the fragment read English.
        ZUConfigManager.getInstance().setCurrentLanguage("en");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.displayFragment(new PlushFragment(), "plush", true);
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(activity).getNextStartedActivity() != null) ; // drop earlier starts

        // Earlier starts were drained just above, so the next intent read is the one this buy
        // produces.
        activity.findViewById(R.id.ba_buy).performClick();
        ShopSupport.answerGate(activity, true);
        assertEquals("https://shop-en.example/products/plush-toy", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
