// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.activities;

import android.widget.ListView;

import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;

public abstract class ZUDeleteContentActivity extends ZUActivity {
    protected abstract ListView getListViewResourceId();
    protected abstract ZUDeleteContentAdapter getAdapter();
}
