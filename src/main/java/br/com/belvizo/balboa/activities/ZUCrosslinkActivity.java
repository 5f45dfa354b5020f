/*
 * Builds the more-apps screen at creation: one button per app id, added in order to the list, each
 * logging the click and then opening the store page whose URL is the config's more-apps prefix
 * followed by that id.
 */
package br.com.belvizo.balboa.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.support.ZUAnalytics;

/**
 * More apps: each app of the list opens in the store through the config's more-apps prefix. It is
 * opened behind the parental control, so the entries open directly.
 */
public class ZUCrosslinkActivity extends ZUActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.zu_activity_crosslink;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two arrays are paired by index, and the loop runs over the ids, so the names array
        // must have at least as many entries as the ids array.
        String[] appIds = getResources().getStringArray(R.array.balboa_more_apps_ids);
        String[] appNames = getResources().getStringArray(R.array.balboa_more_apps_names);
        LinearLayout list = (LinearLayout) findViewById(R.id.zu_crosslink_list);

        for (int i = 0; i < appIds.length; i++) {
            // The URL is built once per button and captured final by its listener; for example,
            // prefix P and id X give the URL P followed by X.
            final String url = ZUConfigManager.getInstance().getMoreAppsURLPrefix() + appIds[i];
            Button button = new Button(this);
            button.setText(appNames[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZUAnalytics.logClickedMoreApps();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
            list.addView(button);
        }
    }
}
