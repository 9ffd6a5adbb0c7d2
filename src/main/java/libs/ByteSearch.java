package libs;

/** Marker search in the text of a key file. */
public final class ByteSearch {
    private ByteSearch() {
    }

    /** True when the text holds the begin marker and, after it, the end marker. */
    public static boolean containsMarkers(String begin, String end, byte[] data) {
        String text = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
        int at = text.indexOf(begin);
        return at >= 0 && text.indexOf(end, at + begin.length()) >= 0;
    }
}
