package libs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the FTP directory listing parsers: one listing line is matched against the regex of the
 * listing style, and its date text is read with the style's date formats (getConfig: the system,
 * the full date format, and the format of recent dates that leave the year out).
 */
public abstract class RegexListParser {
    public final Pattern pattern;
    public MatchResult result;
    public TimestampParser timestampParser;

    public RegexListParser(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    /** The listing style's system and date formats. */
    public abstract LocaleMonthNames getConfig();

    /** One listing line as an entry; null when the line is not an entry. */
    public abstract FileMetadata2 parseLine(String line);

    /** Sets up the date formats; a null config takes the style's own. */
    public void configure(LocaleMonthNames config) {
        LocaleMonthNames c = config != null ? config : getConfig();
        this.timestampParser = new TimestampParser(c.country, c.variant);
    }

    public boolean matches(String line) {
        result = null;
        Matcher m = pattern.matcher(line);
        if (m.matches()) {
            result = m.toMatchResult();
        }
        return result != null;
    }

    /** Group n of the last matched line; null without a match. */
    public String group(int n) {
        return result == null ? null : result.group(n);
    }

    /** Reads listing dates: the full format, or the recent format in the current (or last) year. */
    public static final class TimestampParser {
        private final SimpleDateFormat full;
        private final SimpleDateFormat recent;

        public TimestampParser(String fullFormat, String recentFormat) {
            this.full = fullFormat == null ? null : new SimpleDateFormat(fullFormat, Locale.US);
            this.recent = recentFormat == null ? null : new SimpleDateFormat(recentFormat, Locale.US);
            if (full != null) {
                full.setLenient(false);
            }
            if (recent != null) {
                recent.setLenient(false);
            }
        }

        public Calendar parseTimestamp(String text) throws ParseException {
            Calendar now = Calendar.getInstance(TimeZone.getDefault());
            Calendar out = Calendar.getInstance(TimeZone.getDefault());
            if (recent != null) {
                try {
                    // A recent date has no year: this year, or last year when that would be
                    // more than a day ahead.
                    String withYear = text + " " + now.get(Calendar.YEAR);
                    SimpleDateFormat f = new SimpleDateFormat(recent.toPattern() + " yyyy", Locale.US);
                    f.setLenient(false);
                    out.setTime(f.parse(withYear));
                    Calendar limit = (Calendar) now.clone();
                    limit.add(Calendar.DAY_OF_MONTH, 1);
                    if (out.after(limit)) {
                        out.add(Calendar.YEAR, -1);
                    }
                    return out;
                } catch (ParseException ignored) {
                    // not a recent date: try the full format
                }
            }
            if (full == null) {
                throw new ParseException("Unparseable date: " + text, 0);
            }
            out.setTime(full.parse(text));
            return out;
        }
    }
}
