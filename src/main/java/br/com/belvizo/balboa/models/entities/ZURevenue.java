package br.com.belvizo.balboa.models.entities;

/**
 * Price of a purchase as the store gives it, in micros (1,000,000 = one unit of the currency).
 */
public class ZURevenue {

    private int priceAmountMicros;
    private String currencyCode;

    public ZURevenue(int priceAmountMicros, String currencyCode) {
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    public double getPrice() {
        // 1990000 micros give 1.99. An int holds at most about 2147 units.
        return priceAmountMicros / 1000000.0;
    }

    @Override
    public String toString() {
        return getPrice() + " " + currencyCode;
    }
}
