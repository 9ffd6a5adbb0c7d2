/*
 * Holds a composite key of string fields and keeps a lazily computed hash of a dash-joined string
 * made from nine of them. Ordering uses that hash alone, while equality compares the same nine
 * fields directly.
 */
package libs;

public final class CacheKey implements Comparable
{
    public java.lang.String keyOne;
    public java.lang.String keyTwo;
    public java.lang.String keyThree;
    public java.lang.String keyFour;
    public java.lang.String keyFive;
    public java.lang.String keySix;
    public java.lang.String keySeven;
    public java.lang.String keyEight;
    public java.lang.String keyNine;
    public java.lang.String keyTen;
    public java.lang.String keyEleven;

    /**
     * Zero means "not yet computed", so a key whose real hash is zero is rehashed on every call.
     * The fields are public, so after changing one once the hash is cached, computeHash must be
     * called again or hashCode keeps the old value.
     */
    public int cachedHash;

    @Override
    public final int hashCode()
    {
        if (cachedHash == 0)
        {
            computeHash();
        }
        return cachedHash;
    }

    public final void computeHash()
    {
        // Fields join in the order one to six, ten, seven, eight, with a constant "null" segment
        // after keyFour. A null field concatenates as "null", so it hashes the same as the text
        // "null" even though equals tells them apart.
        cachedHash = StringUtils2.hashString(keyOne + "-" + keyTwo + "-" + keyThree + "-" + keyFour + "-" + "null".substring(0, Math.min(100, "null".length())) + "-" + keyFive + "-" + keySix + "-" + keyTen + "-" + keySeven + "-" + keyEight);
    }

    @Override
    public final int compareTo(java.lang.Object o)
    {
        // Two unequal keys with the same hash compare as 0, so a sorted collection keeps only one
        // of them.
        return Integer.compare(hashCode(), ((CacheKey) o).hashCode());
    }

    @Override
    public final boolean equals(java.lang.Object o)
    {
        // Ordering rests only on the hash; equality compares the fields the hash covers.
        if (!(o instanceof CacheKey))
        {
            return false;
        }
        CacheKey k = (CacheKey) o;
        return java.util.Objects.equals(keyOne, k.keyOne) && java.util.Objects.equals(keyTwo, k.keyTwo)
            && java.util.Objects.equals(keyThree, k.keyThree) && java.util.Objects.equals(keyFour, k.keyFour)
            && java.util.Objects.equals(keyFive, k.keyFive) && java.util.Objects.equals(keySix, k.keySix)
            && java.util.Objects.equals(keySeven, k.keySeven) && java.util.Objects.equals(keyEight, k.keyEight)
            && java.util.Objects.equals(keyTen, k.keyTen);
    }
}
