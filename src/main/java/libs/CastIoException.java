/*
 * An IOException subtype with no state of its own, so it can be caught apart from other
 * IOExceptions.
 */
package libs;

import java.io.IOException;

public final class CastIoException extends IOException {

}
