package libs;

import java.util.Comparator;

/**
 * Orders the attributes of a multi-valued RDN by their canonical form, so the order they were
 * written in does not matter.
 */
public final class AvaComparator implements Comparator<Object> {
    public static final AvaComparator INSTANCE = new AvaComparator();

    private AvaComparator() {
    }

    @Override
    public int compare(Object a, Object b) {
        return ((Ava) a).canonicalValue().compareTo(((Ava) b).canonicalValue());
    }
}
