// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.models.entities;

public class ZUCollection {
    public String getCollectionID() { return null; }
    public String getName() { return null; }
    public String getLanguage() { return null; }
    public String getGroup() { return null; }
    public int getOrder() { return 0; }
    public int getTotalProducts(boolean withFree) { return 0; }
}
