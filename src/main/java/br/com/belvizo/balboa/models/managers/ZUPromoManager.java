// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.models.managers;

import java.util.LinkedHashMap;
import java.util.Map;

import br.com.belvizo.balboa.models.entities.ZUPromo;

public class ZUPromoManager {
    private static ZUPromoManager instance;
    public static ZUPromoManager getInstance() { if (instance == null) instance = new ZUPromoManager(); return instance; }
    public Map<String, ZUPromo> getObjects() { return new LinkedHashMap<>(); }
    public Map<String, ZUPromo> getLegacyObjects() { return new LinkedHashMap<>(); }
}
