package br.com.belvizo.balboa.support.sound;

/**
 * Sound manager; ZUApplication creates it at start.
 */
public class ZUSoundManager {

    private static ZUSoundManager instance;

    /**
     * Created on the first call, then the same instance every time.
     */
    public static ZUSoundManager getInstance() {
        if (instance == null) {
            instance = new ZUSoundManager();
        }
        return instance;
    }
}
