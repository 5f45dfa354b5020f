// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.models.managers;

import java.util.ArrayList;

public class ZUConfigManager {
    private static ZUConfigManager instance;
    public static ZUConfigManager getInstance() { if (instance == null) instance = new ZUConfigManager(); return instance; }
    public String getCurrentLanguage() { return "pt"; }
    public void setCurrentLanguage(String language) { }
    public ArrayList<String> getAvailableLanguages() { return new ArrayList<>(); }
    public boolean hasConsent() { return false; }
    public void setConsent() { }
    public boolean hasIntro() { return false; }
    public String getAdmobID() { return null; }
    public String getMoreAppsURLPrefix() { return null; }
}
