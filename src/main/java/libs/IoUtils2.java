package libs;

import java.io.Closeable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/** Helpers of the HTTP client: quiet closing, list copies, string scanning and set tests. */
public final class IoUtils2 {
    public static final byte[] emptyBytes = new byte[0];

    /** A host that is a literal IPv4 or IPv6 address rather than a name. */
    public static final Pattern IP_ADDRESS_PATTERN = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    public static final Comparator<String> NATURAL_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            return a.compareTo(b);
        }
    };

    private IoUtils2() {
    }

    /** Closes closeable, ignoring a null one and any failure except a RuntimeException. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
            // closing is best effort
        }
    }

    /** Closes socket, ignoring a null one and any failure except a RuntimeException. */
    public static void closeQuietly(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
            // closing is best effort
        }
    }

    /** True when both URLs have the same scheme, host and port, so one connection serves both. */
    public static boolean isSameUrl(Request2 a, Request2 b) {
        return a.host.equals(b.host) && a.port == b.port && a.scheme.equals(b.scheme);
    }

    /** An unmodifiable copy of list. */
    public static List immutableCopy(List list) {
        return Collections.unmodifiableList(new ArrayList(list));
    }

    /** The index of the first char of delimiters in input[pos, limit); limit when none. */
    public static int indexOfAny(String input, int pos, String delimiters, int limit) {
        for (int i = pos; i < limit; i++) {
            if (delimiters.indexOf(input.charAt(i)) != -1) {
                return i;
            }
        }
        return limit;
    }

    /** True when first and second, both non-empty, share an element under comparator. */
    public static boolean nonEmptyIntersection(Comparator comparator, String[] first, String[] second) {
        if (first == null || second == null || first.length == 0 || second.length == 0) {
            return false;
        }
        for (String a : first) {
            for (String b : second) {
                if (comparator.compare(a, b) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads source to its end and drops the bytes. Returns false when that takes longer than
     * timeoutMillis or the read fails, so the caller can give the connection up.
     */
    public static boolean discard(Source source, int timeoutMillis) {
        long deadline = System.nanoTime() + timeoutMillis * 1000000L;
        Buffer2 skipped = new Buffer2();
        try {
            while (source.read(8192, skipped) != -1) {
                skipped.skip(skipped.size);
                if (System.nanoTime() > deadline) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
