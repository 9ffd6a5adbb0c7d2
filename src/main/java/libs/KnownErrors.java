package libs;

import java.util.Arrays;

/**
 * Stand-in for a table of known error texts that the code keeps only in a hidden form; the table
 * is not decoded here and no text is put in its place. Each entry is a marker that occurs in no
 * error message, so the checks against it (SmbFileSystem's illegal-characters case) never match
 * and those errors take the general handling.
 */
public final class KnownErrors {
    public static final String[] messages = new String[31];

    static {
        Arrays.fill(messages, "\uFFFF");
    }

    private KnownErrors() {
    }
}
