package br.com.belvizo.balboa.addons.videoplayer;

import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import java.util.ArrayList;
import java.util.Random;

/**
 * Process-wide list of the videos the player goes through and the one playing now. Shuffle and
 * loop follow ZUVideoActivity's flags.
 */
public class ZUPlaylistManager {

    /**
     * Created on first use, without locking.
     */
    private static ZUPlaylistManager instance;
    private ArrayList<ZUProduct> items = new ArrayList<>();
    /**
     * setItems takes this as given, so it must be within 0 to size-1 before getProduct runs.
     */
    private int index;
    private Random random = new Random();

    private ZUPlaylistManager() {
    }

    public static ZUPlaylistManager getInstance() {
        if (instance == null) {
            instance = new ZUPlaylistManager();
        }
        return instance;
    }

    /**
     * The list is copied, so later changes to the caller's list do not move the playlist.
     */
    public void setItems(ArrayList<ZUProduct> items, int index) {
        this.items = new ArrayList<>(items);
        this.index = index;
    }

    public ZUProduct getProduct() {
        // Throws on an empty list or an index out of range.
        return items.get(index);
    }

    public boolean isFirst() {
        return index == 0;
    }

    public boolean isLast() {
        return index == items.size() - 1;
    }

    public boolean isSingleProduct() {
        return items.size() == 1;
    }

    /**
     * Shuffling picks any other video at random; otherwise the next one, going back to the first
     * after the last (the player itself closes at the end when not looping).
     */
    public void setNext() {
        // With 4 videos at index 3, a shuffle step of 1 to 3 lands on 0, 1 or 2.
        if (ZUVideoActivity.isShuffling && items.size() > 1) {
            // A random step of 1 to size-1 never lands on the video playing now.
            index = (index + 1 + random.nextInt(items.size() - 1)) % items.size();
        } else {
            // On an empty list, the modulo by zero throws ArithmeticException.
            index = (index + 1) % items.size();
        }
    }

    /**
     * The previous video; before the first one comes the last.
     */
    public void setPrev() {
        // Adding size keeps the result non-negative: index 0 of 4 gives 3.
        index = (index - 1 + items.size()) % items.size();
    }
}
