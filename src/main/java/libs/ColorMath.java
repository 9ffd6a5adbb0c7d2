package libs;

import android.os.Build;
import android.util.SparseArray;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Color arithmetic on packed ARGB ints (alpha, brightness, HSL, hex text), and the small bit and
 * text helpers that sit with it: EncFS' base-2 regrouping with its symbol table, the UPnP server
 * string and the HTTP method body rule, and the SMB2 wire-flag helpers over FlagValue enums.
 */
public final class ColorMath {

    /** Symbols 0 to 11 of EncFS' 6-bit file name alphabet. */
    public static final byte[] symbolTable = {',', '-', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    private ColorMath() {
    }

    /** Replaces the alpha byte (0 to 255). */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    public static int setAlphaComponent(int color, int alpha) {
        return withAlpha(color, alpha);
    }

    /** Sets the alpha to a percentage of opaque: 50 gives 127. */
    public static int setAlphaPercent(int color, int percent) {
        return withAlpha(color, percent * 255 / 100);
    }

    /** Relative luminance below one half counts as dark. */
    public static boolean isDark(int color) {
        double r = ((color >> 16) & 0xFF) / 255.0;
        double g = ((color >> 8) & 0xFF) / 255.0;
        double b = (color & 0xFF) / 255.0;
        return 0.2126 * r + 0.7152 * g + 0.0722 * b < 0.5;
    }

    private static int blend(int from, int to, float ratio) {
        float inv = 1.0f - ratio;
        int a = Math.round(((from >>> 24) & 0xFF) * inv + ((to >>> 24) & 0xFF) * ratio);
        int r = Math.round(((from >> 16) & 0xFF) * inv + ((to >> 16) & 0xFF) * ratio);
        int g = Math.round(((from >> 8) & 0xFF) * inv + ((to >> 8) & 0xFF) * ratio);
        int b = Math.round((from & 0xFF) * inv + (to & 0xFF) * ratio);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** The even mix of two colors. */
    public static int mix(int a, int b) {
        return blend(a, b, 0.5f);
    }

    /** Moves a dark color percent of the way to white, and a light one to black. */
    public static int adjustBrightness(int color, int percent) {
        int target = isDark(color) ? 0xFFFFFFFF : 0xFF000000;
        return withAlpha(blend(color, target, percent / 100.0f), color >>> 24);
    }

    public static void rgbToHsl(int r, int g, int b, float[] hsl) {
        float rf = r / 255f, gf = g / 255f, bf = b / 255f;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float delta = max - min;
        float h, s;
        float l = (max + min) / 2f;
        if (max == min) {
            h = s = 0f;
        } else {
            if (max == rf) {
                h = ((gf - bf) / delta) % 6f;
            } else if (max == gf) {
                h = ((bf - rf) / delta) + 2f;
            } else {
                h = ((rf - gf) / delta) + 4f;
            }
            s = delta / (1f - Math.abs(2f * l - 1f));
        }
        h = (h * 60f) % 360f;
        if (h < 0) {
            h += 360f;
        }
        hsl[0] = h;
        hsl[1] = Math.max(0f, Math.min(1f, s));
        hsl[2] = Math.max(0f, Math.min(1f, l));
    }

    public static int hslToColor(float[] hsl) {
        float h = hsl[0], s = hsl[1], l = hsl[2];
        float c = (1f - Math.abs(2 * l - 1f)) * s;
        float m = l - 0.5f * c;
        float x = c * (1f - Math.abs((h / 60f % 2f) - 1f));
        int sector = (int) h / 60;
        float r = 0, g = 0, b = 0;
        switch (sector) {
            case 0: r = c; g = x; break;
            case 1: r = x; g = c; break;
            case 2: g = c; b = x; break;
            case 3: g = x; b = c; break;
            case 4: r = x; b = c; break;
            default: r = c; b = x; break;
        }
        int ri = Math.max(0, Math.min(255, Math.round(255 * (r + m))));
        int gi = Math.max(0, Math.min(255, Math.round(255 * (g + m))));
        int bi = Math.max(0, Math.min(255, Math.round(255 * (b + m))));
        return 0xFF000000 | ri << 16 | gi << 8 | bi;
    }

    /** Parses "#RRGGBB", "#AARRGGBB" or a color name; unreadable text gives the fallback. */
    public static int parseColor(int fallback, String value) {
        if (value == null) {
            return fallback;
        }
        try {
            return android.graphics.Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static int parse(int fallback, String value) {
        return parseColor(fallback, value);
    }

    public static int resolveColor(int fallback, String value) {
        return parseColor(fallback, value);
    }

    /** Hex text of a color, with a leading '#' and the alpha byte when asked. */
    public static String toHex(int color, boolean withHash, boolean withAlpha) {
        String hex = withAlpha ? String.format(Locale.ROOT, "%08X", color)
                : String.format(Locale.ROOT, "%06X", color & 0xFFFFFF);
        return withHash ? "#" + hex : hex;
    }

    public static String toColorString(int color, boolean withHash, boolean withAlpha) {
        return toHex(color, withHash, withAlpha);
    }

    public static SparseArray newSparseArray() {
        return new SparseArray();
    }

    /** GET and HEAD carry no body. */
    public static boolean permitsRequestBody(String method) {
        return !("GET".equals(method) || "HEAD".equals(method));
    }

    /** The Server header of UPnP responses: OS/version UPnP/1.0 product/version. */
    public static String getServerString() {
        return "Android/" + Build.VERSION.RELEASE + " UPnP/1.0 " + AppUtils4.appContext.getPackageName() + "/1.0";
    }

    /**
     * Regroups the bits of src, taken srcBits at a time from each element, into dstBits-wide
     * elements of dst, low bits first (EncFS' changeBase2).
     */
    public static void regroupBits(int dstBits, int srcBits, byte[] src, byte[] dst) {
        int mask = (1 << dstBits) - 1;
        int work = 0;
        int workBits = 0;
        int out = 0;
        for (byte b : src) {
            work |= (b & ((1 << srcBits) - 1)) << workBits;
            workBits += srcBits;
            while (workBits >= dstBits && out < dst.length) {
                dst[out++] = (byte) (work & mask);
                work >>>= dstBits;
                workBits -= dstBits;
            }
        }
        if (workBits > 0 && out < dst.length) {
            dst[out] = (byte) (work & mask);
        }
    }

    // ---- scrypt (RFC 7914), the gocryptfs password hash

    /**
     * Derives keyLen bytes from pass and salt. n (a power of two) is the cost, r the block size and
     * p the parallelism, as a gocryptfs config gives them.
     */
    public static byte[] scrypt(byte[] pass, byte[] salt, int n, int r, int p, int keyLen)
            throws java.security.GeneralSecurityException {
        return org.bouncycastle.crypto.generators.SCrypt.generate(pass, salt, n, r, p, keyLen);
    }

    /** Whether all bits of the flag are set in the value. */
    public static boolean hasFlag(long value, FlagValue flag) {
        return (value & flag.getValue()) == flag.getValue();
    }

    /** The constants of the enum whose bits are all set in the value. */
    public static <E extends Enum<E> & FlagValue> EnumSet<E> toEnumSet(long value, Class<E> type) {
        EnumSet<E> set = EnumSet.noneOf(type);
        for (E e : type.getEnumConstants()) {
            if (hasFlag(value, e)) {
                set.add(e);
            }
        }
        return set;
    }

    /** The bits of all flags in the set ORed together; null or empty gives 0. */
    public static long toFlags(Set<? extends FlagValue> flags) {
        long value = 0L;
        if (flags != null) {
            for (FlagValue f : flags) {
                value |= f.getValue();
            }
        }
        return value;
    }

    public static long toMask(Set<? extends FlagValue> flags) {
        return toFlags(flags);
    }

    /** The constant whose value equals the given one, else the fallback. */
    public static <E extends Enum<E> & FlagValue> E toEnum(long value, Class<E> type, E fallback) {
        for (E e : type.getEnumConstants()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return fallback;
    }
}
