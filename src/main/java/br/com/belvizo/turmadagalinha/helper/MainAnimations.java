/*
 * Runs the home screen's view animations for MainActivity. These cover press feedback on buttons,
 * the swap from one collection to another, the slide between the classic and mini sections, the
 * tab frame animations and the staggered entrance of product rows. The constructor copies the
 * activity's view references once, so it must run after the activity has assigned them, and every
 * instance method then moves those same views. A collection swap runs in three steps: the views
 * fly out, one driver animation ends and fades the background color, and the start of that fade
 * brings the views back and calls the activity's loadCollection. The section switch uses a Timer
 * that posts scroll steps to the UI thread until the container reaches its edge, then slides the
 * containers back.
 */
package br.com.belvizo.turmadagalinha.helper;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.com.belvizo.turmadagalinha.Application;
import br.com.belvizo.turmadagalinha.MainActivity;
import br.com.belvizo.turmadagalinha.R;

import java.util.Timer;
import java.util.TimerTask;

public class MainAnimations {

    /**
     * Duration in milliseconds for the fly-out animations. The return animations set no duration,
     * so each view's animator (View.animate() returns the same object every time) reuses this 550
     * ms and the interpolator last set on it.
     */
    private final int ANIMATION_SPEED = 550;
    private ImageView background, logoView, charView, lineView, playlistBt, surveyBt;
    private View btnOffer, btnOfferMini;
    private ImageView optionBt, moreBt, gameBt;
    private ImageView myFirstChar;
    public ImageView tabClassic, tabMini;
    private LinearLayout languageMenu, linearCol;
    private HorizontalScrollView scrollView;
    /**
     * Copied once from MainActivity.screenWidth in the constructor, so a later change to that
     * static value is not seen here.
     */
    private int screenWidth;
    private LinearLayout largeContainer;
    private RelativeLayout changeContainer;

    public MainAnimations(final MainActivity activity) {
        background =  activity.background;
        logoView = activity.logoView;
        charView = activity.charView;
        lineView = activity.lineView;
        playlistBt = activity.playlistBt;
        surveyBt = activity.surveyBt;
        btnOffer = activity.btnOffer;
        btnOfferMini = activity.btnOfferMini;
        optionBt = activity.optionBt;
        moreBt = activity.moreBt;
        gameBt = activity.gameBt;
        myFirstChar = activity.myFirstChar;
        tabClassic = activity.tabClassic;
        tabMini = activity.tabMini;
        languageMenu = activity.languageMenu;
        linearCol = activity.linearCol;
        scrollView = activity.scrollView;
        // Read from the static field at construction time, so the activity must measure the screen
        // before building this object.
        screenWidth = MainActivity.screenWidth;
        largeContainer = activity.largeContainer;
        // Looked up by id rather than copied from the activity; the cast throws ClassCastException
        // if that view is not a RelativeLayout.
        changeContainer = (RelativeLayout) activity.findViewById(R.id.hm_classic_change_container);
    }

