// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class ZUOptionsFragment extends Fragment {
    protected abstract String getAppName();
    public View.OnClickListener onClickShare() { return null; }
    public View.OnClickListener onClickReview() { return null; }
    public View.OnClickListener onClickHelp() { return null; }
    public View.OnClickListener onClickBelviZo() { return null; }
    public View.OnClickListener onClickPartner() { return null; }
}
