/*
 * Singleton that loads assets/catalog.json once, on the first getInstance call, into the config
 * object that ZUProductManager and ZUPromoManager also read. It exposes the catalog's fields
 * through getters. User choices and setting overrides live in the package's SharedPreferences
 * under keys prefixed with the package name. getInstance has no locking.
 */
package br.com.belvizo.balboa.models.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import br.com.belvizo.balboa.ZUApplication;

/**
 * Reads the shipped config and catalog (assets/catalog.json) and keeps the user's choices
 * (language, consent) in the package's SharedPreferences.
 */
public class ZUConfigManager {

    private static ZUConfigManager instance;

    /** the whole catalog.json; ZUProductManager and ZUPromoManager read their part of it */
    JSONObject config;

    public static ZUConfigManager getInstance() {
        if (instance == null) {
            instance = new ZUConfigManager();
        }
        return instance;
    }

    private ZUConfigManager() {
        try {
            InputStream in = ZUApplication.getContext().getAssets().open("catalog.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the asset in 8 KB chunks until read returns -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The text is decoded as UTF-8 explicitly, not with the platform default.
            config = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("balboa", "catalog.json could not be read", e);
            // On any read or parse failure the config is empty, so the optional lookups return
            // their defaults: no languages, intro false and empty strings.
            config = new JSONObject();
        }
    }

    private SharedPreferences getPreferences() {
        Context context = ZUApplication.getContext();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The key "language" becomes "<package>.language", for example; product purchase flags in the
     * same preferences file use bare product ids.
     */
    private String getKey(String key) {
        return ZUApplication.getContext().getPackageName() + "." + key;
    }

    /**
     * The chosen language; the first available one until the user picks another.
     */
    public String getCurrentLanguage() {
        // The stored preference wins; otherwise the default is the first entry of the catalog's
        // "languages" array.
        return getPreferences().getString(getKey("language"), getAvailableLanguages().get(0));
    }

    public void setCurrentLanguage(String language) {
        getPreferences().edit().putString(getKey("language"), language).apply();
    }

    public ArrayList<String> getAvailableLanguages() {
        ArrayList<String> languages = new ArrayList<>();
        JSONArray array = config.optJSONArray("languages");
        for (int i = 0; array != null && i < array.length(); i++) {
            languages.add(array.optString(i));
        }
        return languages;
    }

    public boolean hasConsent() {
        return getPreferences().getBoolean(getKey("consent"), false);
    }

    public void setConsent() {
        getPreferences().edit().putBoolean(getKey("consent"), true).apply();
    }

    public boolean hasIntro() {
        return config.optBoolean("intro");
    }

    public String getAdmobID() {
        return config.optString("admobID");
    }

    public String getMoreAppsURLPrefix() {
        return config.optString("moreAppsURLPrefix");
    }

    /**
     * A setting of the config ("downloadBaseURL", "carrierApiBaseURL"); a value stored under
     * "<package>.<key>" in the package's SharedPreferences comes first.
     */
    public String getSetting(String key) {
        // A key missing from the catalog's "settings" object yields an empty string unless a
        // stored override exists.
        return getPreferences().getString(getKey(key), config.optJSONObject("settings").optString(key));
    }
}
