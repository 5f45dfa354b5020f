/*
 * Only chooses its layout and enters immersive mode when created; nothing else is overridden.
 */
package br.com.belvizo.turmadagalinha;

import android.os.Bundle;

import br.com.belvizo.balboa.activities.ZUActivity;

/**
 * E-mail login screen; its layout hosts LoginFragment.
 */
public class ZULoginActivity extends ZUActivity {
    @Override
    protected void onCreate(Bundle savedInstanceStance) {
        super.onCreate(savedInstanceStance);
        enableImmersiveMode(getWindow().getDecorView());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_login;
    }
}
