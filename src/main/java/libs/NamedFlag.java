/*
 * Pairs a name with a boolean and caches a hash of the name, which drives ordering, equality and
 * hashCode.
 */
package libs;

public final class NamedFlag implements Comparable {
    public final String name;
    public final boolean flag;
    public final int hash;

    public NamedFlag(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
        this.hash = StringUtils2.hashString(name);
    }

    @Override
    public final int compareTo(Object obj) {
        NamedFlag namedFlag = (NamedFlag) obj;
        // Ordering uses only the hash, so entries that differ only in flag compare as 0 while
        // equals reports them as different.
        return Integer.compare(this.hash, namedFlag.hash);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof NamedFlag)) {
            return false;
        }
        NamedFlag namedFlag = (NamedFlag) obj;
        return namedFlag.flag == this.flag && namedFlag.hash == this.hash;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
