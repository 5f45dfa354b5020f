/*
 * Shows a list of downloaded classic videos and plays the one tapped. onCreateView wires the close
 * controls to MainActivity.closeFragments and passes ZUApplication.mLanguage to
 * updatePlaylistData. That method picks the product list, binds it to a PlaylistAdapter and, on a
 * tap, gives the same list and position to ZUPlaylistManager before playing on Chromecast or in
 * ZUVideoActivity. With no language set, the classic collections of four languages are merged;
 * otherwise only classic collections of that exact language are used.
 */
package br.com.belvizo.turmadagalinha.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ZUChromecastManager;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;
import br.com.belvizo.turmadagalinha.adapters.PlaylistAdapter;

import java.util.ArrayList;

public class PlaylistClassicFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_classic, container, false);
        // The host must be MainActivity, because both close handlers call closeFragments on it.
        final MainActivity mActivity = (MainActivity) container.getContext();

        view.findViewById(R.id.closeBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.closeFragments();
            }
        });

        View root = view.findViewById(R.id.pl_mini_root);
        // If the layout has no pl_mini_root, findViewById returns null, and only the close button
        // dismisses the screen.
        if (root != null) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.closeFragments();
                }
            });
        }

        updatePlaylistData(ZUApplication.mLanguage, view);
        return view;
    }

    private void updatePlaylistData(String language, View mView) {
        ArrayList<ZUProduct> collArrayList;

        // A null or empty language both fall back to the merged list of all four languages.
        if (language != null && !language.equals("")) {
            collArrayList = playableProducts(language);
        } else {
            collArrayList = playableProducts();
        }

        PlaylistAdapter adapter = new PlaylistAdapter(collArrayList);

        ListView listView = (ListView) mView.findViewById(R.id.pl_listview);
        listView.setAdapter(adapter);

        // The adapter and the click handler share this one list, so a tapped position indexes the
        // same product that the row shows.
        final ArrayList<ZUProduct> finalProducts = collArrayList;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {

                    // The queue is set before either playback path starts, since neither call
                    // below receives the list.
                    ZUPlaylistManager.getInstance().setItems(finalProducts, position);

                    if (ZUChromecastManager.isCasting) {
                        ZUChromecastManager.loadMediaChromecast(getActivity());
                    } else {
                        Intent i = new Intent(getActivity(), ZUVideoActivity.class);
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Joins the downloaded products from classic collections in the fixed order pt, en, es, it.
     * Products that are not downloaded are skipped, so an empty result means no classic video in
     * these four languages is on the device.
     */
    private ArrayList<ZUProduct> playableProducts() {
        ArrayList<ZUProduct> finalProducts = new ArrayList<>();

        for (ZUCollection collection : ZUProductManager.getInstance().collectionsWithLanguage("pt", "classic")) {
            for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(collection)) {
                if (product.isDownloaded()) {
                    finalProducts.add(product);
                }
            }
        }
        for (ZUCollection collection : ZUProductManager.getInstance().collectionsWithLanguage("en", "classic")) {
            for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(collection)) {
                if (product.isDownloaded()) {
                    finalProducts.add(product);
                }
            }
        }

        for (ZUCollection collection : ZUProductManager.getInstance().collectionsWithLanguage("es", "classic")) {
            for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(collection)) {
                if (product.isDownloaded()) {
                    finalProducts.add(product);
                }
            }
        }

        for (ZUCollection collection : ZUProductManager.getInstance().collectionsWithLanguage("it", "classic")) {
            for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(collection)) {
                if (product.isDownloaded()) {
                    finalProducts.add(product);
                }
            }
        }

        return finalProducts;
    }

    private ArrayList<ZUProduct> playableProducts(String language) {
        ArrayList<ZUProduct> finalProducts = new ArrayList<>();

        for (ZUCollection collection : ZUProductManager.getInstance().getCollections()) {
            // Every collection is scanned and matched on group and language with exact string
            // equality, so the language must be spelled exactly as the collection stores it.
            if (collection.getGroup().equals("classic") && collection.getLanguage().equals(language)) {
                for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(collection)) {
                    if (product.isDownloaded()) {
                        finalProducts.add(product);
                    }
                }
            }
        }
        return finalProducts;
    }
}
