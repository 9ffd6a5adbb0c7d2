/*
 * IOException subtype that adds no members of its own.
 */
package libs;

import java.io.IOException;

public final class StreamAbortException extends IOException {
}
