/*
 * Immutable pair of two objects with value-based equals and hashCode.
 */
package libs;

public final class Pair
{
    public final java.lang.Object first;

    public final java.lang.Object second;

    public Pair(java.lang.Object first, java.lang.Object second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(java.lang.Object obj)
    {
        boolean z = true;

        if (this != obj)
        {
            // Only an object of exactly class Pair can be equal; subclasses are not.
            if (obj == null || Pair.class != obj.getClass())
            {
                z = false;
            }
            else
            {
                Pair pair = (Pair) obj;
                // first is dereferenced here and in hashCode, so a null first throws a
                // NullPointerException. second may be null, and two nulls count as equal.
                if (this.first.equals(pair.first))
                {
                    java.lang.Object obj2 = pair.second;
                    java.lang.Object obj3 = this.second;
                    if (obj3 == null)
                    {
                        if (obj2 == null)
                        {
                            return z;
                        }
                    }
                    else if (obj3.equals(obj2))
                    {
                        return z;
                    }
                }
                z = false;
            }

        }

        return z;
    }

    @Override
    public final int hashCode()
    {
        // For example, first hashing to 1 and second to 2 gives (1+31)*31 + 2 = 994; a null second
        // adds 0.
        int hashCode = (this.first.hashCode() + 31) * 31;
        java.lang.Object obj = this.second;
        return hashCode + (obj == null ? 0 : obj.hashCode());
    }
}
