package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.widget.ListView;

import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;

/**
 * Lists the downloaded content in the subclass's ListView through the subclass's adapter.
 */
public abstract class ZUDeleteContentActivity extends ZUActivity {

    /**
     * Returns the ListView that gets the adapter. It is called once, after super.onCreate.
     */
    protected abstract ListView getListViewResourceId();

    protected abstract ZUDeleteContentAdapter getAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate, so both abstract methods run at that point.
        getListViewResourceId().setAdapter(getAdapter());
    }
}
