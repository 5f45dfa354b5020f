// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.activities;

import android.view.View;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.models.entities.ZUProduct;

public abstract class ZUMainActivity extends ZUActivity {
    protected int activeCollection;

    public abstract void loadCollection();
    public abstract void openOnboardModal();
    public abstract void openShopOnResume();
    public abstract void openConsentForm();
    public abstract void openPromoModal();
    public abstract void onClickPlaylist(View view);
    protected abstract void openFragment(Fragment fragment, String tag, boolean addToBackStack);
    protected abstract void openVideo(ZUProduct product);
    public abstract void onClickCollection(View view);
    public void onClickLanguage(View view) { }
    public void openOnBoardActivity() { }
}
