package libs;

import com.fenbemex.beta.R;

import java.util.Calendar;

/**
 * A date in the Persian (Jalali) calendar, used when the app runs in Persian. Made from a time in
 * milliseconds it holds the Jalali year, month (1-12) and day of that local date. year, month and
 * day may also be set by hand and turned into the Gregorian date with toGregorian.
 */
public final class DateFormatter {
    public int year, month, day;

    public DateFormatter() {
    }

    public DateFormatter(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int[] jalali = toJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        year = jalali[0];
        month = jalali[1];
        day = jalali[2];
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** The date as year/month/day, month and day two digits wide: 1403/01/05. */
    public String format() {
        return year + "/" + (month < 10 ? "0" : "") + month + "/" + (day < 10 ? "0" : "") + day;
    }

    public String getFormattedDate() {
        return format();
    }

    /** Day, month name and year: "5 <month> 1403", with the month names of the current locale. */
    public String displayLongDate() {
        String[] months = LocaleHelper.getStringArray(R.array.months_short);
        String monthName = months != null && month >= 1 && month <= months.length ? months[month - 1] : String.valueOf(month);
        return LocaleHelper.formatPlainNumber(day) + " " + monthName + " " + LocaleHelper.formatPlainNumber(year);
    }

    /** Turns year, month and day from the Jalali calendar into the Gregorian date. */
    public void toGregorian() {
        int[] gregorian = toGregorian(year, month, day);
        year = gregorian[0];
        month = gregorian[1];
        day = gregorian[2];
    }

    public static int[] toJalali(int gy, int gm, int gd) {
        int[] monthDays = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666L + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthDays[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = 1 + (int) (days < 186 ? days % 31 : (days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }

    public static int[] toGregorian(int jy, int jm, int jd) {
        jy += 1595;
        long days = -355668L + 365L * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthLengths = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > monthLengths[gm]) {
            gd -= monthLengths[gm];
            gm++;
        }
        return new int[]{(int) gy, gm + 1, (int) gd};
    }
}
