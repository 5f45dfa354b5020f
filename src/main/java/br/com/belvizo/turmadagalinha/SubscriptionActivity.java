/*
 * Checks that a phone number was typed and saves it to the app's private preferences, under the
 * package name plus ".phoneNumber". It then builds an Authentication for this activity, attaches a
 * success listener and a failure listener, and starts the check. The outcome is shown only through
 * those listeners, as an alert dialog.
 */
package br.com.belvizo.turmadagalinha;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.turmadagalinha.helper.Authentication;

/**
 * SMS subscription screen: stores the phone number Authentication reads and checks its
 * subscription with the carrier.
 */
public class SubscriptionActivity extends ZUActivity {

    private EditText mPhoneField;

    @Override
    protected void onCreate(Bundle savedInstanceStance) {
        super.onCreate(savedInstanceStance);
        mPhoneField = (EditText) findViewById(R.id.sub_phone_field);
        enableImmersiveMode(getWindow().getDecorView());
    }

    public void onClickCheckSubscription(View button) {
        // Whitespace is trimmed first, so a blank entry is refused with an error on the field, and
        // nothing is stored or checked.
        String phoneNumber = mPhoneField.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNumber)) {
            mPhoneField.setError(getString(R.string.required));
            return;
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the number can already be read when the check below starts.
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(getPackageName() + ".phoneNumber", phoneNumber).apply();

        Authentication authentication = new Authentication(this);

        // The listeners may be called from a background task, so the answer is shown on the UI thread.
        authentication.setAuthenticationListenerSuccess(new Authentication.AuthenticationListenerSuccess() {
            @Override
            public void onAuthenticationSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The last dialog argument is true here and false in the failure dialog;
                        // only that flag and the texts differ.
                        showAlertDialog(getString(R.string.success), getString(R.string.sub_active), true);
                    }
                });
            }
        });

        authentication.setAuthenticationListenerFail(new Authentication.AuthenticationListenerFail() {
            @Override
            public void onAuthenticationFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog(getString(R.string.error), getString(R.string.sub_inactive), false);
                    }
                });
            }
        });

        authentication.checkSubscriptionStatus();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_subscription;
    }
}
