/*
 * Gives the options screen click listeners for sharing the app, opening its store page, writing to
 * the help address and opening two web pages. Each listener builds its intent on click and hands
 * it to openWithParentalControl, which starts it only from the parental control's success
 * callback.
 */
package br.com.belvizo.balboa.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUActivity;

/**
 * Options entries that leave the app (share, review, help, site, partner); each opens only
 * after the parental control check succeeds.
 */
public abstract class ZUOptionsFragment extends Fragment {

    protected abstract String getAppName();

    public View.OnClickListener onClickShare() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // The share string takes the app name as its format argument.
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.op_share_text, getAppName()));
                // The chooser, titled with the app name, is what gets started, so the user picks
                // the receiving app each time.
                openWithParentalControl(Intent.createChooser(i, getAppName()));
            }
        };
    }

    public View.OnClickListener onClickReview() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A market: URI with this app's own package id opens its store page.
                openWithParentalControl(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
            }
        };
    }

    public View.OnClickListener onClickHelp() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI targets email apps; only the subject is filled
                // in.
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.op_help_email)));
                i.putExtra(Intent.EXTRA_SUBJECT, getAppName());
                openWithParentalControl(i);
            }
        };
    }

    public View.OnClickListener onClickBelviZo() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithParentalControl(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.op_url_site))));
            }
        };
    }

    public View.OnClickListener onClickPartner() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithParentalControl(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.op_url_partner))));
            }
        };
    }

    /**
     * The listener holds the intent; only success is handled, so if the check is not passed,
     * nothing is started.
     */
    private void openWithParentalControl(final Intent intent) {
        ((ZUActivity) getActivity()).showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                startActivity(intent);
            }
        });
    }
}
