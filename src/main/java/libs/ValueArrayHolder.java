package libs;

/**
 * Small struct for holding an array of entries.
 */
public final class ValueArrayHolder implements EmptyMarker {

    /**
     * Null until assigned, so readers must allow for a missing array.
     */
    public Element2[] entries = null;
}
