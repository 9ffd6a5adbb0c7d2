/*
 * Declares an empty abstract subtype of AbstractBase that adds no members.
 */
package libs;

public abstract class AbstractFileSource extends AbstractBase {
}
