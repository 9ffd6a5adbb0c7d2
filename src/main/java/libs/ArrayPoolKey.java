/*
 * Identifies a pooled array by its size and array class, so keys built from the same pair compare
 * and hash alike. offer passes the key to the pool object given at construction.
 */
package libs;

public final class ArrayPoolKey implements PoolNode {
    public int size;
    public Class arrayClass;
    public final ProtocolModeSelector pool;

    public ArrayPoolKey(ProtocolModeSelector arrayPool) {
        this.pool = arrayPool;
    }

    @Override
    public final void offer() {
        this.pool.offer(this);
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof ArrayPoolKey) {
            ArrayPoolKey key = (ArrayPoolKey) object;
            return this.size == key.size && this.arrayClass == key.arrayClass;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Both fields are public and mutable, so changing them while the key sits in a hash-based
        // collection leaves it filed under its old hash.
        int result = this.size;
        result = result * 31 + (this.arrayClass != null ? this.arrayClass.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "Key{size=" + this.size + "array=" + this.arrayClass + "}";
    }
}
