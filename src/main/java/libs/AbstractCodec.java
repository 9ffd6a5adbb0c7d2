/*
 * Abstract base class that declares no fields or methods of its own.
 */
package libs;

public abstract class AbstractCodec {
}
