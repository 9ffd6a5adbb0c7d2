/*
 * Central helpers that build and throw exceptions, plus a few logging calls and one small instance
 * used as a callback. Message-building throws append the value after the given prefix. The
 * IOException, EOFException, UnauthorizedException and LibraryException throws go through
 * sneakyThrow, so they escape methods that declare nothing. The throwing methods return void yet
 * never return normally, so callers add a throw of their own where the compiler needs the branch
 * to end. The instance implements three callback interfaces, and its mode byte chooses what accept
 * does.
 */
package libs;

import com.fenbemex.activities.PreferenceActivity;

import exceptions.UnauthorizedException;

import java.io.EOFException;
import java.io.IOException;
import java.util.Locale;

public final class ErrorThrower implements ResultCallback4, StringTransform, LongMatcher {
    /**
     * Shared instance with mode 0, which takes the refresh branch in accept.
     */
    public static final ErrorThrower INSTANCE = new ErrorThrower((byte) 0);
    /**
     * Selects the behaviour of accept; only the value 14 differs from the rest.
     */
    public final byte mode;

    public ErrorThrower(byte b) {
        this.mode = b;
    }

    private final void ignoreRequest(RequestContext requestContext) {
    }

    // Masks credentials and query strings before logging
    public static void logRequest(java.lang.String str) {
        java.lang.String substring = str;
        // Null input and any string containing that host are logged exactly as given.
        if (str != null && !str.contains("://vendor.example")) {
            if (str.startsWith("Authorization:")) {
                // The header name is kept and its value replaced, e.g. "Authorization: Bearer abc"
                // becomes "Authorization xxxxxxxx".
                substring = str.substring(0, str.indexOf(":")) + " xxxxxxxx";
            } else {
                int indexOf = str.indexOf("?");
                if (indexOf >= 0) {
                    substring = str.substring(0, indexOf) + "?xxxxxxxx";
                }
            }
            str = substring;
        }
        AppLogger.debugTagged("RestUtil", str);
    }

    public static void throwUnauthorized() {
        throw sneakyThrow(new UnauthorizedException());
    }

    public static void throwIoWithCode(int i, java.lang.String str) {
        // The code follows the prefix, e.g. prefix "HTTP " and 404 give "HTTP 404".
        throw sneakyThrow(new IOException(new StringBuilder(str).append(i).toString()));
    }

    public static void throwIllegalArgumentWith(java.lang.Object obj, java.lang.String str) {
        throw new IllegalArgumentException(new StringBuilder(str).append(obj).toString());
    }

    public static void throwIllegalState(java.lang.String str) {
        throw new IllegalStateException(str);
    }

    public static void throwIllegalArgumentDetailed(java.lang.String str, int i, java.lang.Object obj, int i2) {
        // The message is the prefix, then i, then obj, then i2, with no separators.
        throw new IllegalArgumentException(new StringBuilder(str).append(i).append(obj).append(i2).toString());
    }

    public static void throwWrapped(java.lang.String str, Exception exc) {
        throw new ChainedRuntimeException(str, exc);
    }

