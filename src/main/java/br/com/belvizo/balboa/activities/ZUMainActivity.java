package br.com.belvizo.balboa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

/**
 * Home screen of the apps: the collections, the intro, the onboarding and the modals that open on
 * resume.
 */
public abstract class ZUMainActivity extends ZUActivity {

    /**
     * 1-based number of the classic collection on screen.
     */
    protected int activeCollection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intro plays once per run, before the onboarding; it comes back here when it ends.
        if (ZUConfigManager.getInstance().hasIntro() && !ZUIntroActivity.hasPlayedIntro) {
            // This screen is not finished and stays under the intro.
            startActivity(new Intent(this, ZUIntroActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the intro. The three openers always run
        // in this order.
        openOnboardModal();
        openShopOnResume();
        openPromoModal();
    }

    public abstract void loadCollection();

    public abstract void openOnboardModal();

    public abstract void openShopOnResume();

    public abstract void openConsentForm();

    public abstract void openPromoModal();

    public abstract void onClickPlaylist(View view);

    protected abstract void openFragment(Fragment fragment, String tag, boolean addToBackStack);

    protected abstract void openVideo(ZUProduct product);

    public abstract void onClickCollection(View view);

    /***
     * Troca o idioma pelo tag do botao
     * @param view botao com o codigo do idioma no tag
     */
    public void onClickLanguage(View view) {
        // The tag must be a String language code; any other type fails the cast.
        String language = (String) view.getTag();
        ZUConfigManager.getInstance().setCurrentLanguage(language);
        // The language is stored both in the config and in ZUApplication.
        ZUApplication.mLanguage = language;

        // The new language may have fewer collections than the active number: start on its latest.
        activeCollection = ZUProductManager.getInstance().collectionsWithLanguage(language, "classic").size();
    }

    /***
     * Abre as opcoes depois do controle parental
     * @param view
     */
    public void onClickOptions(View view) {
        // Options open only after the parental control succeeds.
        showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                try {
                    // Looks up the class by name in the app's package. If it is missing, the
                    // exception is caught and the home screen stays.
                    Intent intent = new Intent(getApplicationContext(), Class.forName(getPackageName() + ".OptionsActivity"));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("balboa", e.getMessage());
                }
            }
        });
    }

    /**
     * Apps without an onboarding fragment open their onboarding activity here.
     */
    public void openOnBoardActivity() {
    }
}
