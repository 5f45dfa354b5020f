/*
 * Produces random strings of a length fixed at construction, each character drawn uniformly from
 * the digits 0-9 and the lowercase letters a-z.
 */
package br.com.belvizo.balboa.support;

import java.util.Random;

/**
 * Generates a random string of the given length
 *
 */
public class ZURandomString {

    private static final char[] symbols = new char[36];

    static {
        for (int idx = 0; idx < 10; ++idx)
            symbols[idx] = (char) ('0' + idx);
        // Index 10 maps to 'a' and 35 to 'z'; for example index 12 gives 'a' + 2 = 'c'.
        for (int idx = 10; idx < 36; ++idx)
            symbols[idx] = (char) ('a' + idx - 10);
    }

    private final Random random = new Random();

    private final char[] buf;

    public ZURandomString(int length) {
        if (length < 1)
            throw new IllegalArgumentException("length < 1: " + length);
        buf = new char[length];
    }

    public String nextString() {
        for (int idx = 0; idx < buf.length; ++idx)
            buf[idx] = symbols[random.nextInt(symbols.length)];
        return new String(buf);
    }
}
