/*
 * Abstract subclass of AbstractBase that adds no members of its own.
 */
package libs;

public abstract class AbstractBaseVariant extends AbstractBase {}
