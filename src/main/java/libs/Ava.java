package libs;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One attribute of a distinguished name ("CN=name"): its type OID and its string value.
 */
public final class Ava {
    private static final HashMap<String, String> KEYWORDS = new HashMap<>();

    static {
        String[] pairs = {"CN", "2.5.4.3", "C", "2.5.4.6", "L", "2.5.4.7", "ST", "2.5.4.8", "O", "2.5.4.10",
            "OU", "2.5.4.11", "T", "2.5.4.12", "STREET", "2.5.4.9", "SERIALNUMBER", "2.5.4.5",
            "DC", "0.9.2342.19200300.100.1.25", "UID", "0.9.2342.19200300.100.1.1",
            "EMAIL", "1.2.840.113549.1.9.1", "EMAILADDRESS", "1.2.840.113549.1.9.1"};
        for (int i = 0; i < pairs.length; i += 2) {
            KEYWORDS.put(pairs[i], pairs[i + 1]);
        }
    }

    public final String oid;
    public final String value;

    /** Parses "type=value": type a keyword or a dotted OID, value plain, escaped or quoted. */
    public Ava(StringReader in) {
        StringBuilder text = new StringBuilder();
        try {
            for (int c; (c = in.read()) != -1;) {
                text.append((char) c);
            }
        } catch (IOException e) {
            ErrorThrower.throwIoMessage(e.getMessage());
        }
        String s = text.toString();
        int eq = s.indexOf('=');
        if (eq <= 0) {
            ErrorThrower.throwIoMessage("Incorrect AVA format: " + s);
        }
        String type = s.substring(0, eq).trim();
        String upper = type.toUpperCase(Locale.US);
        if (upper.startsWith("OID.")) {
            type = type.substring(4);
        }
        String known = KEYWORDS.get(upper);
        this.oid = known != null ? known : type;
        if (known == null && !type.matches("\\d+(\\.\\d+)+")) {
            ErrorThrower.throwIoMessage("Invalid keyword \"" + type + "\"");
        }
        this.value = unescape(s.substring(eq + 1).trim());
    }

    /** Reads SEQUENCE { type OID, value } with a string value of any of the usual string types. */
    public Ava(DerReader der) {
        try {
            if (der.tag != 0x30) {
                throw new IOException("AVA not a sequence");
            }
            DerInputStream in = new DerInputStream(der.value);
            this.oid = Asn1ObjectIdentifier.from(in.readValue().getValueBytes()).id;
            DerReader v = in.readValue();
            Charset charset = v.tag == 0x1e ? StandardCharsets.UTF_16BE
                    : v.tag == 0x1c ? Charset.forName("UTF-32BE")
                    : v.tag == 0x0c ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
            this.value = new String(v.value, charset);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static String unescape(String v) {
        if (v.length() >= 2 && v.charAt(0) == '"' && v.charAt(v.length() - 1) == '"') {
            v = v.substring(1, v.length() - 1);
        }
        StringBuilder sb = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\\' && i + 1 < v.length()) {
                c = v.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** The keyword for a known type, else the OID. */
    public String typeName() {
        for (Map.Entry<String, String> e : KEYWORDS.entrySet()) {
            if (e.getValue().equals(oid) && !e.getKey().equals("EMAIL")) {
                return e.getKey();
            }
        }
        return oid;
    }

    /** The OID, '=', then the value trimmed, in lower case, with runs of spaces made one. */
    public String canonicalValue() {
        return oid + "=" + value.trim().toLowerCase(Locale.US).replaceAll(" +", " ");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(typeName()).append('=');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (",+=\"\\<>;".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
