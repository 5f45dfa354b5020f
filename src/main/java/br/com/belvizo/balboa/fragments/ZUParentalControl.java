/*
 * Shows a random multiplication with two factors from 2 to 9 and reports, through two optional
 * listeners, whether the user answered it. A correct answer pops the back stack and then calls the
 * success listener. A wrong answer or the close button calls the fail listener instead. The host
 * sets the listeners before the view is shown, and each outcome clears the success listener, so
 * the guarded action runs at most once per shown question.
 */
package br.com.belvizo.balboa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belvizo.balboa.R;

import java.util.Random;

/**
 * Grown-up check before a guarded action: a multiplication the child can't answer yet.
 */
public class ZUParentalControl extends Fragment {

    /**
     * An abstract class with an empty default body, so a caller overrides only the success
     * callback it needs.
     */
    public static abstract class ParentalControlListenerSuccess {
        public void onParentalControlSuccess() {
        }
    }

    public interface ParentalControlListenerFail {
        void onParentalControlFail();
    }

    private ParentalControlListenerSuccess mListenerSuccess;
    private ParentalControlListenerFail mListenerFail;
    /**
     * Product of the two shown factors, set again on each onCreateView, so it always lies between
     * 4 and 81.
     */
    private int mAnswer;

    public void setParentalControlListenerSuccess(ParentalControlListenerSuccess listener) {
        mListenerSuccess = listener;
    }

    public void setParentalControlListenerFail(ParentalControlListenerFail listener) {
        mListenerFail = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zu_parental_control, container, false);

        Random random = new Random();
        // nextInt(8) yields 0..7, so each factor is 2..9; draws of 0 and 7, for example, give 2 x
        // 9 and an expected answer of 18.
        int first = random.nextInt(8) + 2;
        int second = random.nextInt(8) + 2;
        mAnswer = first * second;
        ((TextView) view.findViewById(R.id.zu_pc_question)).setText(first + " x " + second + " = ?");

        final EditText answer = (EditText) view.findViewById(R.id.zu_pc_answer);
        view.findViewById(R.id.zu_pc_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is compared as text: surrounding spaces are trimmed, but "018" does
                // not match "18", and an empty field counts as a wrong answer.
                if (answer.getText().toString().trim().equals(String.valueOf(mAnswer))) {
                    // The listener is taken first so a second tap can't run the action again.
                    ParentalControlListenerSuccess listener = mListenerSuccess;
                    mListenerSuccess = null;
                    getFragmentManager().popBackStack();
                    if (listener != null) {
                        listener.onParentalControlSuccess();
                    }
                } else {
                    fail();
                }
            }
        });
        view.findViewById(R.id.zu_pc_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fail();
            }
        });
        return view;
    }

    /**
     * A wrong answer and the close button both come here; clearing both listeners before the fail
     * call means a later correct answer can no longer start the guarded action.
     */
    private void fail() {
        ParentalControlListenerFail listener = mListenerFail;
        mListenerSuccess = null;
        mListenerFail = null;
        if (listener != null) {
            listener.onParentalControlFail();
        }
    }
}
