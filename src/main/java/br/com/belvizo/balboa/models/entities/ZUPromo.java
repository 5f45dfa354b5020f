// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.models.entities;

import java.util.ArrayList;

public class ZUPromo {
    public String getPromoID() { return null; }
    public String getTitle() { return null; }
    public ArrayList<String> getItems() { return null; }
    public int getTotalProducts() { return 0; }
}
