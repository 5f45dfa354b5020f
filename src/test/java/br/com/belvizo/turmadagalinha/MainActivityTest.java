/*
 * Drives the real MainActivity under Robolectric on a landscape phone configuration, with one test
 * on a tablet configuration, and checks the onboarding, collection and language switching, the
 * parental gate, the external links, consent, the daily reminder and the loading overlay. Static
 * state such as ZUIntroActivity.hasPlayedIntro and the manager singletons can carry over between
 * tests of a run, so the setup plays the intro only when needed and tests that change the catalog
 * or the page put it back. start builds and resumes a fresh activity and then idles the main
 * looper, so posted work and short animations finish before assertions. titles reads the on-screen
 * product titles of a row, and names reads the expected product names from ZUProductManager.
 */
package br.com.belvizo.turmadagalinha;

import static br.com.belvizo.balboa.fragments.ShopSupport.answerGate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUCrosslinkActivity;
import br.com.belvizo.balboa.activities.ZUIntroActivity;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.turmadagalinha.helper.AlarmReceiver;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The home screen jobs, driven through the real MainActivity from the app's start (landscape phone; one tablet run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainActivityTest {

    /**
     * Kept so a test can drive the lifecycle by hand; each start call replaces both fields with a
     * new activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void playIntroOfThisRun() {
        // the intro plays once a run: an earlier test of the run may have played it already
        if (!ZUIntroActivity.hasPlayedIntro) {
            finishIntro(Robolectric.buildActivity(ZUIntroActivity.class).setup().get());
        }
    }

    /**
     * Checks that the intro plays the raw intro resource of the app package, then fires the
     * completion listener with a null player to act as the end of the video; the listener must
     * already be set by the activity's setup.
     */
    private static void finishIntro(ZUIntroActivity intro) {
        VideoView video = intro.findViewById(R.id.zu_intro_video);
        assertEquals("android.resource://br.com.belvizo.turmadagalinha/" + R.raw.intro, shadowOf(video).getVideoURIString());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    /**
     * Returns the activity after a two-second idle, so assertions see the screen after its delayed
     * work has run.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Advances the paused main looper's clock by two seconds, running every task posted or delayed
     * up to that time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The app stores its flags, such as seenOnboard and consent, in a preferences file named after
     * the package.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("br.com.belvizo.turmadagalinha", Context.MODE_PRIVATE);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the classic/mini switch and waits for the page scroll, which runs on a timer. */
    private void switchPage(int id, int scrollX) throws InterruptedException {
        click(id);
        // Polls up to 400 times with a real 5 ms sleep plus a looper idle, about two seconds of
        // wall time in all, and leaves as soon as the scroll reaches the target; the assertion
        // below fails if it never does.
        for (int i = 0; i < 400 && activity.largeContainer.getScrollX() != scrollX; i++) {
            Thread.sleep(5);
            idle();
        }
        assertEquals(scrollX, activity.largeContainer.getScrollX());
    }

    private List<String> titles(int containerId) {
        List<String> titles = new java.util.ArrayList<>();
        ViewGroup row = activity.findViewById(containerId);
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(((TextView) row.getChildAt(i).findViewById(R.id.hm_title)).getText().toString());
        }
        return titles;
    }

    private List<String> names(String collectionId) {
        List<String> names = new java.util.ArrayList<>();
        for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(collectionId)) {
            names.add(product.getName());
        }
        return names;
    }

    /**
     * Compares images by the resource id their drawable was created from; the cast fails if the
     * view is not an ImageView.
     */
    private static int resId(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Idles first so pending fragment transactions are committed before the lookup.
     */
    private Fragment fragment(String tag) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void startRecordsConsentAndPlaysTheIntroBeforeTheOnboarding() {
        // Clearing the flag makes start behave as the first launch of a run, which opens the intro
        // instead of the onboarding.
        ZUIntroActivity.hasPlayedIntro = false; // a new run
        assertTrue(ZUConfigManager.getInstance().hasConsent());
        assertFalse("0".equals(ZUApplication.getIpPort()));
        start();
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZUIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertNull(fragment("onboard"));

        ZUIntroActivity introActivity = Robolectric.buildActivity(ZUIntroActivity.class, intro).setup().get();
        finishIntro(introActivity);
        assertTrue(introActivity.isFinishing());
        // The onboarding fragment appears only after the activity comes back through restart and
        // resume, as it would once the intro activity closes.
        controller.pause().stop().restart().start().resume();
        assertNotNull(fragment("onboard"));
    }

    @Test
    public void onboardingEndsWithTheClassicOrMiniChoiceAndShowsOnce() throws Exception {
        start();
        View onboard = fragment("onboard").getView();
        onboard.findViewById(R.id.on_bt).performClick();
        // On the first page the left button opens the language dialog instead of advancing.
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(languages.isShowing());
        languages.dismiss();

        onboard.findViewById(R.id.on_bt2).performClick();
        idle();
        // The right button advanced one page, to the second text.
        assertEquals(activity.getString(R.string.on_txt_2), ((TextView) onboard.findViewById(R.id.on_txt)).getText().toString());
        // a second tap while the fade runs (frames only as the clock moves)
        ShadowChoreographer.setPaused(true);
        onboard.findViewById(R.id.on_bt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        onboard.findViewById(R.id.on_bt).performClick();
        ShadowChoreographer.setPaused(false);
        idle();
        assertEquals(activity.getString(R.string.on_txt_3), ((TextView) onboard.findViewById(R.id.on_txt)).getText().toString());
        onboard.findViewById(R.id.on_bt).performClick();
        idle();
        // A translation of 0 means the mini choice panel has slid fully into place.
        assertEquals(0f, onboard.findViewById(R.id.on_mini_container).getTranslationX(), 0f);
        onboard.findViewById(R.id.on_mini_bt).performClick();
        idle();
        assertNull(fragment("onboard"));
        // Choosing mini scrolls the large container by one screen width to the mini page and
        // records seenOnboard.
        assertEquals(MainActivity.screenWidth, activity.largeContainer.getScrollX());
        assertTrue(prefs().getBoolean("br.com.belvizo.turmadagalinha.seenOnboard", false));
        switchPage(R.id.hm_tab_classic, 0); // the choice outlives the activity: back to classic for the other tests

        // A new activity skips the onboarding because the seenOnboard flag is set.
        start();
        assertNull(fragment("onboard"));
    }

    @Test
    public void onboardingInOtherLanguagesFinishesAtOnce() {
        // In English, two further taps after on_bt2 end the onboarding, without the classic or
        // mini choice shown for Portuguese.
        ZUConfigManager.getInstance().setCurrentLanguage("en");
        start();
        View onboard = fragment("onboard").getView();
        onboard.findViewById(R.id.on_bt2).performClick();
        idle();
        onboard.findViewById(R.id.on_bt).performClick();
        idle();
        onboard.findViewById(R.id.on_bt).performClick();
        assertNull(fragment("onboard"));
        assertTrue(prefs().getBoolean("br.com.belvizo.turmadagalinha.seenOnboard", false));
    }

    @Test
    public void homeShowsTheLatestCollectionAndSwitchesCollections() {
        start();
        assertEquals(names("br.com.belvizo.turmadagalinha.coletanea4"), titles(R.id.hm_videos_container));
        LinearLayout buttons = activity.findViewById(R.id.hm_col_container);
        // All four collection buttons are visible, and only the latest (index 3) is at full scale;
        // the others are shrunk to 0.7.
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, buttons.getChildAt(i).getVisibility());
            assertEquals(i == 3 ? 1f : 0.7f, buttons.getChildAt(i).getScaleX(), 0f);
        }

        // Selecting the second collection also switches the background colour, logo and options
        // button to that collection's set-2 resources.
        buttons.getChildAt(1).performClick();
        idle();
        assertEquals(names("br.com.belvizo.turmadagalinha.coletanea2"), titles(R.id.hm_videos_container));
        assertEquals(1f, buttons.getChildAt(1).getScaleX(), 0f);
        assertEquals(activity.getResources().getColor(R.color.hm_bg2), ((ColorDrawable) activity.background.getBackground()).getColor());
        assertEquals(R.drawable.hm_logo_02_pt, resId(activity.logoView));
        assertEquals(R.drawable.hm_btn_options_02_normal, resId(activity.optionBt));
    }

    @Test
    public void languageMenuOpensClosesAndSwitchesLanguage() {
        start();
        click(R.id.hm_chosen_language);
        // The menu opens by sliding up to a negative translation, and tapping the footer slides it
        // back to 0.
        assertTrue(activity.languageMenu.getTranslationY() < 0);
        click(R.id.hm_footer);
        assertEquals(0f, activity.languageMenu.getTranslationY(), 0f);

        click(R.id.hm_chosen_language);
        View english = activity.languageMenu.findViewWithTag("en");
        // Picking English closes the menu, reloads the products from the English collection and
        // swaps the logo and label; the second collection button is hidden.
        english.performClick();
        idle();
        assertEquals("en", ZUConfigManager.getInstance().getCurrentLanguage());
        assertEquals(0f, activity.languageMenu.getTranslationY(), 0f);
        assertEquals(names("br.com.belvizo.turmadagalinha.classic.en.1"), titles(R.id.hm_videos_container));
        assertEquals(R.drawable.hm_logo_01_en, resId(activity.logoView));
        assertEquals(activity.getString(R.string.home_en), activity.chosenLanguage.getText().toString());
        assertEquals(View.GONE, activity.linearCol.getChildAt(1).getVisibility());

        // The dialog path changes the language differently: choosing item 2 sets Spanish, finishes
        // this activity and starts a new MainActivity, which the next start builds.
        activity.didClickChangeLanguage(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("es", ZUConfigManager.getInstance().getCurrentLanguage());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        start();
        assertEquals(names("br.com.belvizo.turmadagalinha.classic.es.1"), titles(R.id.hm_videos_container));
        assertEquals(R.drawable.hm_logo_01_es, resId(activity.logoView));
    }

    @Test
    public void classicMiniSwitchAndMiniTabs() throws Exception {
        start();
        // The mini page lies one screen width to the right of the classic page.
        switchPage(R.id.hm_classic_change, MainActivity.screenWidth);

        click(R.id.hm_mini_col1);
        ViewGroup minis = activity.findViewById(R.id.hm_mini_videos_container);
        // Each mini tab holds eight videos, and the selected tab is scaled to 1.
        assertEquals(8, minis.getChildCount());
        assertEquals(1f, activity.findViewById(R.id.hm_mini_col1).getScaleX(), 0f);
        click(R.id.hm_mini_col2);
        assertEquals(8, minis.getChildCount());
        for (int i = 0; i < 8; i++) {
            // mini 5 to 8: the newest three (6, 7, 8) are marked new
            assertEquals(i >= 2 ? View.VISIBLE : View.GONE, minis.getChildAt(i).findViewById(R.id.hm_new_video).getVisibility());
        }

        // a catalog of two mini collections: both are among the newest three
        List<ZUCollection> collections = ZUProductManager.getInstance().getCollections();
        // removeIf works on the list that getCollections returns, so the change reaches the home
        // screen; this copy lets the finally block restore the full catalog for later tests.
        List<ZUCollection> all = new ArrayList<>(collections);
        // Keeps only the mini collections with order 1 and 2.
        collections.removeIf(c -> c.getGroup().equals("mini") && c.getOrder() > 2);
        try {
            click(R.id.hm_mini_col1);
            assertEquals(View.VISIBLE, minis.getChildAt(0).findViewById(R.id.hm_new_video).getVisibility());
            assertEquals(View.GONE, minis.getChildAt(4).findViewById(R.id.hm_new_video).getVisibility());
        } finally {
            collections.clear();
            collections.addAll(all);
        }

        // Returns to the classic page, because the choice outlives the activity and later tests
        // expect the classic page.
        switchPage(R.id.hm_tab_classic, 0);
    }

    @Test
    public void parentalGateRunsTheGuardedActionOnlyOnARightAnswer() {
        start();
        click(R.id.hm_option_button);
        // A wrong answer closes the gate fragment and starts nothing.
        answerGate(activity, false);
        assertNull(activity.getFragmentManager().findFragmentByTag("br.com.belvizo.balboa.parentalcontrol"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.hm_option_button);
        // A right answer closes the gate and starts OptionsActivity exactly once; the next check
        // confirms that no second intent follows.
        answerGate(activity, true);
        assertNull(activity.getFragmentManager().findFragmentByTag("br.com.belvizo.balboa.parentalcontrol"));
        assertEquals(OptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreAppsAndSurveyOpenTheirLinksBehindTheGate() {
        start();
        click(R.id.more_apps_button);
        answerGate(activity, true);
        Intent crosslink = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZUCrosslinkActivity.class.getName(), crosslink.getComponent().getClassName());
        // The crosslink activity is built from the captured intent, and tapping its first entry
        // opens a store page through an ACTION_VIEW market link.
        ZUCrosslinkActivity apps = Robolectric.buildActivity(ZUCrosslinkActivity.class, crosslink).setup().get();
        ((ViewGroup) apps.findViewById(R.id.zu_crosslink_list)).getChildAt(0).performClick();
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=br.com.belvizo.turmadagalinha", store.getDataString());

        click(R.id.hm_survey);
        // The survey fragment's button goes through the same gate before opening the form link.
        fragment("survey").getView().findViewById(R.id.letsGo).performClick();
        answerGate(activity, true);
        Intent survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        assertTrue(survey.getDataString().contains("viewform"));
    }

    @Test
    public void consentFormRecordsConsent() {
        start();
        // Removing the stored flag makes the form start from a user without consent; accepting
        // records consent and removes the PERMS fragment.
        prefs().edit().remove("br.com.belvizo.turmadagalinha.consent").commit(); // a user who never consented
        activity.openGalinhaConsentForm();
        fragment("PERMS").getView().findViewById(R.id.zu_perms_accept).performClick();
        assertTrue(ZUConfigManager.getInstance().hasConsent());
        assertNull(fragment("PERMS"));
    }

    @Test
    public void portugueseHomeSetsTheDailyReminderThatStopsAfterTheLastMessage() {
        start();
        AlarmManager alarmManager = activity.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The Portuguese home schedules a reminder at 19:00 that repeats every 86400000 ms, which
        // is 24 × 60 × 60 × 1000.
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(86400000L, alarm.getIntervalMs());

        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        String[] messages = activity.getResources().getStringArray(R.array.push_notifications);
        // Each receive posts notification id 1 with the next message in array order, so the loop
        // checks them one by one.
        for (String message : messages) {
            new AlarmReceiver().onReceive(activity, new Intent());
            assertEquals(message, shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle().toString());
        }
        notifications.cancelAll();
        // Once every message has been used, a further receive posts nothing, and the stored
        // counter equals the number of messages.
        new AlarmReceiver().onReceive(activity, new Intent());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(messages.length, prefs().getInt(AlarmReceiver.LOCAL_PUSH_KEY, 0));

        // With the alarm cancelled and the counter exhausted, a new start schedules no reminder.
        alarmManager.cancel(alarm.operation);
        start();
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void loadingCoversTheScreenUntilHidden() {
        start();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        // The loading view is added to the window's decor view as one extra child and removed
        // again on hide.
        activity.showLoading();
        assertEquals(children + 1, decor.getChildCount());
        activity.hideLoading();
        assertEquals(children, decor.getChildCount());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletRowsAndButtonsFollowTheLanguage() {
        start();
        // three rows: 3 products split as orders 0-1 and 2
        assertEquals(names("br.com.belvizo.turmadagalinha.coletanea4").subList(0, 2), titles(R.id.hm_videos_container));
        assertEquals(names("br.com.belvizo.turmadagalinha.coletanea4").subList(2, 3), titles(R.id.hm_videos_container2));
        assertEquals(0, titles(R.id.hm_videos_container3).size());

        // English has one collection, fewer than the active number 4
        click(R.id.hm_chosen_language);
        activity.languageMenu.findViewWithTag("en").performClick();
        idle();
        // The one English product lands in the third row, while the first two rows are empty.
        assertEquals(names("br.com.belvizo.turmadagalinha.classic.en.1"), titles(R.id.hm_videos_container3));
        assertEquals(0, titles(R.id.hm_videos_container).size() + titles(R.id.hm_videos_container2).size());
        // Only the first collection button stays visible, since English has a single collection.
        assertEquals(View.VISIBLE, activity.linearCol.getChildAt(0).getVisibility());
        for (int i = 1; i < 4; i++) {
            assertEquals(View.GONE, activity.linearCol.getChildAt(i).getVisibility());
        }
        assertEquals(R.drawable.hm_character_01, resId(activity.charView));
    }
}
