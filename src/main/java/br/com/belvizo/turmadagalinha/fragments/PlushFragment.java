/*
 * Shows a plush toy page whose buy button opens an online store in the browser, but only after the
 * activity's parental control check succeeds.
 */
package br.com.belvizo.turmadagalinha.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.turmadagalinha.R;

public class PlushFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Because the parent is null, the layout's root layout parameters are not taken from any
        // container.
        final View view = inflater.inflate(R.layout.fragment_plush, null, false);

        view.findViewById(R.id.ba_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZUActivity) getActivity()).showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                    @Override
                    public void onParentalControlSuccess() {
                        Intent browserIntent;

                        // English goes to the English store page; every other language, Portuguese
                        // included, goes to the second store page.
                        if(ZUConfigManager.getInstance().getCurrentLanguage().equals("en")){

                            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop-en.example/products/plush-toy"));
                        } else {
                            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop-mx.example/products/plush-toy"));

                        }

                        getActivity().startActivity(browserIntent);
                    }
                });
            }
        });


        return view;
    }
}
