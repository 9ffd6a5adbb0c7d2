package libs;

import java.util.Locale;

/**
 * The plural rules of a locale: which quantity category a number falls in. Categories are bits,
 * as the resource bags of plurals use them: 1 zero, 2 one, 4 two, 8 few, 16 many, 0 other. Where
 * ICU is available its rules decide; otherwise the rules of common languages below do.
 */
public final class LocaleRules {
    public static final int ZERO = 1, ONE = 2, TWO = 4, FEW = 8, MANY = 16, OTHER = 0;

    /** The resource bag ids of all quantities: other, zero, one, two, few, many. */
    public static final int[] defaultQuantities = {0x01000004, 0x01000005, 0x01000006, 0x01000007, 0x01000008, 0x01000009};

    public final Locale locale;
    public final String language;

    public LocaleRules(Locale locale) {
        this.locale = locale != null ? locale : Locale.getDefault();
        this.language = this.locale.getLanguage();
    }

    public static LocaleRules forLocale(Locale locale) {
        return new LocaleRules(locale);
    }

    public final int categoryOf(int n) {
        if (DeviceInfo.supportsIcu()) {
            try {
                return categoryOfKey(android.icu.text.PluralRules.forLocale(locale).select(n));
            } catch (Throwable th) {
                // Falls back to the rules below.
            }
        }
        int mod10 = n % 10, mod100 = n % 100;
        switch (language) {
            case "ja": case "ko": case "zh": case "vi": case "th": case "id": case "in": case "ms": case "my": case "lo": case "km":
                return OTHER;
            case "fr": case "hy": case "kab":
                return n == 0 || n == 1 ? ONE : OTHER;
            case "ru": case "uk": case "be": case "sr": case "hr": case "bs":
                if (mod10 == 1 && mod100 != 11) return ONE;
                if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) return FEW;
                return language.equals("sr") || language.equals("hr") || language.equals("bs") ? OTHER : MANY;
            case "pl":
                if (n == 1) return ONE;
                if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) return FEW;
                return MANY;
            case "cs": case "sk":
                if (n == 1) return ONE;
                return n >= 2 && n <= 4 ? FEW : OTHER;
            case "ar":
                if (n == 0) return ZERO;
                if (n == 1) return ONE;
                if (n == 2) return TWO;
                if (mod100 >= 3 && mod100 <= 10) return FEW;
                return mod100 >= 11 ? MANY : OTHER;
            default:
                return n == 1 ? ONE : OTHER;
        }
    }

    public static int categoryOfKey(String key) {
        switch (key) {
            case "zero": return ZERO;
            case "one": return ONE;
            case "two": return TWO;
            case "few": return FEW;
            case "many": return MANY;
            default: return OTHER;
        }
    }

    /** The plurals item quantity name of a category. */
    public static String keyOf(int category) {
        switch (category) {
            case ZERO: return "zero";
            case ONE: return "one";
            case TWO: return "two";
            case FEW: return "few";
            case MANY: return "many";
            default: return "other";
        }
    }
}
