/*
 * Empty abstract class with no fields or methods, so subclasses inherit only Object behaviour.
 */
package libs;

public abstract class AbstractPlaceholder {
}
