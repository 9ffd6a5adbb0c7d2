/*
 * An expression that renders as a prefix word, a space and the tail's text; prefix "NOT" with tail
 * x gives "NOT x".
 */
package libs;

public final class PrefixedExpression extends Expression {
    public final String prefix;
    public final Expression tail;

    @Override
    public final String toString() {
        return this.prefix + " " + this.tail;
    }

    public PrefixedExpression(String prefix, Expression tail) {
        this.prefix = prefix;
        this.tail = tail;
    }
}
