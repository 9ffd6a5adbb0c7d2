/*
 * Abstract base type with no members of its own, extending MessageBase.
 */
package libs;

public abstract class AbstractSmbMessage extends MessageBase {
}
