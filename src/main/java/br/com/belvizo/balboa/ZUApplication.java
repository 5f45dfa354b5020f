/*
 * Sets up process-wide state when the app starts. It stores the application context in a static
 * field and starts a local HTTP server on a background thread, at a Wi-Fi address and random port
 * that other code reads through static getters. It initializes mobile ads only when the config
 * manager already reports consent. It then touches the product and sound manager singletons so
 * they are created early, and registers one lifecycle handler for both activity and component
 * callbacks. The static helpers rely on onCreate having run, because they read the stored context.
 */
package br.com.belvizo.balboa;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import br.com.belvizo.balboa.addons.videoplayer.chromecast.AndroidServer;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUApplicationLifecycleHandler;
import br.com.belvizo.balboa.support.sound.ZUSoundManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Random;

public abstract class ZUApplication extends Application {
    /**
     * Filled by setupWebServer and read through getIpAddress; stays null until then.
     */
    private static String ipAddress;
    /**
     * Chosen by setupWebServer and read through getIpPort; it keeps the default 0 until then.
     */
    private static int ipPort;
    /**
     * Set at the start of onCreate; getContext and createExplicitFromImplicitIntent see null
     * before that.
     */
    private static Context mContext;
    public static String mLanguage;
    public static boolean shouldDeferConsentForm = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so static helpers used during the rest of startup can
        // already reach the context.
        mContext = this;
        setupWebServer();
        // Without consent no ads are initialized here; startAds is public and can be called later
        // once consent is given.
        if (ZUConfigManager.getInstance().hasConsent()) {
            startAds();
        }

        //Config manager + products manager
        ZUProductManager.getInstance();

        //handling app in background and foreground
        ZUApplicationLifecycleHandler lifecycleHandler = new ZUApplicationLifecycleHandler();
        // The same handler object receives both activity lifecycle events and component callbacks
        // such as memory and configuration events.
        registerActivityLifecycleCallbacks(lifecycleHandler);
        registerComponentCallbacks(lifecycleHandler);

        //sound manager
        ZUSoundManager.getInstance();

    }



    public void startAds() {
        // Starts from the current global request configuration so its other settings are kept, and
        // only adds the child-directed tag.
        RequestConfiguration configuration = MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                .build();
        // Set before initialize so the tag already applies when initialization starts.
        MobileAds.setRequestConfiguration(configuration);
        // Initialization runs asynchronously; the completion listener ignores the status.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    public static Context getContext() {
        return mContext;
    }


    /**
     * Turns an implicit service intent into an explicit one. The result is null unless exactly one
     * service matches, so zero matches and two matches both give null, and callers must check for
     * it. The original intent is copied and only its component is set.
     */
    public static Intent createExplicitFromImplicitIntent(Intent implicitIntent) {
        List<ResolveInfo> resolveInfo = mContext.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String mPackage = serviceInfo.serviceInfo.packageName;
        String mClass = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(mPackage, mClass);

        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    private void setupWebServer() {
        // Runs only when no address is known yet or the last lookup fell back to the string
        // written below, so a second onCreate in the same process with a known address does not
        // start another server.
        if (ipAddress == null || ipAddress.equals("000.000.0.000")) {
            ipAddress = getIPAddress();
            if (ipAddress == null) {
                ipAddress = "000.000.0.000";
            }
            //random port between 8080 and 8089
            ipPort = new Random().nextInt(10) + 8080;

            Log.d("balboa", "Webserver criado em " + ipAddress + ":" + ipPort);

            //just run it
            Runnable serverRun = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Server startup happens off the main thread, and failures are only
                        // printed, so the getters still report an address and port even if nothing
                        // is listening.
                        new AndroidServer(ipPort).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(serverRun).start();
        }
    }

    private String getIPAddress() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // On little-endian hosts the int's bytes are reversed before BigInteger.toByteArray, which
        // emits big-endian order, so that the address bytes come out in the order InetAddress
        // expects.
        int ip = wifiInfo.getIpAddress();

        String ipString = null;
        try {
            byte[] bytes = BigInteger.valueOf(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ?
                    Integer.reverseBytes(ip) :
                    ip).toByteArray();
            ipString = InetAddress.getByAddress(bytes).getHostAddress();


        } catch (UnknownHostException ex) {
            // On failure null is returned, and setupWebServer then substitutes its fallback
            // string.
            Log.e("WIFIIP", "Unable to get host address.");
        }
        return ipString;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static String getIpPort() {
        // Returns the port as text, or "0" if setupWebServer has not run.
        return String.valueOf(ipPort);
    }

}
