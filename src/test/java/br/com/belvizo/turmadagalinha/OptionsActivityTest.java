/*
 * Drives the options screen and the login chooser under Robolectric, checking each button by the
 * activity it starts or by the data its intent carries. click taps a view. For gated buttons it
 * first asserts that nothing started, then answers the gate so the real start can be read. started
 * reduces that intent to its target class name. The options test runs as one sequence: ownership
 * is set before launch, then restore runs, then a second launch happens with the logged-in flag
 * set. Each step relies on the preferences and product state left by the one before.
 */
package br.com.belvizo.turmadagalinha;

import static br.com.belvizo.balboa.fragments.ShopSupport.answerGate;
import static br.com.belvizo.balboa.fragments.ShopSupport.bindStore;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.com.belvizo.balboa.models.managers.ZUProductManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options screen and the login chooser it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class OptionsActivityTest {

    /**
     * Package name, used here as the shared-preferences file name, as the product-ID prefix and as
     * the listing ID the review link must carry.
     */
    private static final String PKG = "br.com.belvizo.turmadagalinha";

    /** What the click started (nothing before the gate). */
    private static Intent click(Activity activity, int id, boolean gate) {
        activity.findViewById(id).performClick();
        if (gate) {
            // A gated button must start nothing before answerGate; if it did, this fails instead
            // of the early intent being mistaken for the gated one.
            assertNull(shadowOf(activity).getNextStartedActivity());
            answerGate(activity, true);
        }
        // Pops the oldest unread start, so each call reads the intent its own click produced,
        // provided every earlier start was read. Returns null when nothing started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String started(Activity activity, int id, boolean gate) {
        // Throws a NullPointerException if nothing started or the intent names no component, as
        // with implicit intents; use click for those.
        return click(activity, id, gate).getComponent().getClassName();
    }

    @Test
    public void optionsScreen() {
        // Set before the activity is built so the restore step later in this test has an owned
        // collection to activate.
        bindStore().setOwned("inapp", PKG + ".coletanea2");
        OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();

        assertEquals("Turma da Galinha", ((TextView) activity.findViewById(R.id.op_app_name)).getText().toString());
        assertEquals("Português", ((TextView) activity.findViewById(R.id.op_lang_indicator)).getText().toString());
        activity.findViewById(R.id.op_btn_language).performClick();
        // Four rows in the latest dialog's list: the language choices offered.
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

        assertEquals(SubscriptionActivity.class.getName(), started(activity, R.id.op_btn_subscriptions, false));
        assertEquals(DeleteActivity.class.getName(), started(activity, R.id.op_btn_delete, false));
        assertEquals(LoginChooserActivity.class.getName(), started(activity, R.id.onClickLogin, false));
        // The share intent is wrapped, so the one to inspect sits under EXTRA_INTENT, the way a
        // chooser carries its target.
        Intent share = click(activity, R.id.onClickShare, true).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Turma da Galinha"));
        // Review, help, site and partner each pass the gate and are checked only by their data
        // URI.
        assertEquals("market://details?id=" + PKG, click(activity, R.id.onClickReview, true).getDataString());
        assertEquals("mailto:" + activity.getString(R.string.op_help_email), click(activity, R.id.onClickHelp, true).getDataString());
        assertEquals(activity.getString(R.string.op_url_site), click(activity, R.id.onClickBelviZo, true).getDataString());
        assertEquals(activity.getString(R.string.op_url_partner), click(activity, R.id.onCLickPartner, true).getDataString());

        // restore activates what the store owns, then closes
        activity.findViewById(R.id.op_btn_restore).performClick();
        assertTrue(ZUProductManager.getInstance().checkPurchaseWithProductID(PKG + ".coletanea2"));
        assertTrue(activity.isFinishing());

        // once logged in there is no login entry; close returns home
        activity.getSharedPreferences(PKG, Context.MODE_PRIVATE).edit().putBoolean("isLoggedIn", true).commit();
        // Rebuilt so onCreate reads the new login flag; the first instance is already finishing.
        activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.onClickLogin).getVisibility());
        activity.findViewById(R.id.op_btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginChooserOpensSmsAndEmailBehindTheGate() {
        LoginChooserActivity activity = Robolectric.buildActivity(LoginChooserActivity.class).setup().get();
        assertEquals(SubscriptionActivity.class.getName(), started(activity, R.id.login_btn_sms, true));
        assertEquals(ZULoginActivity.class.getName(), started(activity, R.id.login_btn_email, true));
    }
}
