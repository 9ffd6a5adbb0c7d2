/*
 * Immutable key made of a name and an index. It is equal only to another PairKey with the same
 * index and an equal name.
 */
package libs;

public final class PairKey implements KeyBase {
    public final String name;
    public final int index;

    public PairKey(String str, int i) {
        this.name = str;
        this.index = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PairKey other = (PairKey) obj;
        // The index is compared first, so name.equals runs only when the indexes match.
        return this.index == other.index && this.name.equals(other.name);
    }

    @Override
    public final int hashCode() {
        // For example, a name hash of 2 and index 5 give 2 * 31 + 5 = 67.
        return (this.name.hashCode() * 31) + this.index;
    }
}
