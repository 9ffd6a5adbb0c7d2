package libs;

import java.util.TimeZone;

/**
 * The time zone of archive timestamps: DOS dates and times are local time.
 */
public final class TimeSettings {
    public static final TimeZone ZONE = TimeZone.getDefault();

    private TimeSettings() {
    }
}
