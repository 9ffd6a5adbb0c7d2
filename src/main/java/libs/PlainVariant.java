/*
 * Adds nothing to AbstractBaseVariant; it only gives that base a concrete final type.
 */
package libs;

public final class PlainVariant extends AbstractBaseVariant {
}
