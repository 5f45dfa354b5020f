/*
 * Options screen that shows the app name and the current language, opens subscriptions, and closes
 * with finish() instead of going back.
 */
package br.com.belvizo.turmadagalinha;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUOptionsActivity;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;

public class OptionsActivity extends ZUOptionsActivity {
    @Override
    protected String getAppName() {
        return getString(R.string.app_name);
    }

    public void onClickSubscriptions(View button) {
        startActivity(new Intent(this, SubscriptionActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The current language code is used as a string resource name. getIdentifier returns 0 if
        // no such string exists, and getString(0) then throws Resources.NotFoundException.
        int languageID = getResources().getIdentifier(
                ZUConfigManager.getInstance().getCurrentLanguage(),
                "string",
                getPackageName()
        );
        ((TextView) findViewById(R.id.op_lang_indicator)).setText(getString(languageID));
        // Runs on each resume, together with the language label refresh above.
        enableImmersiveMode(getWindow().getDecorView());
    }

    @Override
    public void onClickClose(View button) {
        finish();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_options;
    }
}
