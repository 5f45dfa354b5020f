// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.models.entities;

public class ZURevenue {
    public ZURevenue(int priceAmountMicros, String currencyCode) { }
    public double getPrice() { return 0; }
}
