/*
 * Immutable two-value pair whose equality compares both components with equals, where a null
 * matches only another null.
 */
package libs;

public final class Pair2 {
    public final Object first;
    public final Object second;

    /**
     * Creates a new pair for the provided values.
     *
     * @param first  first component
     * @param second second component
     */
    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class comparison admits only Pair2 instances.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Pair2 other = (Pair2) obj;
        if (this.first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!this.first.equals(other.first)) {
            return false;
        }
        if (this.second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!this.second.equals(other.second)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Computes 31 * (31 + h(first)) + h(second) with h(null) = 0, so two nulls give 961, and
        // pairs that are equal always hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.first == null) ? 0 : this.first.hashCode());
        result = prime * result + ((this.second == null) ? 0 : this.second.hashCode());
        return result;
    }

}
