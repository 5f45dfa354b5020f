package br.com.belvizo.balboa.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;

import org.robolectric.RuntimeEnvironment;

import br.com.belvizo.balboa.R;

/** What the tests share: the store bound as the phone's store would, and the parental gate. */
public final class ShopSupport {

    /**
     * The prefix every SKU and product ID shares.
     */
    public static final String P = "br.com.belvizo.turmadagalinha.";

    /** Binds a new store stand-in that sells the given "type:sku:micros" items in BRL. */
    public static StoreBillingService bindStore(String... items) {
        StoreBillingService store = new StoreBillingService(RuntimeEnvironment.getApplication());
        for (String item : items) {
            String[] f = item.split(":");
            // For example "inapp:lifetime:99900000" adds P + "lifetime" at 99.90 BRL.
            // Subscriptions get the ISO 8601 period P7D; in-app items get null.
            store.addSku(f[0], P + f[1], Long.parseLong(f[2]), "BRL", f[0].equals("subs") ? "P7D" : null);
        }
        // Robolectric routes a bind for the billing action on the Play Store package to this
        // object, so the app's bindService reaches it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Store"), store);
        return store;
    }

    /** A store selling what the new shop asks for: the promos, each classic pt collection at 4.90, each mini at 2.90. */
    public static StoreBillingService bindNewShopStore(String classicPromoMicros) {
        StoreBillingService store = bindStore("inapp:coletaneatodos:" + classicPromoMicros, "inapp:mini.pt.all.2:29900000");
        // Minis 1 to 8 at 2900000 micros (2.90). Classic collections only 1 to 4, at 4.90.
        for (int n = 1; n <= 8; n++) {
            store.addSku("inapp", P + "mini.pt." + n, 2900000, "BRL", null);
            if (n <= 4) store.addSku("inapp", P + "coletanea" + n, 4900000, "BRL", null);
        }
        return store;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the open parental gate's question through its views, right as a grown-up would or wrong. */
    public static void answerGate(Activity activity, boolean right) {
        idle();
        // Reads the question as space-separated words: word 0 and word 2 are the factors. For
        // example "3 x 4" gives 12.
        String[] question = ((TextView) activity.findViewById(R.id.zu_pc_question)).getText().toString().split(" ");
        int answer = Integer.parseInt(question[0]) * Integer.parseInt(question[2]);
        ((EditText) activity.findViewById(R.id.zu_pc_answer)).setText(String.valueOf(right ? answer : answer + 1));
        activity.findViewById(R.id.zu_pc_ok).performClick();
        idle();
    }

    /** The store's answer to the purchase screen the app started: paid, or with the given data. */
    public static void answerPurchase(Activity activity, Intent data) {
        // Reuses the request code the app started the screen with, so its result handler accepts
        // the answer.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, data);
        idle();
    }
}
