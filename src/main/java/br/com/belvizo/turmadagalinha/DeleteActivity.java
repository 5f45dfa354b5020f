/*
 * Lists the downloaded products in del_listview through DeleteListAdapter for removal, building on
 * the base delete screen, and shows del_no_content when there is nothing to list.
 */
package br.com.belvizo.turmadagalinha;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import br.com.belvizo.balboa.activities.ZUDeleteContentActivity;
import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadagalinha.adapters.DeleteListAdapter;

public class DeleteActivity extends ZUDeleteContentActivity {
    @Override
    protected ListView getListViewResourceId() {
        return findViewById(R.id.del_listview);
    }

    @Override
    protected ZUDeleteContentAdapter getAdapter() {
        // Builds a new adapter from downloadedProducts() on each call.
        return new DeleteListAdapter(this, ZUProductManager.getInstance().downloadedProducts());
    }

    @Override
    public void onCreate(Bundle savedInstanceStance) {
        super.onCreate(savedInstanceStance);
        // The ListView shows this empty view in place of the list while the adapter has no items.
        getListViewResourceId().setEmptyView(findViewById(R.id.del_no_content));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on each resume so the bars stay hidden after returning from other screens.
        enableImmersiveMode(getWindow().getDecorView());
    }

    @Override
    public void onClickClose(View button) {
        onBackPressed();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_delete;
    }
}
