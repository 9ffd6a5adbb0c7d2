package libs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads the big-endian numbers, byte ranges and strings of Palm database (PDB) and MOBI headers
 * out of byte arrays.
 */
public final class ByteReader {

    /** The secp224k1 prime 2^224 - 2^32 - 6803 as seven 32-bit limbs, least significant first. */
    public static final int[] PRIME_LIMBS = {0xFFFFE56D, 0xFFFFFFFE, -1, -1, -1, -1, -1};

    private ByteReader() {
    }

    /** The unsigned big-endian number in length bytes at offset, as an int. */
    public static int readInt(int offset, int length, byte[] data) {
        return (int) readNumber(offset, length, data);
    }

    /** The whole array as one unsigned big-endian number. */
    public static int readInt(byte[] data) {
        return (int) readNumber(0, data.length, data);
    }

    public static int toInt(byte[] data) {
        return readInt(data);
    }

    public static long toLong(byte[] data) {
        return readNumber(0, data.length, data);
    }

    public static long readUInt32(int offset, byte[] data) {
        return readNumber(offset, 4, data);
    }

    private static long readNumber(int offset, int length, byte[] data) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    public static byte[] slice(int offset, int length, byte[] data) {
        byte[] out = new byte[length];
        System.arraycopy(data, offset, out, 0, length);
        return out;
    }

    public static byte[] readBytes(int offset, int length, byte[] data) {
        return slice(offset, length, data);
    }

    /** The bytes from offset to the end. */
    public static byte[] sliceFrom(int offset, byte[] data) {
        return slice(offset, data.length - offset, data);
    }

    public static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /** A NUL-terminated string; a null charset reads Latin-1. */
    public static String decodeString(byte[] data, Charset charset) {
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, charset != null ? charset : StandardCharsets.ISO_8859_1);
    }

    public static String readString(int offset, int length, byte[] data) {
        return decodeString(slice(offset, length, data), null);
    }

    /** A header's magic (such as "MOBI" or "EXTH") as text. */
    public static String verifyMagic(byte[] magic, Charset charset) {
        return verify(decodeString(magic, charset), null);
    }

    /** Fails when a value that must be read is missing. */
    public static String verify(String value, String name) {
        if (value == null) {
            throw new NullPointerException(name != null ? name : "value");
        }
        return value;
    }

    /** The number in the bytes, as text. */
    public static String format(byte[] data) {
        return Long.toString(toLong(data));
    }

    /** The bytes as hex, for a record's unique id. */
    public static String formatId(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Reads WebVTT subtitles: cues "start --> end [settings]" (hours optional) followed by their
     * text lines up to a blank line; NOTE, STYLE and REGION blocks are skipped, voice and class
     * tags dropped, lines joined with "<br />".
     */
    public static SubtitleDocument parseVtt(PeekStream in) {
        SubtitleDocument document = new SubtitleDocument();
        try {
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            String line = reader.readLine();
            if (line == null || !line.replace("\ufeff", "").trim().startsWith("WEBVTT")) {
                document.warnings = document.warnings + "The first line must be WEBVTT.\n\n";
                return document;
            }
            readCues(reader, document, false);
            return document;
        } catch (Exception e) {
            document.warnings = document.warnings + e + "\n\n";
            return document;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Reads "start --> end" cues and their text up to a blank line into document; srt marks
     * SubRip input, whose times use a comma before the milliseconds.
     */
    public static void readCues(java.io.BufferedReader reader, SubtitleDocument document, boolean srt) throws java.io.IOException {
        Thread thread = Thread.currentThread();
        String line;
        Chapter caption = null;
        StringBuilder text = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            if (thread.isInterrupted()) {
                return;
            }
            line = line.replace("\ufeff", "");
            String trimmed = line.trim();
            int arrow = trimmed.indexOf("-->");
            if (caption == null) {
                if (arrow > 0) {
                    String[] ends = trimmed.substring(arrow + 3).trim().split("\\s+");
                    caption = new Chapter();
                    caption.start = new CommandStatus(parseClock(trimmed.substring(0, arrow).trim()));
                    caption.end = new CommandStatus(parseClock(ends[0]));
                    text.setLength(0);
                } else if (!srt && (trimmed.startsWith("NOTE") || trimmed.startsWith("STYLE") || trimmed.startsWith("REGION"))) {
                    // A comment or style block lasts up to the next blank line.
                    while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                    }
                }
                continue;
            }
            if (!trimmed.isEmpty()) {
                if (text.length() > 0) {
                    text.append("<br />");
                }
                text.append(srt ? trimmed : trimmed.replaceAll("</?(v|c|lang|ruby|rt)[^>]*>", "").replaceAll("<\\d[^>]*>", ""));
                continue;
            }
            addCaption(document, caption, text.toString());
            caption = null;
        }
        if (caption != null) {
            addCaption(document, caption, text.toString());
        }
    }

    /** Puts caption with text under its start time, one millisecond later while that is taken. */
    public static void addCaption(SubtitleDocument document, Chapter caption, String text) {
        caption.text = text;
        int key = caption.start.time;
        while (document.captions.containsKey(key)) {
            key++;
        }
        if (key != caption.start.time) {
            document.warnings = document.warnings + "caption with same start time found...\n\n";
        }
        document.captions.put(key, caption);
    }

    /**
     * Milliseconds of a clock time "h:mm:ss.fff" or "mm:ss.fff"; the fraction may follow a comma
     * and have any number of digits (".5" is 500 ms, ".05" 50 ms).
     */
    public static long parseClock(String clock) {
        String[] parts = clock.trim().replace(',', '.').split(":");
        long ms = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            ms = ms * 60 + Long.parseLong(parts[i].trim());
        }
        String last = parts[parts.length - 1].trim();
        int dot = last.indexOf('.');
        long seconds = Long.parseLong(dot < 0 ? last : last.substring(0, dot));
        long fraction = 0;
        if (dot >= 0) {
            String digits = (last.substring(dot + 1) + "000").substring(0, 3);
            fraction = Long.parseLong(digits);
        }
        return (ms * 60 + seconds) * 1000 + fraction;
    }

    /**
     * z = x^-1 mod p, all three little-endian arrays of 32-bit limbs as long as p (the prime
     * field elements' form). x may not be 0.
     */
    public static void invert(int[] p, int[] x, int[] z) {
        java.math.BigInteger x1 = limbsToBig(x);
        if (x1.signum() == 0) {
            throw new IllegalArgumentException("'x' cannot be 0");
        }
        java.math.BigInteger r = x1.modInverse(limbsToBig(p));
        for (int i = 0; i < p.length; i++) {
            z[i] = r.shiftRight(32 * i).intValue();
        }
    }

    private static java.math.BigInteger limbsToBig(int[] limbs) {
        java.math.BigInteger r = java.math.BigInteger.ZERO;
        for (int i = limbs.length - 1; i >= 0; i--) {
            r = r.shiftLeft(32).or(java.math.BigInteger.valueOf(limbs[i] & 0xffffffffL));
        }
        return r;
    }
}
