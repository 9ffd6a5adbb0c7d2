/*
 * Builds, once per class load, a 36-character alphabet of digits 0-9 followed by lowercase a-z.
 * Each instance also holds its own Random and a ten-character buffer.
 */
package libs;

import java.util.Random;

public final class RandomStringGenerator {

    public static final char[] ALPHANUMERIC;

    static {
        StringBuilder builder = new StringBuilder();
        for (char ch = '0'; ch <= '9'; ch++) {
            builder.append(ch);
        }
        for (char ch = 'a'; ch <= 'z'; ch++) {
            builder.append(ch);
        }
        ALPHANUMERIC = builder.toString().toCharArray();
    }

    public final Random random = new Random();

    public final char[] buffer = new char[10];

}
