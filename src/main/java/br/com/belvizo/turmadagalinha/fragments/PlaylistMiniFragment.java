/*
 * Shows downloaded videos from every mini collection, in any language, and plays the one tapped.
 * The list is built once in onCreateView, handed to PlaylistMiniAdapter and reused by the click
 * handler. The handler queues the list in ZUPlaylistManager from the tapped position, then plays
 * on Chromecast when casting or in ZUVideoActivity otherwise.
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

import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ZUChromecastManager;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;
import br.com.belvizo.turmadagalinha.adapters.PlaylistMiniAdapter;

import java.util.ArrayList;

public class PlaylistMiniFragment extends Fragment {
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_mini, container, false);
        final MainActivity mActivity = (MainActivity) container.getContext();

        view.findViewById(R.id.closeBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.closeFragments();
            }
        });

        // pl_mini_root is optional in the layout. When it exists, tapping it closes the screen the
        // same way as the close button.
        View root = view.findViewById(R.id.pl_mini_root);
        if(root != null){
            root.setOnClickListener((view1) -> mActivity.closeFragments());
        }


        final ArrayList<ZUProduct> playlist = new ArrayList<>();

        // Collections are filtered only by group, so mini videos of all languages share one list,
        // in the order the manager returns them.
        for (ZUCollection collection : ZUProductManager.getInstance().getCollections()) {
            if (collection.getGroup().equals("mini")) {
                for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(collection)) {
                    if (product.isDownloaded()) {
                        playlist.add(product);
                    }
                }
            }
        }

        PlaylistMiniAdapter adapter = new PlaylistMiniAdapter(getActivity(), playlist);
        ListView listView = (ListView) view.findViewById(R.id.pl_mini_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The whole list is queued together with the tapped index, and then playback
                // starts.
                ZUPlaylistManager.getInstance().setItems(playlist, position);
                if(ZUChromecastManager.isCasting){
                    ZUChromecastManager.loadMediaChromecast(getActivity());
                } else {
                    Intent i = new Intent(getActivity(), ZUVideoActivity.class);
                    startActivity(i);
                }
            }
        });

        // The no-videos message is visible by default and is hidden only when at least one
        // downloaded mini product was found.
        if (playlist.size() > 0) {
            view.findViewById(R.id.txtNoVideos).setVisibility(View.GONE);
        }

        return view;
    }

}
