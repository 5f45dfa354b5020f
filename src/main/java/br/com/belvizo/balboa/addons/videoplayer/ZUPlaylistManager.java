// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.addons.videoplayer;

import java.util.ArrayList;

import br.com.belvizo.balboa.models.entities.ZUProduct;

public class ZUPlaylistManager {
    private static ZUPlaylistManager instance;
    public static ZUPlaylistManager getInstance() { if (instance == null) instance = new ZUPlaylistManager(); return instance; }
    public void setItems(ArrayList<ZUProduct> items, int index) { }
    public ZUProduct getProduct() { return null; }
    public boolean isFirst() { return false; }
    public boolean isLast() { return false; }
    public boolean isSingleProduct() { return false; }
    public void setNext() { }
    public void setPrev() { }
}
