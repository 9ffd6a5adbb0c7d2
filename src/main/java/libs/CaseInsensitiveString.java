/*
 * Wraps a string so that equality ignores case, while the hash is computed once at construction by
 * StringUtils.hashString and cached in a public field.
 */
package libs;

public final class CaseInsensitiveString implements Comparable {
    public final int hash;
    public final String text;

    public CaseInsensitiveString(String string) {
        this.text = string;
        this.hash = StringUtils.hashString(string);
    }

    /**
     * Ordering uses String.compareTo on the raw text, which is case-sensitive, so "Abc" and "abc"
     * are equal yet compare as nonzero. The cast throws ClassCastException for any other type.
     */
    public int compareTo(Object other) {
        CaseInsensitiveString otherString = (CaseInsensitiveString) other;
        return this.text.compareTo(otherString.text);
    }

    public boolean equals(Object other) {
        return other instanceof CaseInsensitiveString && ((CaseInsensitiveString) other).text.equalsIgnoreCase(this.text);
    }

    public int hashCode() {
        return this.hash;
    }

    public String toString() {
        return this.text;
    }
}
