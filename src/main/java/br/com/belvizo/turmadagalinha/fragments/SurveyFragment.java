/*
 * Shows one button that, once the parental check passes, opens an external survey form in a
 * browser through an ACTION_VIEW intent.
 */
package br.com.belvizo.turmadagalinha.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;

public class SurveyFragment extends Fragment {

    private ImageButton letsGo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout parameters from the container are applied to the
        // root.
        View root = inflater.inflate(R.layout.fragment_survey, null, false);

        letsGo = (ImageButton) root.findViewById(R.id.letsGo);
        letsGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                    @Override
                    public void onParentalControlSuccess() {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://docs.google.com/forms/d/e/SURVEY_FORM_ID/viewform?usp=sf_link"));
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                });
            }
        });
        return root;
    }
}
