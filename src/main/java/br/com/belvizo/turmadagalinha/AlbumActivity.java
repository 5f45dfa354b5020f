/*
 * Shows every product from the classic collections of the current language in a horizontal
 * RecyclerView. onCreate starts loading an interstitial, then flattens the collections into one
 * product list in collection order and hands it to AlbumAdapter. The list is built once in
 * onCreate, so later catalog changes do not reach it.
 */
package br.com.belvizo.turmadagalinha;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadagalinha.adapters.AlbumAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends ZUActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_album;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadInterstitial();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // LinearLayoutManager, specifying you only need horizontal scroll:
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Application.mLanguage is set in Application.onCreate from ZUConfigManager; products keep
        // the order of their collections.
        ArrayList<ZUCollection> collecoes = ZUProductManager.getInstance().collectionsWithLanguage(Application.mLanguage, "classic");
        List<ZUProduct> mDataSet = new ArrayList<>();
        for (ZUCollection c : collecoes) {
            mDataSet.addAll(ZUProductManager.getInstance().productsWithCollection(c));
        }
        mAdapter = new AlbumAdapter(mDataSet);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The close button behaves like back; any exception from onBackPressed is printed and
     * swallowed.
     */
    @Override
    public void onClickClose(View v) {
        try {
            onBackPressed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Immersive mode is re-applied on each resume, so returning to the activity hides the system
     * bars again.
     */
    @Override
    public void onResume() {
        super.onResume();
        enableImmersiveMode(getWindow().getDecorView());
    }

}
