package libs;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The times of an exFAT file entry: created, last modified (date) and last accessed. Each is a
 * 32-bit DOS timestamp (years from 1980, month, day, hours, minutes, seconds halved) in local
 * time, with a 10 ms part for created and modified and a UTC offset where one is recorded.
 */
public final class ExFatTime {
    public final Date created;
    public final Date date;
    public final Date accessed;

    public ExFatTime(Date created, Date date, Date accessed) {
        this.created = created;
        this.date = date;
        this.accessed = accessed;
    }

    /** DOS timestamp of millis in local time; the seconds are rounded down to even. */
    public static int encode(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int year = Math.max(0, calendar.get(Calendar.YEAR) - 1980);
        return year << 25 | (calendar.get(Calendar.MONTH) + 1) << 21 | calendar.get(Calendar.DAY_OF_MONTH) << 16
                | calendar.get(Calendar.HOUR_OF_DAY) << 11 | calendar.get(Calendar.MINUTE) << 5 | calendar.get(Calendar.SECOND) / 2;
    }

    /**
     * Reads the three timestamps at the buffer's position, the two 10 ms parts after them and the
     * three UTC offsets after those (the layout of a file entry from offset 8).
     */
    public static ExFatTime read(ByteBuffer buffer) {
        int start = buffer.position();
        int createdStamp = buffer.getInt(start);
        int modifiedStamp = buffer.getInt(start + 4);
        int accessedStamp = buffer.getInt(start + 8);
        int created10ms = buffer.get(start + 12) & 0xFF;
        int modified10ms = buffer.get(start + 13) & 0xFF;
        Date created = decode(createdStamp, created10ms, buffer.get(start + 14));
        Date modified = decode(modifiedStamp, modified10ms, buffer.get(start + 15));
        Date accessed = decode(accessedStamp, 0, buffer.get(start + 16));
        return new ExFatTime(created, modified, accessed);
    }

    private static Date decode(int stamp, int tenMs, byte utcOffset) {
        Calendar calendar;
        // Bit 7 marks a valid offset; the low seven bits are a signed count of 15 minutes.
        if ((utcOffset & 0x80) != 0) {
            int quarters = (utcOffset << 25) >> 25;
            calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.clear();
            setFields(calendar, stamp);
            calendar.add(Calendar.MINUTE, -quarters * 15);
        } else {
            calendar = Calendar.getInstance();
            calendar.clear();
            setFields(calendar, stamp);
        }
        calendar.add(Calendar.MILLISECOND, tenMs * 10);
        return calendar.getTime();
    }

    private static void setFields(Calendar calendar, int stamp) {
        calendar.set(1980 + (stamp >>> 25), ((stamp >> 21) & 0x0F) - 1, (stamp >> 16) & 0x1F,
                (stamp >> 11) & 0x1F, (stamp >> 5) & 0x3F, (stamp & 0x1F) * 2);
    }
}
