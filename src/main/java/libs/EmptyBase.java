/*
 * An abstract class with no members, used only as a common type.
 */
package libs;

public abstract class EmptyBase
{
}
