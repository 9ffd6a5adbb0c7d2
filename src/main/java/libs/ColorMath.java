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
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(pass, "HmacSHA256"));
        byte[] b = pbkdf2Once(mac, salt, p * 128 * r);
        int words = 32 * r;
        int[] x = new int[words];
        int[] y = new int[words];
        int[] v = new int[words * n];
        for (int i = 0; i < p; i++) {
            int off = i * 128 * r;
            for (int k = 0; k < words; k++) {
                int at = off + 4 * k;
                x[k] = (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
            }
            for (int j = 0; j < n; j++) {
                System.arraycopy(x, 0, v, j * words, words);
                blockMix(x, y, r);
            }
            for (int j = 0; j < n; j++) {
                int row = (x[(2 * r - 1) * 16] & (n - 1)) * words;
                for (int k = 0; k < words; k++) {
                    x[k] ^= v[row + k];
                }
                blockMix(x, y, r);
            }
            for (int k = 0; k < words; k++) {
                int at = off + 4 * k;
                b[at] = (byte) x[k];
                b[at + 1] = (byte) (x[k] >>> 8);
                b[at + 2] = (byte) (x[k] >>> 16);
                b[at + 3] = (byte) (x[k] >>> 24);
            }
        }
        return pbkdf2Once(mac, b, keyLen);
    }

    /** PBKDF2 with one iteration of the keyed mac. */
    private static byte[] pbkdf2Once(javax.crypto.Mac mac, byte[] salt, int length) {
        byte[] out = new byte[length];
        for (int block = 1, off = 0; off < length; block++) {
            mac.update(salt);
            mac.update(new byte[]{(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
            byte[] t = mac.doFinal();
            int count = Math.min(t.length, length - off);
            System.arraycopy(t, 0, out, off, count);
            off += count;
        }
        return out;
    }

    /** scrypt's BlockMix over 2r 16-word blocks; y is scratch of the same size. */
    private static void blockMix(int[] b, int[] y, int r) {
        int[] t = new int[16];
        System.arraycopy(b, (2 * r - 1) * 16, t, 0, 16);
        for (int i = 0; i < 2 * r; i++) {
            for (int k = 0; k < 16; k++) {
                t[k] ^= b[i * 16 + k];
            }
            salsa208(t);
            System.arraycopy(t, 0, y, i * 16, 16);
        }
        for (int i = 0; i < r; i++) {
            System.arraycopy(y, 2 * i * 16, b, i * 16, 16);
            System.arraycopy(y, (2 * i + 1) * 16, b, (r + i) * 16, 16);
        }
    }

    /** The Salsa20/8 core, in place. */
    private static void salsa208(int[] b) {
        int[] x = b.clone();
        for (int i = 0; i < 8; i += 2) {
            x[4] ^= Integer.rotateLeft(x[0] + x[12], 7); x[8] ^= Integer.rotateLeft(x[4] + x[0], 9);
            x[12] ^= Integer.rotateLeft(x[8] + x[4], 13); x[0] ^= Integer.rotateLeft(x[12] + x[8], 18);
            x[9] ^= Integer.rotateLeft(x[5] + x[1], 7); x[13] ^= Integer.rotateLeft(x[9] + x[5], 9);
            x[1] ^= Integer.rotateLeft(x[13] + x[9], 13); x[5] ^= Integer.rotateLeft(x[1] + x[13], 18);
            x[14] ^= Integer.rotateLeft(x[10] + x[6], 7); x[2] ^= Integer.rotateLeft(x[14] + x[10], 9);
            x[6] ^= Integer.rotateLeft(x[2] + x[14], 13); x[10] ^= Integer.rotateLeft(x[6] + x[2], 18);
            x[3] ^= Integer.rotateLeft(x[15] + x[11], 7); x[7] ^= Integer.rotateLeft(x[3] + x[15], 9);
            x[11] ^= Integer.rotateLeft(x[7] + x[3], 13); x[15] ^= Integer.rotateLeft(x[11] + x[7], 18);
            x[1] ^= Integer.rotateLeft(x[0] + x[3], 7); x[2] ^= Integer.rotateLeft(x[1] + x[0], 9);
            x[3] ^= Integer.rotateLeft(x[2] + x[1], 13); x[0] ^= Integer.rotateLeft(x[3] + x[2], 18);
            x[6] ^= Integer.rotateLeft(x[5] + x[4], 7); x[7] ^= Integer.rotateLeft(x[6] + x[5], 9);
            x[4] ^= Integer.rotateLeft(x[7] + x[6], 13); x[5] ^= Integer.rotateLeft(x[4] + x[7], 18);
            x[11] ^= Integer.rotateLeft(x[10] + x[9], 7); x[8] ^= Integer.rotateLeft(x[11] + x[10], 9);
            x[9] ^= Integer.rotateLeft(x[8] + x[11], 13); x[10] ^= Integer.rotateLeft(x[9] + x[8], 18);
            x[12] ^= Integer.rotateLeft(x[15] + x[14], 7); x[13] ^= Integer.rotateLeft(x[12] + x[15], 9);
            x[14] ^= Integer.rotateLeft(x[13] + x[12], 13); x[15] ^= Integer.rotateLeft(x[14] + x[13], 18);
        }
        for (int i = 0; i < 16; i++) {
            b[i] += x[i];
        }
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
