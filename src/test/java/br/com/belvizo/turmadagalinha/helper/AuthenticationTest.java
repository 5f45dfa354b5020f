/*
 * Checks how Authentication's subscription check behaves with the carrier's server stopped: a
 * stored future end date keeps the subscription active, and a past one ends it. start and stop
 * give each test its own carrier server. check writes the phone number into the shared
 * preferences, runs the check and drains the main looper. It then asserts that the product manager
 * agrees with the stored activeSubscription flag, and returns that flag.
 */
package br.com.belvizo.turmadagalinha.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadagalinha.SubscriptionActivityTest;

import com.example.carrierapi.CarrierApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored end date of the subscription when the carrier can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    private static final String PKG = "br.com.belvizo.turmadagalinha";
    private static final String COLLECTION = PKG + ".coletanea3";

    private CarrierApiServer carrier;
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PKG, Context.MODE_PRIVATE);

    @Before
    public void start() throws Exception {
        carrier = SubscriptionActivityTest.startCarrier();
    }

    @After
    public void stop() {
        carrier.stop();
    }

    /** Whether the subscription is active after checking the number. */
    private boolean check(String phoneNumber) {
        prefs.edit().putString(PKG + ".phoneNumber", phoneNumber).commit();
        new Authentication(RuntimeEnvironment.getApplication()).checkSubscriptionStatus();
        // Runs everything queued on the main looper, so results posted there land before the flag
        // is read and compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(prefs.getBoolean(PKG + ".activeSubscription", false), ZUProductManager.getInstance().checkPurchaseWithProductID(COLLECTION));
        return prefs.getBoolean(PKG + ".activeSubscription", false);
    }

    @Test
    public void storedEndDateWhenTheCarrierIsUnreachable() {
        // Stopping the server makes the carrier unreachable for the rest of the test.
        carrier.stop();
        // The product starts deactivated. Because check asserts that the manager matches the flag,
        // a true result proves the check itself turned the product on.
        ZUProductManager.getInstance().activateProductWithID(COLLECTION, false);
        prefs.edit().putBoolean(PKG + ".activeSubscription", true).putString(PKG + ".dateSubscriptionEnd", "2099-12-31 23:59:59").commit();
        assertTrue(check("11977778888"));

        // a past end date removes it even without the network
        prefs.edit().putString(PKG + ".dateSubscriptionEnd", "2020-01-01 00:00:00").commit();
        assertFalse(check("11977778888"));
    }
}
