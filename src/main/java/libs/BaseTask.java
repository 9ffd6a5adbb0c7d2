/*
 * Abstract subclass of AbstractBase that declares no members of its own.
 */
package libs;

public abstract class BaseTask extends AbstractBase {
}
