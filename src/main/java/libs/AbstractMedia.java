/*
 * Abstract subclass of AbstractBase that adds no members of its own.
 */
package libs;

public abstract class AbstractMedia extends AbstractBase
{
}
