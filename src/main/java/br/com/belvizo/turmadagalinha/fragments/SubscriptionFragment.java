/*
 * Sells either a subscription or a lifetime in-app product from one shop screen. onCreateView
 * picks the subscription SKU from a logged-in flag in shared preferences. Once products load,
 * didFinishLoadingProducts builds the price and trial texts from the inherited info maps and
 * applies the selected option. The option buttons switch optionSelected and the description, and
 * the shop button buys whichever option is selected. On tablets a looping background video plays.
 */
package br.com.belvizo.turmadagalinha.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import br.com.belvizo.balboa.fragments.ZUSubscriptionFragment;
import br.com.belvizo.balboa.support.ZUTrialPeriod;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscriptionFragment extends ZUSubscriptionFragment{

    private static final String SUBS_PRODUCT_PROMO_ID = "br.com.belvizo.turmadagalinha.subs.30";
    private static final String SUBS_PRODUCT_ID = "br.com.belvizo.turmadagalinha.subs.2";
    private static final String LIFETIME_PRODUCT_ID = "br.com.belvizo.turmadagalinha.lifetime";
    /**
     * Matches periods such as P1W3D: groups 1, 3 and 5 are the year, week and day parts, and
     * groups 2, 4 and 6 hold their digits.
     */
    private static final String REGEX = "^P((\\d)*Y)?((\\d)*W)?((\\d)*D)?";

    private static final String OPTION_SUBSCRIPTION = "SUBS";
    private static final String OPTION_LIFETIME = "LIFETIME";

    private VideoView video;
    private Button btnShop;
    private Button btnYearly;
    private Button btnLifetime;

    private TextView txtTrialNPrice;
    private TextView productsDescription;

    /**
     * SKU bought for the subscription option: the promo one for logged-in users, otherwise the
     * regular one.
     */
    private String currentSub;

    /**
     * Kept even before the views exist, so didFinishLoadingProducts can apply it again later.
     */
    private String optionSelected = OPTION_SUBSCRIPTION;

    private String strTrialNPrice;
    private String yearlyPriceText;
    private String lifetimePriceText;

    @Override
    protected ArrayList<String> inappsSKUs() {

        ArrayList<String> inAppsSkus = new ArrayList<>();

        inAppsSkus.add(LIFETIME_PRODUCT_ID);

        return inAppsSkus;
    }

    @Override
    protected ArrayList<String> subscriptionsSKUs() {
        ArrayList<String> subsSkus = new ArrayList<>();

        subsSkus.add(SUBS_PRODUCT_PROMO_ID);
        subsSkus.add(SUBS_PRODUCT_ID);

        return subsSkus;
    }

    @Override
    protected void didFinishLoadingProducts() {
        try {
            // The trial length always comes from the regular SKU, but the price comes from
            // currentSub; a missing entry or key goes to the catch, which closes the fragments.
            String trialDuration = parseDuration(subsInfoObjects.get(SUBS_PRODUCT_ID).getString("freeTrialPeriod"));
            String formattedPrice = subsInfoObjects.get(currentSub).getString("price");
            yearlyPriceText = getString(R.string.subscription_info, formattedPrice);
            lifetimePriceText = getString(R.string.sh_mini_product_description_lifetime,inAppsInfoObjects.get(LIFETIME_PRODUCT_ID).getString("price"));

            strTrialNPrice = getString(R.string.trial_n_price, trialDuration, formattedPrice);

            txtTrialNPrice.setText(strTrialNPrice);

            setSelectedShopOption(optionSelected);
        } catch (Exception e) {
            e.printStackTrace();

            ((MainActivity)getActivity()).closeFragments();
        }

    }

    /**
     * Turns a period into a day count as a string, taking a year as 365 days and a week as 7:
     * P1W3D gives 7 + 3 = 10, returned as "10". A string that doesn't start with P matches nothing
     * and gives "0".
     */
    private String parseDuration(String durationString){

        Pattern p = Pattern.compile(REGEX);
        Matcher m = p.matcher(durationString);

        int durationInDays = 0;

        while (m.find()) {

            if (m.group(1) != null) {
                int matchedVal = 365 * Integer.valueOf(m.group(2));
                durationInDays += matchedVal;
            }

            if (m.group(3) != null) {
                int matchedVal = 7 * Integer.valueOf(m.group(4));
                durationInDays += matchedVal;

            }

            if (m.group(5) != null) {
                int matchedVal = Integer.valueOf(m.group(6));
                durationInDays += matchedVal;
            }
        }

        return durationInDays + "";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_shop, null, false);

        // Login state is read from preferences named after the app's package.
        boolean signedIn = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean(LoginFragment.IS_LOGGEDIN_KEY, false);

        currentSub = signedIn ? SUBS_PRODUCT_PROMO_ID : SUBS_PRODUCT_ID;

        initViews(root);

        // Choosing an option disables its own button and enables the other, so only the other
        // choice can be tapped.
        btnYearly.setOnClickListener(listener -> {
            setSelectedShopOption(OPTION_SUBSCRIPTION);
            btnYearly.setEnabled(false);
            btnLifetime.setEnabled(true);
        });

        btnLifetime.setOnClickListener(listener -> {
            setSelectedShopOption(OPTION_LIFETIME);

            btnYearly.setEnabled(true);
            btnLifetime.setEnabled(false);
        });

        // Chooses the purchase by optionSelected, which starts as the subscription option.
        btnShop.setOnClickListener(listener -> {
            if(optionSelected.equals(OPTION_SUBSCRIPTION)) {
                buySubscription(currentSub);
            }
            if(optionSelected.equals(OPTION_LIFETIME)) {
                buyInApp(LIFETIME_PRODUCT_ID);
            }

        });


        return root;
    }

    private void initViews(View root){
        btnShop = root.findViewById(R.id.btn_shop);
        btnYearly = root.findViewById(R.id.btn_yearly);
        btnLifetime = root.findViewById(R.id.btn_lifetime);

        video = (VideoView) root.findViewById(R.id.header_videoview);
        productsDescription = root.findViewById(R.id.products_description);
        txtTrialNPrice = root.findViewById(R.id.txtTrialNPrice);

        // The background video is set up only when the tablet flag is true.
        if (getResources().getBoolean(R.bool.is_tablet)) {

            Uri video_uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/"
                + R.raw.shop_default_background);

            try {
                // Tag subs_mini switches to another video; a null tag throws and is caught here,
                // and finally still plays the default video.
                if (getTag().equals("subs_mini"))
                    video_uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/"
                        + R.raw.shop_squid_background);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                video.setVideoURI(video_uri);
                video.start();

                // Repeat
                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(true);
                    }
                });
            }

        }
    }

    private String getTrialPeriodMessage(){

        String duration = "";
        try {
            // If the lookup fails, duration stays empty and is still passed to
            // ZUTrialPeriod.parseDuration.
            duration = subsInfoObjects.get(currentSub).getString("freeTrialPeriod");
        } catch (Exception e) {
            e.printStackTrace();

        }

        int days = ZUTrialPeriod.parseDuration(duration);

        return getString(R.string.continue_with_n_days_for_free, days);
    }

    private void setSelectedShopOption(String tag) {
        // Stored before the null check, so a choice made before the views exist is remembered.
        optionSelected = tag;

        if(productsDescription == null)
            return;

        switch (tag) {
            case OPTION_SUBSCRIPTION:

                // The subscription option shows its price text and the trial line, while the
                // lifetime option hides the trial line by making it transparent.
                productsDescription.setText(yearlyPriceText);
                productsDescription.setAlpha(0);
                productsDescription.animate().alpha(1f);

                txtTrialNPrice.setAlpha(1);

                btnShop.setAlpha(0);
                btnShop.setText(getContext().getResources().getString(R.string.sh_mini_button_free));
                btnShop.animate().alpha(1f);

                break;
            case OPTION_LIFETIME:

                productsDescription.setAlpha(0);
                productsDescription.setText(lifetimePriceText);
                productsDescription.animate().alpha(1f);

                txtTrialNPrice.setAlpha(0);

                btnShop.setAlpha(0);
                btnShop.setText(R.string.continue_with_purchase);
                btnShop.animate().alpha(1f);
                break;
        }
    }


}
