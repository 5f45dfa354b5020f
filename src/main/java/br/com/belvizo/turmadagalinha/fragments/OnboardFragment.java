/*
 * Runs a staged onboarding screen and then hands control back to MainActivity. The stage field
 * drives the main button. At 0 it asks the activity to change language. The second button fades
 * the page out and, when the fade ends, shows the second page and sets stage 1. At 1 the main
 * button fades the page again, and the fade's end shows the third page and sets stage 2. At 2,
 * Portuguese users see two containers slide in to choose classic or mini, while other languages
 * finish at once. Every exit marks the onboard as seen in preferences, sets up the collection
 * layout, removes this fragment and opens the consent form.
 */
package br.com.belvizo.turmadagalinha.fragments;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.turmadagalinha.Application;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;
import br.com.belvizo.turmadagalinha.helper.MainAnimations;

public class OnboardFragment extends Fragment {

    /**
     * Set only in animation end listeners, never in onClick. A second tap before the fade
     * finishes runs the same stage again, and its end sets the same stage.
     */
    private int stage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View result = inflater.inflate(R.layout.fragment_onboard, container, false);
        // The container's context is cast to MainActivity, so this fragment only works when hosted
        // directly by that activity; every exit path below calls its onboarding methods.
        final MainActivity activity = (MainActivity) container.getContext();

        Display display = activity.getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        int width;
        // getRealSize needs API 18. Older devices fall back to the display metrics width, which
        // can leave out space used by system bars, so the off-screen offsets below can be slightly
        // smaller there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            display.getRealSize(size);
            width = size.x;
        } else {
            width = getResources().getDisplayMetrics().widthPixels;
        }

        final RelativeLayout classicContainer = result.findViewById(R.id.on_classic_container);
        final RelativeLayout miniContainer = result.findViewById(R.id.on_mini_container);
        // Both choice containers start one screen width outside the view, classic to the left and
        // mini to the right. With a width of 1080 they are shifted by -1080 and +1080 until stage
        // 2 animates their translation back to 0.
        classicContainer.setX(-1 * width);
        miniContainer.setX(width);

        final ImageView image = result.findViewById(R.id.on_img);
        final TextView text = result.findViewById(R.id.on_txt);
        final TextView nextButton = result.findViewById(R.id.on_bt);
        final ImageButton secondButton = result.findViewById(R.id.on_bt2);
        final ImageView miniImage = result.findViewById(R.id.on_mini);
        final TextView classicButton = result.findViewById(R.id.on_classic_bt);
        final TextView miniButton = result.findViewById(R.id.on_mini_bt);

        // Each button gets the shared touch feedback from MainAnimations in addition to its click
        // listener.
        nextButton.setOnTouchListener(MainAnimations.onTouchButtons(nextButton));
        secondButton.setOnTouchListener(MainAnimations.onTouchButtons(secondButton));
        classicButton.setOnTouchListener(MainAnimations.onTouchButtons(classicButton));
        miniButton.setOnTouchListener(MainAnimations.onTouchButtons(miniButton));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // stage starts at the int default of 0, so until the second button has been used,
                // a tap here goes to the language change.
                switch (stage) {
                    case 0:
                        activity.didClickChangeLanguage(view);
                        break;

                    case 1:
                        // The three page views fade out together, but only miniImage carries a
                        // listener, so the end of its fade-in decides when the third page is
                        // swapped in.
                        image.animate().alpha(0);
                        text.animate().alpha(0);
                        nextButton.animate().alpha(0);

                        miniImage.animate().alpha(1).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                image.setImageResource(R.drawable.on_pic3);
                                // The image starts a tenth of its height lower and then animates
                                // translationY back to 0, so it rises while fading in. A 400 px
                                // tall image starts 40 px down, and integer division drops any
                                // fraction.
                                image.setTranslationY(image.getHeight() / 10);
                                text.setText(R.string.on_txt_3);
                                text.setTextColor(getResources().getColor(R.color.on_txt_2));

                                nextButton.setText(R.string.on_bt_3);
                                nextButton.setBackgroundResource(R.drawable.on_btn_3_normal);

                                image.animate().alpha(1).translationY(0);
                                text.animate().alpha(1);
                                nextButton.animate().alpha(1);

                                stage = 2;
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });

                        break;

                    case 2:
                        // Only Portuguese offers the classic-or-mini choice. The containers slide
                        // from their off-screen offsets to their layout positions over 500 ms, and
                        // the buttons inside them finish the onboard.
                        if (ZUConfigManager.getInstance().getCurrentLanguage().equals("pt")) {
                            classicContainer.animate().translationX(0).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator());
                            miniContainer.animate().translationX(0).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator());
                        } else {
                            // Other languages skip the choice and finish with false, the same
                            // value the classic button passes.
                            activity.finishOnboard(false);

                            // The flag is stored in the preferences file named after the package,
                            // under the package name plus a suffix, to record that the onboard was
                            // seen.
                            getActivity().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(getContext().getPackageName() + ".seenOnboard", true).apply();
                            activity.setupCollectionLayout();

                            activity.getSupportFragmentManager().beginTransaction().remove(OnboardFragment.this).commit();

                            // to open only after onboard
                            Application.shouldDeferConsentForm = false;
                            activity.openConsentForm();
                        }

                        break;
                }
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The second button fades with the rest of the page, but only nextButton's fade
                // carries the listener that swaps in the second page.
                image.animate().alpha(0);
                text.animate().alpha(0);
                secondButton.animate().alpha(0);

                nextButton.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        image.setImageResource(R.drawable.on_pic2);
                        image.setTranslationY(image.getHeight()/10);
                        text.setText(R.string.on_txt_2);

                        nextButton.setText(R.string.on_bt_2);
                        // From here on the second button takes no layout space and cannot be
                        // tapped again.
                        secondButton.setVisibility(View.GONE);

                        image.animate().alpha(1).translationY(0);
                        text.animate().alpha(1);
                        // A ViewPropertyAnimator keeps its listener for later animations on the
                        // same view. Clearing it here stops nextButton's next fades from rerunning
                        // this handler and setting stage back to 1.
                        nextButton.animate().alpha(1).setListener(null);

                        stage = 1;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }
        });

        classicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The seen flag is saved before the slide starts, so it is recorded even if the
                // animation never reaches its end.
                getActivity().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(getContext().getPackageName() + ".seenOnboard", true).apply();

                // The whole onboard view slides off to the right over 600 ms. finishOnboard(false)
                // runs when the slide begins, while layout setup, removal and the consent form
                // wait for it to end.
                result.animate().x(width).setDuration(600).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        activity.finishOnboard(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        activity.setupCollectionLayout();

                        activity.getSupportFragmentManager().beginTransaction().remove(OnboardFragment.this).commit();

                        // to open only after onboard
                        Application.shouldDeferConsentForm = false;
                        activity.openConsentForm();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

            }
        });

        miniButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(getContext().getPackageName() + ".seenOnboard", true).apply();

                // This mirrors the classic path, but the view slides off to the left and
                // finishOnboard receives true, the only place in this class that passes true.
                result.animate().x(-1 * width).setDuration(600).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        activity.finishOnboard(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        activity.setupCollectionLayout();

                        activity.getSupportFragmentManager().beginTransaction().remove(OnboardFragment.this).commit();

                        // to open only after onboard
                        Application.shouldDeferConsentForm = false;
                        activity.openConsentForm();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }
        });

        return result;
    }
}