    public static void throwRuntime(Throwable th) {
        throw new RuntimeException(th);
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    public static void throwIllegalStateWithCode(int i, java.lang.String str) {
        throw new IllegalStateException(new StringBuilder(str).append(i).toString());
    }

    public static void throwIllegalArgumentValue(java.lang.Object obj, java.lang.String str) {
        throw new IllegalArgumentException(new StringBuilder(str).append(obj).toString());
    }

    public static void throwIllegalArgumentMessage(java.lang.String str) {
        throw new IllegalArgumentException(str);
    }

    public static void throwMapped(Throwable th) {
        throw new CheckException(th);
    }

    public static void throwIllegalStateEmpty() {
        throw new IllegalStateException();
    }

    public static void throwChecked(java.lang.Object obj, java.lang.String str) throws EncodingException {
        // The one throw here that declares its checked exception, so callers must catch or declare
        // EncodingException.
        throw new EncodingException(new StringBuilder(str).append(obj).toString());
    }

    public static void throwIoMessage(java.lang.String str) {
        throw sneakyThrow(new IOException(str));
    }

    public static void throwEof() {
        throw sneakyThrow(new EOFException());
    }

    public static void throwAssertion(java.lang.Object obj, java.lang.String str) {
        throw new AssertionError(new StringBuilder(str).append(obj).toString());
    }

    public static void throwAssertionEmpty() {
        throw new AssertionError();
    }

    public static void throwIllegalStateValue(java.lang.Object obj, java.lang.String str) {
        throw new IllegalStateException(new StringBuilder(str).append(obj).toString());
    }

    public static void throwLibraryException(java.lang.Object obj, java.lang.String str) {
        // Passed through sneakyThrow like the IO throws, so callers need not declare it.
        throw sneakyThrow(new LibraryException(new StringBuilder(str).append(obj).toString()));
    }


    @Override
    public void accept(RequestContext requestContext) {
        // Mode 14 drops the request. Every other mode refreshes its image.
        switch (this.mode) {
            default:
                BaseFileModel.refreshImage(requestContext);
                return;
            case 14:
                ignoreRequest(requestContext);
                return;
        }
    }


    @Override
    public boolean accepts(long j) {
        // Matches exactly one value; every other number gives false.
        return j == 3221225558L;
    }


    @Override
    public java.lang.Object apply(java.lang.Object obj) {
        // Throws ClassCastException for anything but a String. Locale.ROOT keeps the result the
        // same on every device, e.g. a Turkish locale would otherwise lowercase "I" to a dotless
        // i.
        java.lang.String str = (java.lang.String) obj;
        boolean z = PreferenceActivity.checkingUpdates;
        return str.toLowerCase(Locale.ROOT);
    }

    // ---- The same throws under the names other files call them by.

    /** An IllegalArgumentException with the message. */
    public static void fail(java.lang.String str) {
        throwIllegalArgumentMessage(str);
    }

    public static void illegalArgument(java.lang.String str) {
        throwIllegalArgumentMessage(str);
    }

    public static void failWithMessage(java.lang.String str) {
        throwIllegalArgumentMessage(str);
    }

    public static void failInvalid() {
        throwIllegalArgument();
    }

    /** An IllegalArgumentException with the message followed by the list. */
    public static void failWithList(java.util.List list, java.lang.String str) {
        throwIllegalArgumentWith(list, str);
    }

    public static void illegalState(java.lang.String str) {
        throwIllegalState(str);
    }

    /** A broken invariant of the caller's own state. */
    public static void failAssert(java.lang.String str) {
        throwIllegalState(str);
    }

    public static void failUnexpected() {
        throwIllegalStateEmpty();
    }

    public static void failNull(java.lang.String str) {
        // NullPointerException with the message, unlike the argument and state failures above.
        throw new NullPointerException(str);
    }

    /** An IOException with the message. */
    public static void report(java.lang.String str) {
        throwIoMessage(str);
    }

    public static void raise(java.lang.String str) {
        throwIoMessage(str);
    }

    public static void throwInvalidRange() {
        // IndexOutOfBoundsException with no message.
        throw new IndexOutOfBoundsException();
    }

    /** Logs a warning; nothing is thrown. */
    public static void warn(java.lang.String str) {
        AppLogger.warnTagged("MiX", str);
    }

    public static void warnTruncated() {
        AppLogger.warnTagged("MiX", "truncated data");
    }

    /** Logs the message followed by the value. */
    public static void logValue(int i, java.lang.String str) {
        AppLogger.debugTagged("MiX", str + i);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure removes the cast at run time and callers infer T as an unchecked type, so no
        // throws clause is demanded; the RuntimeException return type lets callers write throw
        // sneakyThrow(...) to end the branch.
        throw (T) thrown;
    }
}
