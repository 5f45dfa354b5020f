// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.support.sound;

public class ZUSoundManager {
    private static ZUSoundManager instance;
    public static ZUSoundManager getInstance() { if (instance == null) instance = new ZUSoundManager(); return instance; }
}
