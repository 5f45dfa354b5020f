// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.addons.videoplayer.fragments;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;

public class ZUVideoDetailsFragment extends Fragment {
    public void singleVideoLayout() { }
    public void updateProductDetails(ZUVideoActivity activity, ZUProduct product) { }
}
