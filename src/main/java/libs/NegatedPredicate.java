/*
 * Matches only when no wrapped predicate evaluates true through ConditionEvaluator, and stops at
 * the first one that does, so an empty list matches.
 */
package libs;

/**
 * Condition that matches only when none of the wrapped conditions match
 */
public final class NegatedPredicate implements Condition2 {

    public final java.util.List predicates;

    public NegatedPredicate(java.util.List predicates) {
        this.predicates = predicates;
    }

    @Override
    public boolean matches(Init context, SvgElement properties) {
        // The raw list is cast here, so an element that is not an ItemList throws
        // ClassCastException during iteration.
        for (ItemList predicate : (java.util.List<ItemList>) predicates) {
            if (ConditionEvaluator.evaluate(context, predicate, properties)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public java.lang.String toString()
    {
        return "not(" + predicates + ")";
    }
}
