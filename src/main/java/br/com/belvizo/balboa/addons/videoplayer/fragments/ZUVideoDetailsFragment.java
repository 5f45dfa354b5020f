package br.com.belvizo.balboa.addons.videoplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;

/**
 * Top bar of the player: thumbnail, name and collection of the video playing now.
 */
public class ZUVideoDetailsFragment extends Fragment {

    private ImageView mThumb;
    private TextView mName, mCollection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zu_fragment_video_details, container, false);
        // The views are kept for updateProductDetails, which needs onCreateView to have run first.
        mThumb = (ImageView) view.findViewById(R.id.vi_thumb);
        mName = (TextView) view.findViewById(R.id.vi_name);
        mCollection = (TextView) view.findViewById(R.id.vi_collection);
        return view;
    }

    /**
     * A video played on its own shows the same details as one of a list.
     */
    public void singleVideoLayout() {
    }

    public void updateProductDetails(ZUVideoActivity activity, ZUProduct product) {
        // The image, name and collection all come from the activity, so each app chooses what is
        // shown.
        mThumb.setImageResource(activity.getImageResouce(product));
        mName.setText(activity.getVideoName(product));
        mCollection.setText(activity.getCollectionName(product));
    }
}
