package libs;

/**
 * Tells whether text holds a marked block: the begin marker, then the end marker after it.
 */
public final class AdMobCheck {
    public static boolean hasMarkers(String begin, String end, byte[] text) {
        String s = new String(text, java.nio.charset.StandardCharsets.UTF_8);
        int start = s.indexOf(begin);
        return start >= 0 && s.indexOf(end, start + begin.length()) >= 0;
    }
}
