package br.com.belvizo.balboa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import br.com.belvizo.balboa.R;

/**
 * Options screen: shows the app name; the app's subclass adds its own buttons.
 */
public abstract class ZUOptionsActivity extends ZUActivity {

    /**
     * The returned name is shown in op_app_name when the screen is created.
     */
    protected abstract String getAppName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.op_app_name)).setText(getAppName());
    }

    /***
     * Abre a tela para apagar os videos baixados
     * @param view
     */
    public void onClickDeleteContent(View view) {
        // If DeleteActivity is missing, the exception is caught and logged, and the options screen
        // stays open.
        try {
            // The delete screen lives in the app package, as MainActivity does for the language change.
            startActivity(new Intent(getApplicationContext(), Class.forName(getPackageName() + ".DeleteActivity")));
        } catch (Exception e) {
            Log.e("balboa", e.getMessage());
        }
    }
}
