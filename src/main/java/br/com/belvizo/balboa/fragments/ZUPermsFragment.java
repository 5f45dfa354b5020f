/*
 * Consent screen with two buttons. Accept stores the consent flag through ZUConfigManager, starts
 * the application's ads and closes the activity's fragments. Decline only closes them, so
 * hasConsent stays false.
 */
package br.com.belvizo.balboa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;

/**
 * Consent form: accepting records the consent and starts the ads.
 */
public class ZUPermsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zu_fragment_perms, container, false);

        view.findViewById(R.id.zu_perms_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is written before startAds, so it is already recorded by the time the
                // ads start.
                ZUConfigManager.getInstance().setConsent();
                ((ZUApplication) getActivity().getApplication()).startAds();
                ((ZUActivity) getActivity()).closeFragments();
            }
        });
        view.findViewById(R.id.zu_perms_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZUActivity) getActivity()).closeFragments();
            }
        });
        return view;
    }
}
