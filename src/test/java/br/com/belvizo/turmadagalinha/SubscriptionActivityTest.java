/*
 * Tests the SMS subscription screen and the start-up recheck against a CarrierApiServer on this
 * machine. Before each test, startCarrier creates the server, stores its base URL under the
 * carrier API preference and makes AsyncTasks run on the calling thread. A button press therefore
 * finishes its request before the next line runs. After each test the server is stopped. check
 * presses the check button, idles the main looper and returns the latest alert's message.
 */
package br.com.belvizo.turmadagalinha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.example.carrierapi.CarrierApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The SMS subscription, checked with the carrier API stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SubscriptionActivityTest {

    private static final String PKG = "br.com.belvizo.turmadagalinha";

    private CarrierApiServer carrier;
    /**
     * The package-named preference file the app writes to, read directly to see what the screen
     * saved.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PKG, Context.MODE_PRIVATE);

    /** Points the setting at a new carrier stand-in; AsyncTasks run at once. */
    public static CarrierApiServer startCarrier() throws Exception {
        CarrierApiServer carrier = new CarrierApiServer();
        RuntimeEnvironment.getApplication().getSharedPreferences(PKG, Context.MODE_PRIVATE).edit()
                .putString(PKG + ".carrierApiBaseURL", carrier.getBaseURL()).commit();
        // Runnable::run executes each task immediately on the thread that submits it, so no
        // background thread is involved.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return carrier;
    }

    @Before
    public void start() throws Exception {
        carrier = startCarrier();
    }

    @After
    public void stop() {
        carrier.stop();
    }

    private String check(SubscriptionActivity activity) {
        activity.findViewById(R.id.sub_btn_check).performClick();
        // Idling lets the callbacks posted to the main looper show the result dialog before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void checksThePhoneNumberWithTheCarrier() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.sub_phone_field);
        // An empty field is refused with the required error, and nothing is saved.
        activity.findViewById(R.id.sub_btn_check).performClick();
        assertEquals(activity.getString(R.string.required), phone.getError().toString());
        assertFalse(prefs.contains(PKG + ".phoneNumber"));

        phone.setText("11987654321");
        // A number the carrier doesn't know is reported inactive, but it is still saved.
        assertEquals(activity.getString(R.string.sub_inactive), check(activity));
        assertEquals("11987654321", prefs.getString(PKG + ".phoneNumber", null));

        // The end date given here is the one the screen must store after the next check.
        carrier.markActive("11987654321", "2099-12-31 23:59:59");
        assertEquals(activity.getString(R.string.sub_active), check(activity));
        assertEquals("2099-12-31 23:59:59", prefs.getString(PKG + ".dateSubscriptionEnd", ""));
        // An active subscription leaves every product the manager holds purchased; the product ID
        // labels any failure.
        for (ZUProduct product : ZUProductManager.getInstance().getObjects()) {
            assertTrue(product.getProductID(), product.isPurchased());
        }
    }

    @Test
    public void startRechecksAStoredSubscription() {
        // A stored active subscription plus an activated product form the state the recheck must
        // undo.
        prefs.edit().putString(PKG + ".phoneNumber", "11911112222").putBoolean(PKG + ".activeSubscription", true).commit();
        ZUProductManager.getInstance().activateProductWithID(PKG + ".coletanea2", false);

        // the carrier doesn't have this number: the start clears it
        RuntimeEnvironment.getApplication().onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean(PKG + ".activeSubscription", true));
        assertFalse(ZUProductManager.getInstance().checkPurchaseWithProductID(PKG + ".coletanea2"));
    }
}
