package libs;

/**
 * A node of an expression; toString gives its text.
 */
public abstract class Expression {
}
