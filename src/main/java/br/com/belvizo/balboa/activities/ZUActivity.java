/*
 * Base activity shared by the app's screens. It applies the saved language before inflating the
 * subclass layout, binds to the in-app billing service so the static mService becomes available,
 * and while resumed listens for purchase-update broadcasts that trigger purchase restores. It also
 * offers helpers that subclasses wire to views: a parental-control gate hosted in a fragment in
 * front of external links and the more-apps screen, a language picker, a loading overlay,
 * immersive-mode flags, alert dialogs, and interstitial ads gated by the product manager's promo
 * check. Binding happens in onCreate and unbinding in onDestroy, while the receiver is registered
 * in onResume and unregistered in onPause.
 */
package br.com.belvizo.balboa.activities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUSubscriptionManager;
import br.com.belvizo.balboa.support.ZUAnalytics;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public abstract class ZUActivity extends AppCompatActivity {

    /**
     * Created in the constructor through the overridable getServiceConnection and used for both
     * bind and unbind, so the same object reaches each call.
     */
    ServiceConnection mServiceConn;
    /**
     * Static, so it is shared by every instance of this class and its subclasses. It is set when
     * the billing service connects and cleared on disconnect, and it can still be null when
     * restore calls pass it on.
     */
    public static IInAppBillingService mService;
    /**
     * Set only by showParentalControl; onResume pops its back stack only once it is non-null.
     */
    protected FragmentManager fragmentManager;
    protected ZUParentalControl parentalControlFragment;
    private View loading;
    protected InterstitialAd interstitialAdMob;


    final String TAG = "balboa";

    /**
     * On a purchase-update broadcast it restores both one-time products and subscriptions, and a
     * success from either calls recreate so the activity is rebuilt with the new purchase state.
     */
    public BroadcastReceiver promoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //restore purchases
            ZUProductManager.getInstance().restorePurchases(mService,
                    new ZUProductManager.OnRestorePurchasesListener() {
                        @Override
                        public void onSuccess() {
                            //force to recreate this activity, so promo is applied and ads wont show misleadingly
                            showAlertDialog(getResources().getString(R.string.success), getResources().getString(R.string.balboa_promocode_success), false);
                            recreate();
                        }

                        @Override
                        public void onFail() {
                            showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.balboa_promocode_fail), false);
                        }
                    });
            //Subscriptions manager
            ZUSubscriptionManager.getInstance().restorePurchases(mService,
                    new ZUSubscriptionManager.OnRestorePurchasesListener() {
                        @Override
                        public void onSuccess() {
                            // Subscription restore failures are ignored; only success rebuilds the
                            // activity.
                            recreate();
                        }

                        @Override
                        public void onFail() {}
                    });
        }

    };

    /***
     * Start to wait for promo codes
     */
    public void setupPromotions() {
        // Registered in onResume and unregistered in onPause, so broadcasts are received only
        // while the activity is in the foreground.
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        registerReceiver(promoReceiver, intentFilter);
    }


    @Deprecated
    protected final View.OnClickListener restorePurchasesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ZUAnalytics.logClickedRestorePurchases();
            ZUProductManager.getInstance().restorePurchases(mService,
                    new ZUProductManager.OnRestorePurchasesListener() {
                        @Override
                        public void onSuccess() {
                            // A successful restore closes this screen instead of showing a
                            // message.
                            ZUActivity.this.finish();
                        }

                        @Override
                        public void onFail() {
                            showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.balboa_restore_fail), false);
                        }
                    });
        }
    };

    @Deprecated
    protected final View.OnClickListener openMoreAppsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The link opens only after the parental check succeeds, and the URL is read from
            // config at that moment.
            ZUActivity.this.showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                @Override
                public void onParentalControlSuccess() {
                    ZUAnalytics.logClickedMoreApps();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ZUConfigManager.getInstance().getMoreAppsURLPrefix()));
                    startActivity(i);
                }
            });
        }
    };

    protected View mView;

    public ZUActivity() {
        // Built in the constructor, before onCreate, so the connection exists when onCreate binds
        // with it.
        mServiceConn = getServiceConnection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Configuration config = new Configuration();
        // The locale is applied to the base context's resources before super.onCreate and
        // setContentView, so the layout inflates with strings in the chosen language.
        config.locale = new Locale(ZUConfigManager.getInstance().getCurrentLanguage());
        getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResourceId());

        // Binding is asynchronous; mService is only set once onServiceConnected fires, so it can
        // still be null right after onCreate.
        bindInAppBillingService(mServiceConn);
    }

    /**
     * Subclasses return the layout that onCreate passes to setContentView.
     */
    protected abstract int getLayoutResourceId();

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Forces the platform AsyncTask class to load and initialize when the activity starts;
            // a ClassNotFoundException is only printed.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        //listen for purchases
        setupPromotions();


        //make sure we have only the father fragment
        try {
            if (fragmentManager != null) {
                // A null name with POP_BACK_STACK_INCLUSIVE clears every entry on the platform
                // fragment back stack, where showParentalControl adds its fragment, so a gate left
                // open is removed on resume.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //stop listening
        try {
            // Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver
            // is not currently registered.
            unregisterReceiver(promoReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();

        // Unbinds with the same connection object that onCreate bound.
        unbindInappBillingService(mServiceConn);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // This factory hook is called for each inflated view, so mView ends up holding the most
        // recently created one.
        mView = super.onCreateView(parent, name, context, attrs);
        return mView;
    }

    @Override
    public void onBackPressed() {
        // Only entries on the support fragment manager's back stack are counted here; when there
        // are none, Back goes to the default handling.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            closeFragments();
        } else {
            super.onBackPressed();
        }
    }

    public void closeFragments() {
        getSupportFragmentManager().popBackStack();
    }

    private ViewGroup viewGroup;

     public void showLoading () {
         // The overlay is added to the window's root decor view, so it sits above the whole
         // content, including containers added with addContentView.
         viewGroup = (ViewGroup) getWindow().getDecorView().getRootView();

         LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         loading = li.inflate(R.layout.loading_fragment, null);
         viewGroup.addView(loading);
    }

    public void hideLoading () {
        // Must follow showLoading, since viewGroup and loading are set there; each call removes
        // only the overlay from the most recent showLoading.
        viewGroup.removeView(loading);
    }

    private void displayMetrics (Boolean debug) {
        if (debug) {
            // density is a scale over the 160 dpi baseline, so multiplying gives dpi; for example,
            // density 2.0 logs 320.
            float densityDpi = ZUActivity.this.getResources().getDisplayMetrics().density * 160f;
            Log.e("dpi", Integer.toString((int) densityDpi));
        }
    }



    /**
     * Immersive mode
     */
    public void enableImmersiveMode (final View decorView) {

        /**
         * How to keep immersive mode enabled?
         */
        // On-screen navigation bars will pop up whenever users swipe from the corresponding screen edge. However they will quickly disappear.
        // Now we check if the user manually exits out of full screen mode and if so re-enable it.
        // This should work on devices which support the immersive mode. Otherwise user will be served a less fancy version of your app.

        decorView.setSystemUiVisibility(setSystemUiVisibility());

        // A view keeps only one visibility listener, so this replaces any listener set earlier on
        // the same decorView.
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Re-apply the flags once the FULLSCREEN flag has been cleared
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(setSystemUiVisibility());
                        }
                    }
                });
    }


    /**
     * Despite the name, this only computes flags. Below KitKat (API 19) the immersive flags are
     * unavailable, so only LOW_PROFILE dims the bars; from KitKat on, sticky immersive hides both
     * bars while the layout stays stable.
     */
    public int setSystemUiVisibility () {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }


    /***
     * Abre tela para selecionar outros apps
     * @param view
     */
    public void onClickMoreApps(View view) {
        this.showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                // The intent is built from the application context, but startActivity runs on this
                // activity, so no new-task flag is needed.
                Intent intent = new Intent(getApplicationContext(), ZUCrosslinkActivity.class);
                ZUActivity.this.startActivity(intent);
            }
        });
    }

    /***
     * Abre pra restaurar
     * @param view
     */
    public void onClickRestore(View view) {
        ZUAnalytics.logClickedRestorePurchases();

        // Same flow as restorePurchasesClickListener: success finishes the activity, and failure
        // shows an error dialog without finishing.
        ZUProductManager.getInstance().restorePurchases(mService,
                new ZUProductManager.OnRestorePurchasesListener() {
                    @Override
                    public void onSuccess() {
                        finish();
                    }

                    @Override
                    public void onFail() {
                        showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.balboa_restore_fail), false);
                    }
                });
    }

    public void onClickClose(View view) {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
      * Cria intent para abrir outro app e chama app externo
     */
    protected View.OnClickListener externalLinkClickListener(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each call returns a new listener holding its own URL; the link opens only after
                // the parental check passes.
                showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                    @Override
                    public void onParentalControlSuccess() {
                        super.onParentalControlSuccess();

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                });
            }
        };
    }


    public void didClickChangeLanguage (View view) {
        //create the dialog with all available languages
        final int languagesCount = ZUConfigManager.getInstance().getAvailableLanguages().size();

        String[] languages = new String[languagesCount];
        for (int i = 0; i < languages.length; i++) {
            String languageNameIdentifier = ZUConfigManager.getInstance().getAvailableLanguages().get(i);
            int identifier = getResources().getIdentifier(languageNameIdentifier, "string", getPackageName());
            languages[i] = getString(identifier);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.balboa_language)
                .setItems(languages, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index, matching the order used to build the
                        // labels above.
                        String selectedLanguage = ZUConfigManager.getInstance().getAvailableLanguages().get(which);
                        // Picking the current language does nothing; otherwise the choice is saved
                        // both in config and in the static ZUApplication.mLanguage.
                        if (!selectedLanguage.equals(ZUConfigManager.getInstance().getCurrentLanguage())) {
                            ZUConfigManager.getInstance().setCurrentLanguage(selectedLanguage);
                            ZUApplication.mLanguage = selectedLanguage;
                            try {
                                //restart the main activity so the language change is applied
                                Intent mStartActivity = new Intent(getApplicationContext(), Class.forName(ZUApplication.getContext().getPackageName() + ".MainActivity"));
                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mStartActivity);
                                finish();

                            } catch (Exception e){

                                // If the class is not found or starting fails, only the message is
                                // logged and the current screen stays open.
                                Log.e("balboa", e.getMessage());
                            }
                        }
                    }
                });
        // The created dialog is discarded; show() builds and displays its own dialog.
        builder.create();
        builder.show();
    }


    /**
     * Overridable factory called from the constructor, so a subclass override runs before that
     * subclass's own field initializers.
     */
    protected ServiceConnection getServiceConnection () {
        return new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
    }


    /***
     * Bind para IAP
     * @param mServiceConn
     */
    public void bindInAppBillingService(ServiceConnection mServiceConn) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires on newer
        // Android versions.
        serviceIntent.setPackage("com.android.vending");
            // BIND_AUTO_CREATE starts the service if needed; the boolean result is ignored, so a
            // failed bind just leaves mService null.
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }


    /***
     * Desbinda IAP
     * @param mServiceConn
     */
    public void unbindInappBillingService(ServiceConnection mServiceConn) {
        // Only a null connection is skipped.
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
    }


    /***
     * Abre a tela de parental control
     * @param listener
     */
    public void showParentalControl(ZUParentalControl.ParentalControlListenerSuccess listener) {
        FrameLayout rl = new FrameLayout(this);
        // The container gets the fixed id 666 so the transaction can target it. Each call adds
        // another full-screen FrameLayout with that id over the content, and nothing in this class
        // removes those containers.
        int pcID = 666;
        rl.setId(pcID);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addContentView(rl, lp);

        fragmentManager = getFragmentManager();
        parentalControlFragment =  new ZUParentalControl();
        parentalControlFragment.setParentalControlListenerSuccess(listener);

        // A failed check pops the platform back stack, removing the parental fragment added below;
        // what happens on success is left to the listener passed in.
        parentalControlFragment.setParentalControlListenerFail(new ZUParentalControl.ParentalControlListenerFail() {
            @Override
            public void onParentalControlFail() {
                fragmentManager.popBackStack();
            }
        });

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(rl.getId(), parentalControlFragment, "br.com.belvizo.balboa.parentalcontrol");
        // Putting the transaction on the back stack is what lets the fail listener and onResume
        // remove the fragment by popping.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }



    /***
     * Mostra alert com botao finish
     * @param title titulo
     * @param message mensagem
     * @param finishActivity se true fecha activity
     */
    public void showAlertDialog (String title, String message, final boolean finishActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishActivity is captured when the dialog is built; OK closes the activity only
                // when it was true.
                if (finishActivity) {
                    ZUActivity.this.finish();
                }
            }
        });

        builder.create();

        // Skipped while the activity is finishing, so no dialog window is attached to an activity
        // on its way out.
        if (!ZUActivity.this.isFinishing()) {
            builder.show();
        }
    }


    /**
      * Interstitial (full screen ad)
     */
    public void loadInterstitial () {
        // FLAG_DEBUGGABLE is set for debuggable builds, which then use the test ad unit instead of
        // the configured ID.
        boolean isDebuggable =  (0 != (getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        if (shouldLoadAd()) {
            // Each call creates a new ad object, so any ad loaded by an earlier call is dropped.
            interstitialAdMob = new InterstitialAd(this);
            if (isDebuggable) {
                //admob test mode
                interstitialAdMob.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
            } else {
                interstitialAdMob.setAdUnitId(ZUConfigManager.getInstance().getAdmobID());
            }

            if (!interstitialAdMob.isLoaded()) {
                interstitialAdMob.loadAd(getAdRequest());
            }
        }
    }

    /***
     * Tenta exibir interstitial
     */
    public void showInterstitial () {
        // Shows only when the promo check still holds and an ad has finished loading; before
        // loadInterstitial it returns without showing.
        if (canShowAd()) {
            interstitialAdMob.show();
        }
    }

    /***
     * Checa se deve mostrar anuncio ou nao
     * @return true se mostrar, false se nao
     */
    public boolean shouldLoadAd () {
        // This is the same condition as the first check in canShowAd, so loading and showing
        // follow the same promo state.
        if (ZUProductManager.getInstance().shouldShowPromo()) {
            return true;
        }
        return false;
    }

    public AdRequest getAdRequest () {
        // Each request is marked as designed for families and child-directed, and one device ID is
        // registered as a test device.
        return  new AdRequest.Builder()
                .setIsDesignedForFamilies(true)
                .tagForChildDirectedTreatment(true) //COPPA
                .addTestDevice("839F1562E7D17E83A7969E2D171E0FC3")
                .build();
    }

    public boolean canShowAd () {
        if (ZUProductManager.getInstance().shouldShowPromo()) {
            if (interstitialAdMob != null &&
                    interstitialAdMob.isLoaded()) {
                return true;
            }
        }

        return false;
    }

    public void reloadAd () {
        // Loads a new ad into the existing object, for example after one was shown; it does
        // nothing if loadInterstitial never created one.
        if (interstitialAdMob != null) {
            interstitialAdMob.loadAd(getAdRequest());
        }
    }


}
