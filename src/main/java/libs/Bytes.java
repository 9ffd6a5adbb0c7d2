package libs;

import java.io.IOException;
import java.util.Locale;

/**
 * The style of an X.500 name (ValueSequence): how it is written as text (format) and compared
 * (compare, by attribute types and canonical values, RDN by RDN in order or in reverse), with the
 * RFC 4514 value helpers valueToString and canonicalize.
 */
public abstract class Bytes {

    public abstract String format(ValueSequence name);

    public static boolean compare(ValueSequence a, ValueSequence b) {
        Asn1Holder[] x = a.entries;
        Asn1Holder[] y = b.entries;
        if (x.length != y.length) {
            return false;
        }
        // Names written in the other order still match when their first types differ.
        boolean reverse = x.length > 0 && x[0].getFirst() != null && y[0].getFirst() != null
                && !x[0].getFirst().app.equals(y[0].getFirst().app);
        for (int i = 0; i < x.length; i++) {
            if (!rdnEqual(x[i], y[reverse ? x.length - 1 - i : i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean rdnEqual(Asn1Holder a, Asn1Holder b) {
        AppThemeProvider[] x = a.getAll();
        AppThemeProvider[] y = b.getAll();
        if (x.length != y.length) {
            return false;
        }
        for (int i = 0; i < x.length; i++) {
            if (!x[i].app.equals(y[i].app)
                    || !canonicalize(valueToString(x[i].core)).equals(canonicalize(valueToString(y[i].core)))) {
                return false;
            }
        }
        return true;
    }

    /** A string value with RFC 4514 escapes, any other value as '#' and the hex of its encoding. */
    public static String valueToString(Asn1Encodable value) {
        Theme primitive = value.toPrimitive();
        StringBuilder sb = new StringBuilder();
        if (primitive instanceof Named) {
            String s = ((Named) primitive).getName2();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (",\"\\+=<>;".indexOf(c) >= 0 || (i == 0 && (c == '#' || c == ' ')) || (i == s.length() - 1 && c == ' ')) {
                    sb.append('\\');
                }
                sb.append(c);
            }
            return sb.toString();
        }
        try {
            sb.append('#');
            for (byte b : primitive.getEncoded()) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Other value has no encoded form", e);
        }
        return sb.toString();
    }

    /** The value compared: lower case, without outer spaces, inner runs of spaces made one. */
    public static String canonicalize(String s) {
        String v = s.toLowerCase(Locale.ROOT).trim();
        StringBuilder sb = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c != ' ' || sb.length() == 0 || sb.charAt(sb.length() - 1) != ' ') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
