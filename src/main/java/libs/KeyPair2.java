/*
 * Pairs a DecryptingKey with an Entry. Two pairs are equal only when all four parts are non-null
 * and both sides match. hashCode uses left alone, which keeps equal pairs hashing alike.
 */
package libs;

public final class KeyPair2 {
    public DecryptingKey left;
    public Entry right;

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof KeyPair2) {
            KeyPair2 pair = (KeyPair2) obj;
            return pair.left != null && pair.right != null && left != null && right != null && pair.left.equals(left) && pair.right.equals(right);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return left.hashCode();
    }
}