    /**
     * Returns a listener that shrinks the captured view to 80% on press and restores it on release
     * or cancel, both over 75 ms. It animates the captured view, not the touched one, so it can be
     * attached to one view while it moves another.
     */
    public static View.OnTouchListener onTouchButtons (final View view)  {
        return new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Both calls configure the same per-view animator, so scaleX and scaleY
                        // start together on the next frame.
                        view.animate().scaleX(0.8f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        view.animate().scaleY(0.8f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.animate().scaleX(1.0f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        view.animate().scaleY(1.0f).setDuration(75).setInterpolator(new AnticipateInterpolator());
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs after the scale feedback.
                return false;
            }
        };
    }

    /**
     * Same as onTouchButtons but grows the view to 120% on press. It clears any listener another
     * animation left on this view's shared animator, so pressing does not fire that old callback.
     */
    public static View.OnTouchListener onTouchButtonsReverse (final View view) {
        return new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        view.animate().scaleX(1.2f).setDuration(75).setListener(null).setInterpolator(new AnticipateInterpolator());
                        view.animate().scaleY(1.2f).setDuration(75).setListener(null).setInterpolator(new AnticipateInterpolator());
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.animate().scaleX(1.0f).setDuration(75).setListener(null).setInterpolator(new AnticipateInterpolator());
                        view.animate().scaleY(1.0f).setDuration(75).setListener(null).setInterpolator(new AnticipateInterpolator());
                        break;
                }
                return false;
            }
        };
    }

    /**
     * Tablet collection swap. Buttons and menus fly off the edges, the logo and character rise and
     * fade, and charView's end callback carries out the rest. The views must already be laid out,
     * because every offset comes from getWidth or getHeight; before layout they return 0 and
     * nothing moves.
     */
    public void animateEntireLayoutTablet(final MainActivity activity, final int activeCollection) {
        // Moves the language menu up by the height of its first child, so the menu must have at
        // least one child.
        languageMenu.animate().translationY(languageMenu.getChildAt(0).getHeight() * -1).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new DecelerateInterpolator());
        optionBt.animate().translationY(optionBt.getHeight() * -1).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AccelerateInterpolator());
        moreBt.animate().translationY(moreBt.getHeight() * -1).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AccelerateInterpolator());
        // playlistBt and gameBt drop down by twice their height while the other top buttons rise
        // by one height; AnticipateOvershoot makes them dip the other way before leaving.
        playlistBt.animate().translationY(playlistBt.getHeight() * 2).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AnticipateOvershootInterpolator());
        surveyBt.animate().translationY(surveyBt.getHeight() * -1).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AccelerateInterpolator());
        // Both offer buttons slide left by twice their own width, e.g. a 200 px button ends at
        // translationX -400.
        btnOffer.animate().translationX(btnOffer.getWidth() * -2).setListener(null).setDuration(ANIMATION_SPEED);
        btnOfferMini.animate().translationX(btnOfferMini.getWidth() * -2).setListener(null).setDuration(ANIMATION_SPEED);
        gameBt.animate().translationY(gameBt.getHeight() * 2).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AnticipateOvershootInterpolator());
        // Offset by gameBt's height, not by its own, so the column moves the same distance as one
        // game button height.
        linearCol.animate().translationY(gameBt.getHeight()).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AnticipateOvershootInterpolator());
        logoView.animate().translationY(logoView.getHeight() * -2).setListener(null).alpha(0f).setDuration(ANIMATION_SPEED).setInterpolator(new DecelerateInterpolator());
        myFirstChar.animate().translationY(myFirstChar.getHeight() * -3).setListener(null).alpha(0f).setDuration(ANIMATION_SPEED).setInterpolator(new DecelerateInterpolator());
        // Slides right by its own width; it only comes back when the language is "pt".
        changeContainer.animate().translationX(changeContainer.getWidth()).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AccelerateDecelerateInterpolator());

        // Every fly-out here uses the same 550 ms and starts on the same frame, so they all finish
        // together with charView.
        scrollView.animate().setListener(null).alpha(0f).setDuration(ANIMATION_SPEED).translationX(scrollView.getWidth() * -1);
        lineView.animate().setListener(null).alpha(0f).setDuration(ANIMATION_SPEED).translationX(lineView.getWidth() * -1);
        // charView is the only view in this method given a non-null listener, so the end of its
        // fade alone triggers the color change and the return of all views.
        charView.animate().alpha(0f).setDuration(ANIMATION_SPEED).setInterpolator(new AccelerateDecelerateInterpolator())
                .translationX(charView.getWidth() * -1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Called before the background fade starts, ahead of loadCollection further down.
                activity.setupCollectionAssets();
                // Requires the background's drawable to be a ColorDrawable on the first swap;
                // later swaps keep it one, because setBackgroundColor below writes a
                // ColorDrawable.
                int backgroundFrom = ((ColorDrawable) background.getBackground()).getColor();
                // Builds the color resource name from the collection number, e.g. 3 gives
                // "hm_bg3". An unknown name returns id 0, and getColor then throws
                // Resources.NotFoundException.
                int id = activity.getResources().getIdentifier("hm_bg" + activeCollection, "color", activity.getPackageName());
                int backgroundTo = activity.getResources().getColor(id);
                // ArgbEvaluator blends each color channel separately, from the current color to
                // the target, over 150 ms.
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), backgroundFrom, backgroundTo);
                colorAnimation.setDuration(150);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // Each frame writes the blended color, so the background shows every step
                        // of the fade.
                        background.setBackgroundColor((Integer)animator.getAnimatedValue());
                    }
                });
                colorAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Centers scrollView over the background with integer math, e.g. 1080 and
                        // 600 wide gives x = 540 - 300 = 240.
                        scrollView.setX(background.getWidth() / 2 - scrollView.getWidth() / 2);
                        // Prepare view for animations
                        logoView.setY(logoView.getHeight() * 3);
                        // setY overrides the fly-out offset and parks the view lower in its
                        // parent, so translationY(0) below slides it back up into place.
                        myFirstChar.setY(myFirstChar.getHeight() * 3);

                        // No duration or interpolator is set here, so each view reuses the 550 ms
                        // and the easing from its fly-out.
                        myFirstChar.animate().setListener(null).translationY(0)
                                .alpha(1);
                        // lineView and charView are parked at the right edge of the background, so
                        // they enter from the right after leaving to the left.
                        lineView.setX(background.getWidth());
                        lineView.animate().setListener(null).translationX(0)
                                .alpha(1);

                        charView.setX(background.getWidth());
                        // setListener(null) also removes the listener that got us here; without
                        // it, the end of this return animation would start the whole swap again.
                        charView.animate().setListener(null).translationX(0)
                                .setInterpolator(new DecelerateInterpolator())
                                .alpha(1);
                        // Only the "pt" language brings changeContainer back; in any other
                        // language it stays pushed right. Application.mLanguage must be non-null.
                        if (Application.mLanguage.equals("pt")) {
                            changeContainer.animate().setListener(null).translationX(0).alpha(1);
                        }
                        logoView.animate().setListener(null).translationY(0)
                                .alpha(1);
                        languageMenu.animate().setListener(null).translationY(0)
                                .alpha(1);
                        optionBt.animate().setListener(null).translationY(0)
                                .alpha(1);
                        surveyBt.animate().setListener(null).translationY(0)
                                .alpha(1);
                        moreBt.animate().setListener(null).translationY(0)
                                .alpha(1);
                        playlistBt.animate().setListener(null).translationY(0)
                                .alpha(1);
                        btnOffer.animate().setListener(null).translationX(0)
                                .alpha(1);
                        btnOfferMini.animate().setListener(null).translationX(0)
                                .alpha(1);
                        linearCol.animate().setListener(null).translationY(0)
                                .alpha(1);
                        gameBt.animate().setListener(null).translationY(0)
                                .alpha(1);

                        // Called as the color fade starts, while the views are still moving back,
                        // not after they settle.
                        activity.loadCollection();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                colorAnimation.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                animation.cancel();
            }
        });
    }

    /**
     * Smartphone collection swap. The language menu, column and game button drop, the top buttons
     * and logo rise by twice their height, changeContainer slides right, and the fade-out of
     * scrollView drives the rest. Unlike the tablet path, nothing is reparked before the return,
     * so each view slides back from where its fly-out left it.
     */
    public void animateEntireLayoutSmartphone(final MainActivity activity, final int activeCollection) {

        // Moves down by the first child's height, the opposite direction from the tablet path, so
        // the menu needs at least one child.
        languageMenu.animate().translationY(languageMenu.getChildAt(0).getHeight()).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AnticipateOvershootInterpolator());
        linearCol.animate().translationY(linearCol.getHeight() * 2).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AnticipateOvershootInterpolator());
        gameBt.animate().translationY(gameBt.getHeight() * 2).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AnticipateOvershootInterpolator());
        optionBt.animate().translationY(optionBt.getHeight() * -2).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AnticipateOvershootInterpolator());
        moreBt.animate().translationY(moreBt.getHeight() * -2).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AnticipateOvershootInterpolator());
        playlistBt.animate().translationY(playlistBt.getHeight() * -2).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AnticipateOvershootInterpolator());
        surveyBt.animate().translationY(surveyBt.getHeight() * -2).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AnticipateOvershootInterpolator());
        btnOffer.animate().translationY(btnOffer.getHeight() * -2).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AnticipateOvershootInterpolator());
        btnOfferMini.animate().translationY(btnOfferMini.getHeight() * -2).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AnticipateOvershootInterpolator());
        logoView.animate().translationY(logoView.getHeight() * -2).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AnticipateOvershootInterpolator());
        changeContainer.animate().translationX(changeContainer.getWidth()).setListener(null).setDuration(ANIMATION_SPEED).setInterpolator(new AccelerateDecelerateInterpolator());
        // scrollView only fades and keeps its position; it is the only view in this method given a
        // non-null listener, so its end alone starts the swap.
        scrollView.animate().alpha(0).setDuration(ANIMATION_SPEED).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Same color-change steps as the tablet path: the resource is "hm_bg" plus the
                // collection number, faded over 150 ms from the current ColorDrawable color.
                activity.setupCollectionAssets();
                int backgroundFrom = ((ColorDrawable) background.getBackground()).getColor();
                int id = activity.getResources().getIdentifier("hm_bg" + activeCollection, "color", activity.getPackageName());
                int backgroundTo = activity.getResources().getColor(id);
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), backgroundFrom, backgroundTo);
                colorAnimation.setDuration(150);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        background.setBackgroundColor((Integer)animator.getAnimatedValue());
                    }
                });
                colorAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        ((ViewGroup)scrollView.getChildAt(0)).removeAllViews();
                        // Clearing the listener stops the fade-in's end from starting the swap
                        // again; the content container above is emptied first, and the cast needs
                        // scrollView's first child to be a ViewGroup.
                        scrollView.animate().setListener(null).alpha(1f).setInterpolator(new AccelerateDecelerateInterpolator());
                        // Every return animation reuses its view's 550 ms but sets
                        // AccelerateDecelerate, replacing the AnticipateOvershoot easing of the
                        // fly-out.
                        logoView.animate().setListener(null).translationY(0).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());
                        languageMenu.animate().setListener(null).translationY(0).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());
                        optionBt.animate().setListener(null).translationY(0).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());
                        moreBt.animate().setListener(null).translationY(0).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());
                        playlistBt.animate().setListener(null).translationY(0).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());
                        surveyBt.animate().setListener(null).translationY(0).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());
                        btnOffer.animate().setListener(null).translationY(0).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());
                        btnOfferMini.animate().setListener(null).translationY(0).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());
                        linearCol.animate().setListener(null).translationY(0).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());
                        gameBt.animate().setListener(null).translationY(0).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());
                        // As on tablet, changeContainer only comes back when the language is "pt".
                        if (Application.mLanguage.equals("pt")) {
                            changeContainer.animate().setListener(null).translationX(0).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());
                        }
                        // Called as the background fade starts, with the scroll content already
                        // emptied.
                        activity.loadCollection();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                colorAnimation.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Marks the chosen mini collection by shrinking every child of the collection row to 0.7 and
     * restoring the chosen one to full size. On tablets it also cross-fades the mini logo and
     * character to the chosen collection's images. For example, collection 3 maps to view id
     * hm_mini_col3, character hm_family_mini03 and logo hm_logo_mini02.
     */
    public void animateCollectionChangeMini(MainActivity activity, int selectedCollection) {

        ImageView miniLogo1 = (ImageView) activity.findViewById(R.id.hm_mini_logo1);
        ImageView miniLogo2 = (ImageView) activity.findViewById(R.id.hm_mini_logo2);
        ImageView miniChar1 = (ImageView) activity.findViewById(R.id.hm_char_mini1);
        ImageView miniChar2 = (ImageView) activity.findViewById(R.id.hm_char_mini2);

        LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.hm_mini_col_container);
        // Resets every child first, so only the chosen one is left at full size.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            // Resetar tamanhos originais
            linearLayout.getChildAt(i).setScaleX(0.7f);
            linearLayout.getChildAt(i).setScaleY(0.7f);
        }

        // Obter id da coleção desejada
        int id = activity.getResources().getIdentifier("hm_mini_col" + selectedCollection, "id", activity.getPackageName());
        // Atualizar tamanho para a coleção selecionada
        activity.findViewById(id).setScaleX(1f);
        // An unknown collection number gives id 0, and findViewById then returns null, so the
        // setScale calls throw.
        activity.findViewById(id).setScaleY(1f);
        if (activity.getResources().getBoolean(R.bool.is_tablet)) {

            // Two stacked image slots: the image now showing in slot 2 moves to slot 1 at full
            // opacity, and slot 2 is hidden and given the new image, so the fade below swaps them
            // with no visible jump.
            miniLogo1.setImageDrawable(miniLogo2.getDrawable());
            miniLogo1.setAlpha(1f);
            miniLogo2.setAlpha(0f);
            // Collection 1, or any number below 2, uses logo 01; every higher number uses logo 02.
            int num = 1;
            if (selectedCollection > 1) {
                num = 2;
            }
            miniLogo2.setImageResource(activity.getResources().getIdentifier("hm_logo_mini0" + num, "drawable", activity.getPackageName()));
            miniChar1.setImageDrawable(miniChar2.getDrawable());
            miniChar1.setAlpha(1f);
            miniChar2.setAlpha(0f);
            // The zero is always added, so collection 12 would look up "hm_family_mini012".
            miniChar2.setImageResource(activity.getResources().getIdentifier("hm_family_mini0" + selectedCollection, "drawable", activity.getPackageName()));

            // Only versions strictly above LOLLIPOP cross-fade with an animation; LOLLIPOP and
            // older switch at once.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                miniLogo1.animate().alpha(0f);
                miniLogo2.animate().alpha(1f);
                miniChar1.animate().alpha(0f);
                miniChar2.animate().alpha(1f);
            } else {
                miniLogo1.setAlpha(0f);
                miniLogo2.setAlpha(1f);
                miniChar1.setAlpha(0f);
                miniChar2.setAlpha(1f);
            }
        }
    }

    /**
     * Switches to the mini section. The mini container is parked one width to the left and the
     * classic container slides right over 150 ms. The large container then scrolls from 0 to
     * screenWidth in steps, and both containers slide back to 0 before the classic tab's frame
     * animation plays.
     */
    public void animateToMini(final MainActivity activity) {
        final View classic = activity.findViewById(R.id.hm_classic_change_container);
        final View mini = activity.findViewById(R.id.hm_mini_change_container);
        mini.setX(mini.getWidth() * -1);
        // setBackgroundResource does nothing when the id matches the current one, so clearing to 0
        // first forces a new drawable that starts from its first frame.
        tabClassic.setBackgroundResource(0);
        tabClassic.setBackgroundResource(R.drawable.tab_classic);
        classic.animate().setDuration(150).translationX(classic.getWidth()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The Timer fires on its own thread every 1 ms, and each tick posts the scroll
                // step to the UI thread, because views may only be changed there; scrollX lives in
                // the task and changes only inside those posted runnables.
                final Timer timer = new Timer();
                // The step size is screenWidth / 200; e.g. 1080 gives 5 px per step, so 217 steps
                // (0, 5, ..., 1080) run before scrollX passes 1080.
                final int scrollSpeed = screenWidth / 200;
                timer.schedule(new TimerTask() {
                    int scrollX = 0;

                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                largeContainer.scrollTo(scrollX, 0);
                                scrollX += scrollSpeed;

                                if (scrollX > screenWidth) {
                                    // The last step overshoots, so the scroll is clamped to
                                    // exactly screenWidth before the timer stops.
                                    largeContainer.scrollTo(screenWidth, 0);
                                    timer.cancel();
                                    // Reuses the 150 ms duration set on this view's animator
                                    // above, and clears the listener so this return does not start
                                    // another scroll.
                                    classic.animate().translationX(0).setListener(null);
                                    mini.animate().translationX(0).setDuration(150).setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        // The cast needs tabClassic's background, loaded from
                                        // tab_classic above, to be an AnimationDrawable.
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            ((AnimationDrawable) tabClassic.getBackground()).start();
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    });
                                }
                            }
                        });
                    }
                }, 0, 1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Mirror of animateToMini: classic is parked at screenWidth, mini slides left by its width,
     * and the large container scrolls from screenWidth back to 0. When mini has slid back into
     * place, the mini tab's two-stage frame animation starts.
     */
    public void animateToClassic(final MainActivity activity) {

        final View classic = activity.findViewById(R.id.hm_classic_change_container);
        final View mini = activity.findViewById(R.id.hm_mini_change_container);
        // setX sets the position within the parent, so classic starts one screen width to the
        // right.
        classic.setX(screenWidth);
        tabMini.setBackgroundResource(0);
        // Clearing to 0 first forces a new tab_mini1 drawable, which animateTabMini later wraps
        // and plays from its first frame.
        tabMini.setBackgroundResource(R.drawable.tab_mini1);
        mini.animate().setDuration(150).translationX(mini.getWidth() * -1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                final Timer timer = new Timer();
                final int scrollSpeed = screenWidth / 200;
                timer.schedule(new TimerTask() {
                    // Counts down from screenWidth; with 1080 and 5 px steps it scrolls to 1080,
                    // 1075, ... 5, and stops when the value reaches 0.
                    int scrollX = screenWidth;

                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                largeContainer.scrollTo(scrollX, 0);
                                scrollX -= scrollSpeed;

                                if (scrollX <= 0) {
                                    // Clamps to exactly 0, because screenWidth need not be a
                                    // multiple of the step.
                                    largeContainer.scrollTo(0, 0);
                                    timer.cancel();
                                    classic.animate().translationX(0).setListener(null);
                                    mini.animate().translationX(0).setDuration(150).setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Starts the tab animation only once the mini
                                            // container is back in place.
                                            animateTabMini();
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    });
                                }
                            }
                        });
                    }
                }, 0, 1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Plays tabMini's current frame animation once through a ZUAnimationDrawable wrapper, then
     * switches to tab_mini2 and loops it. tabMini's background must be an AnimationDrawable when
     * this is called, which animateToClassic sets up.
     */
    public void animateTabMini() {
        ZUAnimationDrawable zuAnimationDrawable = new ZUAnimationDrawable((AnimationDrawable) tabMini.getBackground()) {
            @Override
            void onAnimationFinish() {
                tabMini.setBackgroundResource(R.drawable.tab_mini2);
                AnimationDrawable frameAnimation = (AnimationDrawable) tabMini.getBackground();
                // setOneShot(false) makes this second stage repeat until the background is
                // replaced.
                frameAnimation.setOneShot(false);
                frameAnimation.start();
            }
        };
        tabMini.setBackgroundDrawable(zuAnimationDrawable);
        // One-shot, so the wrapper plays once and onAnimationFinish can switch to the looping
        // stage.
        zuAnimationDrawable.setOneShot(true);
        zuAnimationDrawable.start();
    }

    // Animar a entrada das linhas de produtos, uma após a outra
    public void animateProductsEnteringScreen(LinearLayout linearRow1, LinearLayout linearRow2, LinearLayout linearRow3) {
        // Each item starts 40 ms after the one before it, and row 1 starts at 0. Items end at
        // alpha 1 and scale 1, so they must already be hidden or shrunk for the entrance to show.
        for (int i = 0; i < linearRow1.getChildCount(); i++) {
            View v = linearRow1.getChildAt(i);
            v.animate().setInterpolator(new OvershootInterpolator()).setStartDelay(i * 40).setDuration(300).alpha(1f).scaleX(1).scaleY(1);
        }
        if (linearRow2 != null) {
            for (int i = 0; i < linearRow2.getChildCount(); i++) {
                View v = linearRow2.getChildAt(i);
                // Row 2 continues where row 1 ends; e.g. with 4 items in row 1, its first item
                // starts at 160 ms and the next at 200 ms.
                v.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setStartDelay(linearRow1.getChildCount() * 40 + i * 40).setDuration(300).alpha(1f).scaleX(1).scaleY(1);
            }
        }
        if (linearRow3 != null) {
            for (int i = 0; i < linearRow3.getChildCount(); i++) {
                View v = linearRow3.getChildAt(i);
                // Row 3 follows both rows; with 4 and 3 items, its first item starts at 280 ms.
                // The delay reads linearRow2's child count, so it needs row 2 as well.
                v.animate().setInterpolator(new OvershootInterpolator()).setStartDelay(linearRow1.getChildCount() * 40 + linearRow2.getChildCount() * 40 + i * 40).setDuration(300).alpha(1f).scaleX(1).scaleY(1);
            }
        }
    }
}
