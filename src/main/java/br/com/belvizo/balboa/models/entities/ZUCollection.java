package br.com.belvizo.balboa.models.entities;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

/**
 * A collection of the catalog: "classic" or "mini" group, one language, 1-based order inside them.
 */
public class ZUCollection {

    private String collectionID;
    private String name;
    private String language;
    private String group;
    /**
     * ZUProductManager sorts collections by this order. Equal orders keep catalog order.
     */
    private int order;
    /** id of the promo the collection is sold in */
    String promoID;

    public ZUCollection(String collectionID, String name, String language, String group, int order, String promoID) {
        this.collectionID = collectionID;
        this.name = name;
        this.language = language;
        this.group = group;
        this.order = order;
        this.promoID = promoID;
    }

    public String getCollectionID() {
        return collectionID;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getGroup() {
        return group;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Counted from the catalog on each call. withFree false leaves out free products, so 10
     * products with 2 free give 8.
     */
    public int getTotalProducts(boolean withFree) {
        return ZUProductManager.getInstance().totalProductsWithFreeProducts(collectionID, withFree);
    }
}
