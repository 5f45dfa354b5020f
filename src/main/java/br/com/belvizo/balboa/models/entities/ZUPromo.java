package br.com.belvizo.balboa.models.entities;

import java.util.ArrayList;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

/**
 * A promo sells several collections (its items) under one id.
 */
public class ZUPromo {

    private String promoID;
    private String title;
    private ArrayList<String> items;

    public ZUPromo(String promoID, String title, ArrayList<String> items) {
        this.promoID = promoID;
        this.title = title;
        this.items = items;
    }

    public String getPromoID() {
        return promoID;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    /**
     * Paid products of every collection in the promo (free ones are not sold).
     */
    public int getTotalProducts() {
        int total = 0;
        // Items are collection ids, and an unknown id adds 0. Collections with 5 and 3 paid
        // products give 8.
        for (String item : items) {
            total += ZUProductManager.getInstance().totalProductsWithFreeProducts(item, false);
        }
        return total;
    }
}
