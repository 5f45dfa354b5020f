/*
 * Offers two ways to sign in, SMS subscription or email login, each behind a parental-control
 * check. This screen starts SubscriptionActivity or ZULoginActivity only from the check's success
 * callback.
 */
package br.com.belvizo.turmadagalinha;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.fragments.ZUParentalControl;

public class LoginChooserActivity extends ZUActivity {
    @Override
    protected void onCreate(Bundle savedInstanceStance) {
        super.onCreate(savedInstanceStance);
        enableImmersiveMode(getWindow().getDecorView());
    }

    public void onClickSMS(View button) {
        // The parental gate runs first, and the subscription screen starts only from its success
        // callback.
        showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                Intent i = new Intent(getApplicationContext(), SubscriptionActivity.class);
                startActivity(i);
            }
        });
    }

    public void onClickEmail(View button) {
        // Same gate as the SMS option, but success opens ZULoginActivity.
        showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                Intent i = new Intent(getApplicationContext(), ZULoginActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_login_choose;
    }
}
