/*
 * Loads two promo tables from the shared config once, when the singleton is first requested, and
 * hands them out as maps keyed by promo id. Both maps are filled by the same reader, one from the
 * config array "promos" and one from "legacyPromos". The getters return the fields themselves, so
 * every caller shares the same two maps.
 */
package br.com.belvizo.balboa.models.managers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import br.com.belvizo.balboa.models.entities.ZUPromo;

/**
 * Promos of the catalog (id -> promo), the current ones and the legacy ones still honoured when
 * restored.
 */
public class ZUPromoManager {

    /**
     * Created on the first getInstance call; the config is read only then.
     */
    private static ZUPromoManager instance;

    private Map<String, ZUPromo> promos;
    private Map<String, ZUPromo> legacyPromos;

    public static ZUPromoManager getInstance() {
        if (instance == null) {
            instance = new ZUPromoManager();
        }
        return instance;
    }

    private ZUPromoManager() {
        promos = readPromos("promos");
        legacyPromos = readPromos("legacyPromos");
    }

    private Map<String, ZUPromo> readPromos(String key) {
        Map<String, ZUPromo> map = new LinkedHashMap<>();
        JSONArray array = ZUConfigManager.getInstance().config.optJSONArray(key);
        // A missing array yields an empty map. Entries keep their config order. A later entry
        // whose id was already seen replaces the earlier promo but keeps the earlier position, as
        // LinkedHashMap does.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject p = array.optJSONObject(i);
            ArrayList<String> items = new ArrayList<>();
            for (int j = 0; j < p.optJSONArray("items").length(); j++) {
                items.add(p.optJSONArray("items").optString(j));
            }
            map.put(p.optString("id"), new ZUPromo(p.optString("id"), p.optString("title"), items));
        }
        return map;
    }

    public Map<String, ZUPromo> getObjects() {
        return promos;
    }

    public Map<String, ZUPromo> getLegacyObjects() {
        return legacyPromos;
    }
}
