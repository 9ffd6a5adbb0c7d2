package libs;

import java.util.HashMap;

/**
 * The default X.500 name style: RDNs written in their order, joined with ',', the values of a
 * multi-valued RDN with '+', each as NAME=value with the usual short names (other types by their
 * OID).
 */
public final class DefaultBytes extends Bytes {
    public static final DefaultBytes INSTANCE = new DefaultBytes();

    public static final HashMap<String, String> NAMES = new HashMap<>();

    static {
        NAMES.put("2.5.4.3", "CN");
        NAMES.put("2.5.4.4", "SURNAME");
        NAMES.put("2.5.4.5", "SERIALNUMBER");
        NAMES.put("2.5.4.6", "C");
        NAMES.put("2.5.4.7", "L");
        NAMES.put("2.5.4.8", "ST");
        NAMES.put("2.5.4.9", "STREET");
        NAMES.put("2.5.4.10", "O");
        NAMES.put("2.5.4.11", "OU");
        NAMES.put("2.5.4.12", "T");
        NAMES.put("2.5.4.42", "GIVENNAME");
        NAMES.put("2.5.4.43", "INITIALS");
        NAMES.put("2.5.4.44", "GENERATION");
        NAMES.put("2.5.4.46", "DN");
        NAMES.put("2.5.4.65", "PSEUDONYM");
        NAMES.put("0.9.2342.19200300.100.1.1", "UID");
        NAMES.put("0.9.2342.19200300.100.1.25", "DC");
        NAMES.put("1.2.840.113549.1.9.1", "E");
    }

    @Override
    public String format(ValueSequence name) {
        StringBuilder sb = new StringBuilder();
        for (Asn1Holder rdn : name.entries) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            AppThemeProvider[] values = rdn.getAll();
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    sb.append('+');
                }
                String type = NAMES.get(values[i].app.id);
                sb.append(type != null ? type : values[i].app.id).append('=').append(valueToString(values[i].core));
            }
        }
        return sb.toString();
    }
}
