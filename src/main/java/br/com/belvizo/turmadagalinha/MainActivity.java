/*
 * Runs the home screen, which holds a classic pane and a mini pane side by side in a container
 * twice the screen width; scrolling that container by one screen width switches between them.
 * onCreate selects the last classic collection, schedules the daily local notification, binds and
 * sizes the views, and prepares the mini collection buttons. onResume then rebuilds both product
 * strips, scrolls back to the mini pane when it was selected, and closes the language menu.
 * Product taps go either to the subscription fragment or to openVideo, which builds a playlist for
 * the video screen. The chosen collections, the chosen pane and the menu state live in fields that
 * the asset lookups and animations read later, and every fragment opens through openFragment,
 * which ignores a tag that is already showing.
 */
package br.com.belvizo.turmadagalinha;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUIntroActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.fragments.ZUPermsFragment;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ui.ZUProductView;
import br.com.belvizo.turmadagalinha.fragments.OnboardFragment;
import br.com.belvizo.turmadagalinha.fragments.PlaylistClassicFragment;
import br.com.belvizo.turmadagalinha.fragments.PlaylistMiniFragment;
import br.com.belvizo.turmadagalinha.fragments.SpecialOfferFragment;
import br.com.belvizo.turmadagalinha.fragments.SubscriptionFragment;
import br.com.belvizo.turmadagalinha.fragments.SurveyFragment;
import br.com.belvizo.turmadagalinha.helper.AlarmReceiver;
import br.com.belvizo.turmadagalinha.helper.MainAnimations;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends ZUMainActivity {

    /**
     * Width in pixels of one pane, measured in setupInterface; scrolling largeContainer to this x
     * offset shows the mini pane instead of the classic one.
     */
    public static int screenWidth;
    public LinearLayout languageMenu, largeContainer, linearCol;
    public ImageButton classicChangeBt;
    public ImageView background, logoView, charView, myFirstChar, lineView, playlistBt, optionBt, moreBt, gameBt, surveyBt;
    public ImageView tabClassic, tabMini;
    public TextView chosenLanguage, op1Language, op2Language, op3Language;
    public HorizontalScrollView scrollView;

    /**
     * True while the language menu is expanded; onClickSelectLanguage flips it and onResume resets
     * it to false.
     */
    private boolean isOpen = false;
    private boolean hasSpecialOffer = false;
    /**
     * Read by the delayed runnable in onClickLanguage, so switching away from Portuguese within
     * 500 ms cancels the pending display of the offer buttons.
     */
    public boolean shouldShowOffer = false;

    public View btnOffer, btnOfferMini;
    /**
     * 1-based number of the selected mini collection; being static it outlives the activity, and 0
     * means nothing was chosen yet, which setupInterfaceMini turns into 2.
     */
    public static int activeMiniCollection;
    /**
     * Static, so the selected pane survives recreation; it decides which pane onResume restores
     * and which group openVideo and onClickPlaylist use.
     */
    private static boolean isMiniSelected;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    public void loadCollection() {
        // activeCollection is 1-based, so it is shifted down by one: with three classic
        // collections and activeCollection 3, index 2 is read. It must lie between 1 and the
        // number of classic collections for the current language, or get throws.
        ZUCollection collection = ZUProductManager.getInstance()
                .collectionsWithLanguage(ZUConfigManager.getInstance().getCurrentLanguage(), "classic").get(activeCollection - 1);
        List<ZUProduct> products = ZUProductManager.getInstance().productsWithCollection(collection);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.hm_videos_container);
        // Clearing first keeps repeated reloads on every resume and collection change from
        // stacking duplicate buttons.
        linearLayout.removeAllViews();

        scrollView = (HorizontalScrollView) findViewById(R.id.hm_horizontal_scroll);

        //SETANDO ALFA ZERO INICIAL
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Hidden here so that the fade at the end of this method brings the strip back in;
            // older versions skip both steps and show it at once.
            scrollView.setAlpha(0f);
        }

        // The second and third rows exist only in some layouts; a null lookup means fewer rows,
        // which setupCollectionScroll handles by filling the rows that exist.
        LinearLayout linearLayout2 = (LinearLayout)findViewById(R.id.hm_videos_container2);
        LinearLayout linearLayout3 = (LinearLayout)findViewById(R.id.hm_videos_container3);
        if(linearLayout2 != null) {
            linearLayout2.removeAllViews();
        }
        if (linearLayout3 != null) {
            linearLayout3.removeAllViews();
        }
        // Starts the new collection from its leftmost product instead of keeping the previous
        // scroll offset.
        scrollView.fullScroll(View.FOCUS_LEFT);
        for (final ZUProduct product : products) {
            ZUProductView button = new ProductView(this, product);
            // A shop tap opens the subscription fragment under the tag "subs", and a video tap
            // goes to openVideo, which builds the playlist from the pane's group.
            button.onProductClickListener = new ZUProductView.OnProductClickListener() {
                @Override
                public void openShopWithProduct(ZUProduct product) {
                    openFragment(new SubscriptionFragment(), "subs", true);
                }

                @Override
                public void openVideoWithProduct(ZUProduct product) {
                    openVideo(product);
                }
            };

            //SETANDO ALFA ZERO INICIAL
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                // Each button starts transparent and at zero size so that
                // animateProductsEnteringScreen can grow it in; on older versions the buttons
                // appear at full size right away.
                button.setAlpha(0f);
                button.setScaleX(0);
                button.setScaleY(0);
            }

            // Which row receives the button depends on the product's order and the total product
            // count.
            setupCollectionScroll(linearLayout, linearLayout2, linearLayout3, button, products.size(), product);
        }

        // ANIMANDO TODO O LAYOUT
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            scrollView.animate()
                    .alpha(1f)
                    .setListener(null);

            MainAnimations mainAnimations = new MainAnimations(this);
            mainAnimations.animateProductsEnteringScreen(linearLayout, linearLayout2, linearLayout3);
        }
    }


    @Override
    public void openOnboardModal() {
        // no intro, or the intro has already played
        boolean shouldShowOnboard = (!ZUConfigManager.getInstance().hasIntro() || ZUIntroActivity.hasPlayedIntro) ;
        // The preferences file and the key are both built from the package name; a missing key
        // reads as false, so onboarding counts as unseen until something stores true.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean seenOnboard = prefs.getBoolean(getPackageName() + ".seenOnboard", false);
        // Onboarding opens only once the intro is absent or finished, and only while the seen flag
        // is still false.
        if(shouldShowOnboard && !seenOnboard) {
            // When the fragment cannot be opened, the onboarding falls back to a separate
            // activity.
            try {
                OnboardFragment f = new OnboardFragment();
                openFragment(f,"onboard", false);
            } catch (Exception ignore) {
                openOnBoardActivity();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets activeCollection to the count of classic collections, which under the 1-based
        // numbering selects the last one; for example, 4 collections make it 4. It has to run
        // before setupInterface, which reads activeCollection to pick the background color and
        // assets.
        activeCollection = ZUProductManager.getInstance().collectionsWithLanguage(ZUConfigManager.getInstance().getCurrentLanguage(), "classic").size();

        configLocalPush();
        setupInterface();

        setupInterfaceMini();
    }

    @Override
    public void onResume() {
        // Both strips are rebuilt on every resume, so product state that changed while another
        // screen was open is shown.
        loadCollection();
        loadCollectionMini();
        // A freshly laid-out container starts at the classic pane, so a remembered mini selection
        // has to be scrolled into view again; largeContainer is looked up if it has not been bound
        // yet.
        if(isMiniSelected) {
            if(largeContainer == null) {
                largeContainer = (LinearLayout) findViewById(R.id.hm_large_container);
            }
            largeContainer.scrollTo(screenWidth, 0);
        }
        super.onResume();

        enableImmersiveMode(getWindow().getDecorView());

        ((AnimationDrawable)tabClassic.getBackground()).start();


        // The menu is closed on every resume. On tablets hm_menu slides back to 0 and the hm_bg
        // backdrop stops taking taps; on phones the hm_footer view slides back to 0 and stops
        // taking taps.
        LinearLayout languageMenu = (LinearLayout) findViewById(R.id.hm_menu);
        if (getResources().getBoolean(R.bool.is_tablet)) {
            if (isOpen){
                languageMenu.animate()
                        .translationY(0)
                        .setListener(null)
                        .setInterpolator(new AccelerateDecelerateInterpolator());
            }

            isOpen = false;

            findViewById(R.id.hm_bg).setClickable(false);

        } else {

            if (isOpen){
                findViewById(R.id.hm_footer).animate()
                        .translationY(0)
                        .setListener(null)
                        .setInterpolator(new AccelerateDecelerateInterpolator());
            }

            isOpen = false;

            findViewById(R.id.hm_footer).setClickable(false);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void openShopOnResume() {
    }

    /**
     * Applies the visuals of activeCollection. Newer versions hand the whole change to the tablet
     * or phone animation in MainAnimations; older versions set the background color, the change
     * button and the assets directly.
     */
    public void setupCollectionLayout() {
        // Keeps the mini pane in view when the mini pane is selected, because layout changes could
        // otherwise leave the classic pane showing.
        if(isMiniSelected) {
            largeContainer.scrollTo(screenWidth, 0);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

            if (getResources().getBoolean(R.bool.is_tablet)) {

                MainAnimations mainAnimations = new MainAnimations(this);
                mainAnimations.animateEntireLayoutTablet(this, activeCollection);

            } else {

                MainAnimations mainAnimations = new MainAnimations(this);
                mainAnimations.animateEntireLayoutSmartphone(this, activeCollection);

            }

        } else {

            // The color is looked up by name, so collection 2 reads hm_bg2; each collection number
            // needs a matching color resource.
            int colorResource = getResources().getIdentifier("hm_bg" + activeCollection, "color", getPackageName());
            background.setBackgroundColor(getResources().getColor(colorResource));

            // The control that switches to the mini pane is visible only when the language is
            // Portuguese.
            if (Application.mLanguage.equals("pt")) {
                findViewById(R.id.hm_classic_change_container).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.hm_classic_change_container).setVisibility(View.INVISIBLE);
            }

            setupCollectionAssets();

        }


    }

    /**
     * Toggles between the panes. When switching to mini, the mini strip is loaded before the slide
     * animation so that it is already filled as it comes into view.
     */
    public void onClickChange(View v) {
        if(isMiniSelected) {
            MainAnimations animations = new MainAnimations(this);
            animations.animateToClassic(this);
            isMiniSelected = false;
        } else {
            loadCollectionMini();
            MainAnimations animations = new MainAnimations(this);
            animations.animateToMini(this);
            isMiniSelected = true;
        }
    }

    /**
     * Opens the album screen as a separate activity.
     */
    public void onClickAlbum(View v) {
        Intent intent = new Intent(this,AlbumActivity.class);
        startActivity(intent);
    }

    @Override
    public void openConsentForm() {
        // The base class's consent hook is routed to the version below, which first waits for the
        // intro.
        openGalinhaConsentForm();
    }

    /**
     * Records the pane chosen during onboarding and scrolls to the mini pane if it was chosen.
     */
    public void finishOnboard(boolean mini) {
        isMiniSelected = mini;
        if(mini) {
            largeContainer.scrollTo(screenWidth, 0);
        }

        // On newer versions this branch only sets the home views to zero alpha and starts no
        // animation itself; on older versions the collection layout is applied directly instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

            logoView.setAlpha(0f);
            playlistBt.setAlpha(0f);
            optionBt.setAlpha(0f);
            moreBt.setAlpha(0f);
            gameBt.setAlpha(0f);
            languageMenu.setAlpha(0f);
            linearCol.setAlpha(0f);
            scrollView.setAlpha(0f);
            findViewById(R.id.hm_classic_change_container).setAlpha(0f);

            // The hm_4_bg view is made visible only for Portuguese; onClickCollection and
            // onClickLanguage hide it again.
            if (Application.mLanguage.equals("pt")) {
                findViewById(R.id.hm_4_bg).setVisibility(View.VISIBLE);
            }

            // charView, myFirstChar and lineView are faded only on tablets, because
            // setupCollectionAssets treats them as views that some layouts lack.
            if (getResources().getBoolean(R.bool.is_tablet)) {

                charView.setAlpha(0f);
                myFirstChar.setAlpha(0f);
                lineView.setAlpha(0f);

            }

        } else {

            setupCollectionLayout();

        }
    }

    @Override
    public void onClickPlaylist(View v) {
        // The playlist fragment matches the pane currently in view.
        Fragment fragment = isMiniSelected ? new PlaylistMiniFragment() : new PlaylistClassicFragment();
        this.openFragment(fragment, "playlistFragment", true);
    }

    @Override
    protected void openFragment(Fragment fragment, String tag, boolean addToBackStack) {
        // When a fragment with the same tag is already attached, the call does nothing, so
        // repeated taps cannot stack copies of the same screen.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            // On tablets the blackout overlay fades in behind every fragment except onboarding;
            // closeFragments fades it out again.
            if (getResources().getBoolean(R.bool.is_tablet) && !tag.equals("onboard")) {findViewById(R.id.blackout).animate().alpha(1f);}
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }

            // A fragment tagged "promo" appears with no enter animation and slides down on exit;
            // every other fragment slides up in and down out.
            if(tag.equals("promo")){
                transaction.setCustomAnimations(0, R.anim.slide_down,0,R.anim.slide_down);
            } else {
                transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
            }
            // Replace leaves at most one fragment in the container; with addToBackStack, a back
            // press restores the previous one.
            transaction.replace(R.id.fragment_container, fragment, tag);
            // This commits even after the activity state has been saved, where a plain commit
            // would throw; the change may then be lost if the state is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * A public entry point to the protected openFragment, for callers outside this class.
     */
    public void displayFragment(Fragment fragment, String tag, boolean addToBackStack) {
        openFragment(fragment, tag, addToBackStack);
    }

    @Override
    public void closeFragments() {
        // The overlay is cleared only when the entry being popped is the last one on the back
        // stack; with two stacked fragments the count is 2, so the screen stays dimmed.
        if (getResources().getBoolean(R.bool.is_tablet) && getSupportFragmentManager().getBackStackEntryCount() <= 1) {findViewById(R.id.blackout).animate().alpha(0f);}
        getSupportFragmentManager().popBackStack();
    }

    public void onClickSpecial(View view) {
        SpecialOfferFragment offerFragment = new SpecialOfferFragment();
        openFragment(offerFragment, "offer", true);
    }

    public void onClickSurvey(View view) {
        SurveyFragment surveyFragment = new SurveyFragment();
        openFragment(surveyFragment,"survey", true);
    }

    @Override
    public void openPromoModal() {
    }

    /**
     * Schedules a daily broadcast to AlarmReceiver, but only for Portuguese and only while the
     * stored count of sent notifications is below the size of the push_notifications array; the
     * count defaults to 0.
     */
    private void configLocalPush() {

        // local push config
        String[] pushNotifications = getResources().getStringArray(R.array.push_notifications);
        int pushCount = pushNotifications.length;
        int lastPush = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt(AlarmReceiver.LOCAL_PUSH_KEY, 0);
        boolean isPortuguese = ZUConfigManager.getInstance().getCurrentLanguage().equals("pt");
        if(lastPush < pushCount && isPortuguese) {

            Calendar calendar = Calendar.getInstance();

            // Only the hour and minute are set, so the seconds of the current time carry over. At
            // 20:15, for example, 19:00 has already passed today, so the first alarm moves to
            // tomorrow.
            calendar.set(Calendar.HOUR_OF_DAY , 19);
            calendar.set(Calendar.MINUTE, 0);
            if(calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            Intent myIntent = new Intent(this, AlarmReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every
            // launch, so setRepeating replaces the earlier alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }

    }


    /**
     * Binds the home views, attaches the press animations, measures the pane width, sizes both
     * panes, hides the Portuguese-only controls for other languages, and paints the assets of
     * activeCollection.
     */
    private void setupInterface() {

        btnOffer = findViewById(R.id.hm_special);
        btnOfferMini = findViewById(R.id.hm_special_mini);

        background = (ImageView) findViewById(R.id.hm_root);
        logoView = (ImageView) findViewById(R.id.hm_logo);
        charView = (ImageView) findViewById(R.id.hm_char);
        lineView = (ImageView) findViewById(R.id.hm_line);
        playlistBt = (ImageView) findViewById(R.id.hm_bt_playlist);
        optionBt = (ImageView) findViewById(R.id.hm_option_button);
        moreBt = (ImageView) findViewById(R.id.more_apps_button);
        gameBt = (ImageView) findViewById(R.id.hm_activity);
        myFirstChar = (ImageView) findViewById(R.id.hm_first_char);
        classicChangeBt = (ImageButton) findViewById(R.id.hm_classic_change);
        languageMenu = (LinearLayout) findViewById(R.id.hm_menu);
        linearCol = (LinearLayout) findViewById(R.id.hm_col_container);
        chosenLanguage = (TextView) findViewById(R.id.hm_chosen_language);
        op1Language = (TextView) findViewById(R.id.hm_lang_op1);
        op2Language = (TextView) findViewById(R.id.hm_lang_op2);
        op3Language = (TextView) findViewById(R.id.hm_lang_op3);
        scrollView = (HorizontalScrollView) findViewById(R.id.hm_horizontal_scroll);
        surveyBt = (ImageView) findViewById(R.id.hm_survey);

        playlistBt.setOnTouchListener(MainAnimations.onTouchButtons(playlistBt));
        surveyBt.setOnTouchListener(MainAnimations.onTouchButtons(surveyBt));

        // Tablets give the option and more-apps buttons the reverse press effect; phones give them
        // the same effect as the other buttons.
        if (getResources().getBoolean(R.bool.is_tablet)) {

            optionBt.setOnTouchListener(MainAnimations.onTouchButtonsReverse(optionBt));
            moreBt.setOnTouchListener(MainAnimations.onTouchButtonsReverse(moreBt));

        } else {

            optionBt.setOnTouchListener(MainAnimations.onTouchButtons(optionBt));
            moreBt.setOnTouchListener(MainAnimations.onTouchButtons(moreBt));

        }

        gameBt.setOnTouchListener(MainAnimations.onTouchButtons(gameBt));

        // From KitKat on, getRealSize reports the full physical display, including the areas used
        // by system bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size); // or getSize(size)
            screenWidth = size.x;
        } else {
            // On older phones the width is reduced by the navigation bar's dimension when the
            // display metrics report a smaller usable width; for example, 1280 minus a 96 px bar
            // gives 1184. A missing dimension resource yields id 0, and then nothing is
            // subtracted.
            screenWidth = getResources().getDisplayMetrics().widthPixels;

            if(!getResources().getBoolean(R.bool.is_tablet)) {
                // nexus options system bar block
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                int usableWidth = metrics.widthPixels;
                if(usableWidth < screenWidth) {
                    // navigation bar is rendered on right side
                    int resourceId = getResources().getIdentifier("navigation_bar_width", "dimen", "android");
                    int navigationBarWidth = (resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0);

                    screenWidth -= navigationBarWidth;
                }
            }
        }

        largeContainer = (LinearLayout)findViewById(R.id.hm_large_container);
        // The outer container is two panes wide, so 1080 px gives 2160, holding the classic pane
        // at x 0 and the mini pane at x 1080.
        RelativeLayout.LayoutParams largeParams = new RelativeLayout.LayoutParams(screenWidth * 2, RelativeLayout.LayoutParams.MATCH_PARENT);

        largeContainer.setLayoutParams(largeParams);

        RelativeLayout classicContainer = (RelativeLayout) findViewById(R.id.hm_classic_container);
        RelativeLayout miniContainer = (RelativeLayout) findViewById(R.id.hm_mini_container);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.MATCH_PARENT);

        classicContainer.setLayoutParams(params);
        miniContainer.setLayoutParams(params);

        View miniPlaylistBt = findViewById(R.id.hm_mini_bt_playlist);
        miniPlaylistBt.setOnTouchListener(MainAnimations.onTouchButtons(miniPlaylistBt));

        View miniOptionBt = findViewById(R.id.hm_mini_option_button);
        if (getResources().getBoolean(R.bool.is_tablet)) {
            miniOptionBt.setOnTouchListener(MainAnimations.onTouchButtonsReverse(miniOptionBt));
        } else {
            miniOptionBt.setOnTouchListener(MainAnimations.onTouchButtons(miniOptionBt));
        }

        View miniMoreBt = findViewById(R.id.mini_more_apps_button);
        if (getResources().getBoolean(R.bool.is_tablet)) {
            miniMoreBt.setOnTouchListener(MainAnimations.onTouchButtonsReverse(miniMoreBt));
        } else {
            miniMoreBt.setOnTouchListener(MainAnimations.onTouchButtons(miniMoreBt));
        }

        tabClassic = (ImageView)findViewById(R.id.hm_tab_classic);
        tabMini = (ImageView)findViewById(R.id.hm_tab_mini);

        MainAnimations animations = new MainAnimations(this);
        animations.animateTabMini();

        // Outside Portuguese the survey button is hidden, and the pane switch is pushed off the
        // right edge on newer versions, where animations move it, or removed from layout on older
        // ones.
        if (!Application.mLanguage.equals("pt")){

            surveyBt.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                findViewById(R.id.hm_classic_change_container).setX(screenWidth);
            } else {
                findViewById(R.id.hm_classic_change_container).setVisibility(View.GONE);
            }

        } else {

            surveyBt.setVisibility(View.VISIBLE);

        }

        // The background color is picked per collection by name; for example, collection 3 reads
        // the color hm_bg3.
        int colorResource = getResources().getIdentifier("hm_bg" + activeCollection, "color", getPackageName());
        background.setBackgroundColor(getResources().getColor(colorResource));

        setupCollectionAssets();

    }

    @Override
    protected void openVideo(ZUProduct product) {
        // The playlist holds only products of the pane's group that are playable in the tapped
        // product's language.
        String group = isMiniSelected ? "mini" : "classic";
        ArrayList<ZUProduct> products = new ArrayList<>();
        for(ZUProduct p : ZUProductManager.getInstance().playableProductsWithLanguage(product.getCollection().getLanguage())) {
            if(p.getCollection().getGroup().equals(group)) {
                products.add(p);
            }
        }

        // Starts at the tapped product's position, matched by product ID; if the product is not in
        // the list, for example because it is not playable, playback starts at the first item.
        int index = 0;
        for(int i=0;i<products.size();i++) {
            ZUProduct p = products.get(i);
            if(p.getProductID().equals(product.getProductID())) {
                index = i;
                break;
            }
        }

        // The playlist is stored in the shared ZUPlaylistManager before the video activity starts,
        // so it must be set first.
        ZUPlaylistManager.getInstance().setItems(products, index);
        Intent intent = new Intent(this, ZUVideoActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void onClickCollection(View view) {
        // The view's tag holds the collection number as text; a non-numeric tag makes parseInt
        // throw.
        int tag = Integer.parseInt(view.getTag().toString());

        // Tapping the collection that is already active changes nothing.
        if (tag != activeCollection) {

            ViewGroup viewGroup = (ViewGroup) view.getParent();

            // Only one collection button in the row stays selected.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                viewGroup.getChildAt(i).setSelected(false);
            }

            view.setSelected(true);
            activeCollection = tag;

            // On newer-version tablets the strip is not reloaded here; setupCollectionLayout below
            // then runs animateEntireLayoutTablet instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && getResources().getBoolean(R.bool.is_tablet)) {

                // ANIMATIONS HANDLED

            } else {

                loadCollection();

            }

            findViewById(R.id.hm_4_bg).setVisibility(View.GONE);

            setupCollectionLayout();

        }
    }

    /**
     * Toggles the language menu. Tablets slide it down by three option heights and phones slide it
     * up by three heights minus 10 px; for example, 60 px options give 180 and -170. The backdrop
     * view takes taps only while the menu is open.
     */
    public void onClickSelectLanguage(final View view) {

        // These are looked up fresh and hide the fields of the same names within this method.
        LinearLayout languageMenu = (LinearLayout) findViewById(R.id.hm_menu);
        TextView op1Language = (TextView) findViewById(R.id.hm_lang_op1);

        if (getResources().getBoolean(R.bool.is_tablet)) {

            final FrameLayout bgLayout = (FrameLayout) findViewById(R.id.hm_bg);

            if (isOpen){
                languageMenu.animate()
                        .translationY(0)
                        .setInterpolator(new AccelerateDecelerateInterpolator());

                isOpen = false;

                bgLayout.setClickable(false);

            } else {

                languageMenu.animate()
                        .translationY(op1Language.getHeight() * 3)
                        .setInterpolator(new AccelerateDecelerateInterpolator());

                isOpen = true;

                bgLayout.setClickable(true);

            }

        } else {

            View bgLayout = findViewById(R.id.hm_footer);

            if (isOpen){
                languageMenu.animate()
                        .translationY(0)
                        .setInterpolator(new AccelerateDecelerateInterpolator());

                isOpen = false;

                bgLayout.setClickable(false);

            } else {

                languageMenu.animate()
                        .translationY(-(op1Language.getHeight() * 3 - 10))
                        .setInterpolator(new AccelerateDecelerateInterpolator());

                isOpen = true;

                bgLayout.setClickable(true);

            }

        }

    }

    @Override
    public void onClickLanguage(View checkBox) {
        // After the base class handles the choice, the collection visuals are rebuilt for the new
        // language, and the menu is toggled, which closes it when it was opened to make this
        // choice.
        super.onClickLanguage(checkBox);
        findViewById(R.id.hm_4_bg).setVisibility(View.GONE);
        setupCollectionLayout();
        onClickSelectLanguage(checkBox);

        if (Application.mLanguage.equals("pt")){
            shouldShowOffer = true;
            // Offer buttons change after 500 ms so the language switch can settle first; the offer
            // shows only if Portuguese is still chosen by then.
            btnOffer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (shouldShowOffer) {
                            btnOffer.setVisibility(View.VISIBLE);
                            btnOfferMini.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 500);

        } else {
            // Clearing the flag makes any show runnable still pending from an earlier Portuguese
            // choice do nothing, and the buttons are hidden after the same 500 ms delay.
            shouldShowOffer = false;
            btnOffer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        btnOffer.setVisibility(View.GONE);
                        btnOfferMini.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 500);

        }
    }

    /**
     * Closes the menu only when it is open; because onClickSelectLanguage toggles, calling it
     * unconditionally would open a closed menu.
     */
    public void onClickCloseLanguage(View view) {

        if (isOpen){
            onClickSelectLanguage(view);
        }

    }

    /**
     * Resolves every drawable by a name built from activeCollection and often the language, with a
     * literal 0 before the number; for example, collection 3 in "en" gives hm_logo_03_en for the
     * logo.
     */
    public void setupCollectionAssets() {

        //LOGO
        int logoId = getResources().getIdentifier("hm_logo_0" + activeCollection +"_"+ Application.mLanguage, "drawable", getPackageName());
        logoView.setImageResource(logoId);

        //CHARACTER
        int charId = getResources().getIdentifier("hm_character_0" + activeCollection, "drawable", getPackageName());

        // The character, first-character and line views exist only in some layouts, so they are
        // checked for null; the logo and the buttons are required.
        if (charView != null) {
            charView.setImageResource(charId);
        }

        //MY FIRST
        int myfirstId = getResources().getIdentifier("hm_myfirstcharacter_col" + activeCollection +"_"+ Application.mLanguage, "drawable", getPackageName());

        if (myFirstChar != null) {
            myFirstChar.setImageResource(myfirstId);
        }

        //LINHA
        int lineId = getResources().getIdentifier("hm_bulkhead_0" + activeCollection, "drawable", getPackageName());

        if (lineView != null) {
            lineView.setImageResource(lineId);
        }

        //OPTION AND PLAYLIST
        int videosId = getResources().getIdentifier("hm_btn_myvideos_0" + activeCollection + "_normal", "drawable", getPackageName());
        playlistBt.setImageResource(videosId);

        int optionsId = getResources().getIdentifier("hm_btn_options_0" + activeCollection + "_normal", "drawable", getPackageName());
        optionBt.setImageResource(optionsId);

        int moreAppsId = getResources().getIdentifier("hm_btn_moreapps_0" + activeCollection + "_normal", "drawable", getPackageName());
        moreBt.setImageResource(moreAppsId);

        int activitiesId = getResources().getIdentifier("hm_btn_activities_0" + activeCollection + "_normal", "drawable", getPackageName());
        gameBt.setImageResource(activitiesId);

        //BT MINI
        int miniId = getResources().getIdentifier("hm_btn_mini_0" + activeCollection, "drawable", getPackageName());
        classicChangeBt.setImageResource(miniId);

        //BG UI MENU LANGUAGE
        int bgLang = getResources().getIdentifier("hm_btn_lang_0" + activeCollection, "drawable", getPackageName());
        languageMenu.setBackgroundResource(bgLang);

        //SURVEY BT
        int surveyBtId = getResources().getIdentifier("hm_icon_club_gp0" + activeCollection, "drawable", getPackageName());
        surveyBt.setImageResource(surveyBtId);

        //COLECOES
        //Setting collection buttons
        for(int i = 1; i <= linearCol.getChildCount(); i++) {

            int colId = getResources().getIdentifier("hm_btn_collection"+i+"_0" + activeCollection + "_normal", "drawable", getPackageName());

            ImageButton colButton = (ImageButton)linearCol.getChildAt(i-1);
            colButton.setImageResource(colId);

            if (i > ZUProductManager.getInstance().collectionsWithLanguage(ZUConfigManager.getInstance().getCurrentLanguage()).size()){
                colButton.setVisibility(View.GONE);
            } else {
                colButton.setVisibility(View.VISIBLE);
            }

            if (Integer.valueOf((String)colButton.getTag()) == activeCollection) {
                colButton.setScaleX(1);
                colButton.setScaleY(1);
            } else {
                colButton.setScaleX(0.7f);
                colButton.setScaleY(0.7f);
            }

        }

        // Moves the current language to the front by removing its last occurrence and inserting it
        // at index 0; for example, [pt, en, es] with en current becomes [en, pt, es]. The current
        // language must appear in the available list, and more than four languages would run past
        // the four text views.
        ArrayList<String> languages = new ArrayList<>();
        languages.addAll(ZUConfigManager.getInstance().getAvailableLanguages());
        languages.remove(languages.lastIndexOf(Application.mLanguage));
        languages.add(0, Application.mLanguage);

        int i = 0;
        TextView[] textViews = new TextView[] {chosenLanguage, op1Language, op2Language, op3Language};
        // All language labels take the collection's strong color, for example col2_strong for
        // collection 2.
        int idColor = getResources().getIdentifier("col" + activeCollection + "_strong", "color", getPackageName());

        for(String lang : languages) {
            // Each label carries its language code as its tag, and its text comes from the string
            // home_ plus the code.
            textViews[i].setTag(lang);

            int stringRes = getResources().getIdentifier("home_"+lang, "string", getPackageName());

            textViews[i].setText(stringRes);
            textViews[i].setTextColor(getResources().getColor(idColor));
            i++;
        }

    }

    /**
     * Places one product button into one of up to three rows, chosen by how many row containers
     * exist, the product's order and the total count.
     */
    private void setupCollectionScroll(LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, ZUProductView button, int size, ZUProduct product) {

        // With a single row, every button goes into it.
        if (linearLayout2 == null) {
            linearLayout.addView(button);

        } else if (linearLayout3 == null) {

            // With two rows, the split point is size/2, but classic and other groups treat the
            // middle order differently: with 10 products, an order of 5 goes to row 2 for classic
            // and row 1 otherwise.
            if (product.collection.getGroup().equals("classic")){
                if(product.getOrder() < size / 2) {
                    linearLayout.addView(button);
                } else {
                    linearLayout2.addView(button);
                }
            } else {
                if(product.getOrder() <= size / 2) {
                    linearLayout.addView(button);
                } else {
                    linearLayout2.addView(button);
                }
            }

        } else {

            // Three rows use partition = size/3. When the partition is a multiple of 3 the bounds
            // are strict: 18 products give 6, so orders below 6 go to row 1, below 12 to row 2 and
            // the rest to row 3. Otherwise they are inclusive and shifted: 12 products give 4, so
            // orders up to 4 go to row 1, up to 9 to row 2 and the rest to row 3.
            int partition = size/3;

            if (partition % 3 == 0){

                if(product.getOrder() < partition) {
                    linearLayout.addView(button);
                }  else if (product.getOrder() < partition * 2){
                    linearLayout2.addView(button);
                } else {
                    linearLayout3.addView(button);
                }

            } else {

                if(product.getOrder() <= partition) {
                    linearLayout.addView(button);
                }  else if (product.getOrder() <= (partition *2) +1){
                    linearLayout2.addView(button);
                } else {
                    linearLayout3.addView(button);
                }

            }

        }

    }

    /**
     * Same numeric-tag rule as onClickCollection; the change animation starts before the strip is
     * rebuilt for the new mini collection.
     */
    public void onClickCollectionMini(View view) {
        int tag = Integer.parseInt(view.getTag().toString());

        if (tag != activeMiniCollection) {

            activeMiniCollection = tag;

            MainAnimations mainAnimations = new MainAnimations(this);
            mainAnimations.animateCollectionChangeMini(this,activeMiniCollection);

            loadCollectionMini();

        }
    }

    public void loadCollectionMini() {
        // The mini collections are always read in Portuguese, whatever the current language, and
        // activeMiniCollection must be a valid 1-based index into them.
        ZUCollection collection = ZUProductManager.getInstance().collectionsWithLanguage("pt", "mini").get(activeMiniCollection - 1);
        List<ZUProduct> products = new ArrayList<>();
        // Mini collection 1 merges the four product collections whose identifiers end in 1 to 4;
        // any other value merges those ending in 5 to 8.
        if(activeMiniCollection == 1) {
            products.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.mini.pt.1"));
            products.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.mini.pt.2"));
            products.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.mini.pt.3"));
            products.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.mini.pt.4"));
        } else {
            products.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.mini.pt.5"));
            products.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.mini.pt.6"));
            products.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.mini.pt.7"));
            products.addAll(ZUProductManager.getInstance().productsWithCollection("br.com.belvizo.turmadagalinha.mini.pt.8"));
        }

        // ##### item e bg
        HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.hm_mini_scrollview);

        //SETANDO ALFA ZERO INICIAL
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            scrollView.setAlpha(0f);
        }

        scrollView.fullScroll(View.FOCUS_LEFT);

        // The mini strip has one row, so null is passed for the second and third rows and every
        // button lands in this container.
        LinearLayout miniContainer = (LinearLayout)findViewById(R.id.hm_mini_videos_container);
        miniContainer.removeAllViews();

        for (final ZUProduct product : products) {
            ZUProductView button = new MiniProductView(this, product);

            button.onProductClickListener = new ZUProductView.OnProductClickListener() {
                @Override
                public void openShopWithProduct(ZUProduct product) {
                    // The tag differs from the classic "subs", so openFragment's duplicate check
                    // treats the two subscription screens separately.
                    openFragment(new SubscriptionFragment(), "subs_mini", true);
                }

                @Override
                public void openVideoWithProduct(ZUProduct product) {
                    openVideo(product);
                }
            };

            //SETANDO ALFA ZERO INICIAL
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                button.setAlpha(0f);
                button.setScaleX(0);
                button.setScaleY(0);
            }

            setupCollectionScroll(miniContainer, null, null, button, products.size(), product);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            scrollView.animate()
                    .alpha(1f)
                    .setListener(null);

            MainAnimations mainAnimations = new MainAnimations(this);
            mainAnimations.animateProductsEnteringScreen(miniContainer, null, null);
        }

    }

    /**
     * Shrinks every mini collection button to 0.7, defaults an unset selection to 2, and restores
     * full size on the button whose id is hm_mini_col plus the number, for example hm_mini_col2.
     * Tablets also set the family and logo images by the same number.
     */
    private void setupInterfaceMini() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.hm_mini_col_container);

        for (int i = 0; i < linearLayout.getChildCount(); i++){
            linearLayout.getChildAt(i).setScaleX(0.7f);
            linearLayout.getChildAt(i).setScaleY(0.7f);
        }

        if (activeMiniCollection == 0) {
            activeMiniCollection = 2;
        }

        int resId = getResources().getIdentifier("hm_mini_col" + activeMiniCollection, "id", getPackageName());
        findViewById(resId).setScaleX(1);
        findViewById(resId).setScaleY(1);

        if (getResources().getBoolean(R.bool.is_tablet)){

            int miniFamilyBg = getResources().getIdentifier("hm_family_mini0" + activeMiniCollection, "drawable", getPackageName());
            ((ImageView)findViewById(R.id.hm_char_mini1)).setImageResource(miniFamilyBg);

            int miniLogoId = getResources().getIdentifier("hm_logo_mini0" + activeMiniCollection, "drawable", getPackageName());
            ((ImageView)findViewById(R.id.hm_mini_logo1)).setImageResource(miniLogoId);

        }

    }

    /**
     * The consent fragment waits until the intro is absent or has played, and it is skipped while
     * deferral is requested or consent is already recorded; the "PERMS" tag keeps it from opening
     * twice.
     */
    public void openGalinhaConsentForm() {
        boolean hasIntroOrAlreadyPlayed = !ZUConfigManager.getInstance().hasIntro() || ZUIntroActivity.hasPlayedIntro;
        if(!hasIntroOrAlreadyPlayed) return;

        if(ZUApplication.shouldDeferConsentForm || ZUConfigManager.getInstance().hasConsent()) {

        } else {
            ZUPermsFragment permsFragment = new ZUPermsFragment();
            openFragment(permsFragment, "PERMS", true);
        }
    }
}
