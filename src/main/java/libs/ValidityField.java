package libs;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The certificate's "validity" field: notBefore and notAfter.
 */
public final class ValidityField implements CertAttrSet {
    public final Date notBefore;
    public final Date notAfter;

    public ValidityField(Date notBefore, Date notAfter) {
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    @Override
    public void encode(DerEncoder out) {
        DerEncoder body = new DerEncoder();
        writeTime(body, notBefore);
        writeTime(body, notAfter);
        out.writeTagged((byte) 0x30, body);
    }

    @Override
    public String getName() {
        return "validity";
    }

    /** UTCTime (tag 0x17) before 2050, GeneralizedTime (tag 0x18) from 2050 on; whole seconds, UTC. */
    static void writeTime(DerEncoder out, Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        if (calendar.get(Calendar.YEAR) < 2050) {
            out.writeValue((byte) 0x17, format("yyMMddHHmmss'Z'", date));
        } else {
            writeGeneralized(out, (byte) 0x18, date);
        }
    }

    static void writeGeneralized(DerEncoder out, byte tag, Date date) {
        out.writeValue(tag, format("yyyyMMddHHmmss'Z'", date));
    }

    private static byte[] format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date).getBytes(StandardCharsets.US_ASCII);
    }
}
