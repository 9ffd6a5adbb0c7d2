/*
 * Compares items in one of two ways, chosen by the mode byte. Mode 0 treats items as CharSequence
 * names and orders them with the Collator held in context, with fixed rules for empty names, a
 * leading dot, and a dot against a space. Any other mode treats items as ListEntry and orders them
 * by title, using the titleComparator of the Scanner2 held in context. The context and item types
 * must match the mode, or the casts throw ClassCastException.
 */
package libs;

import java.text.Collator;
import java.util.Comparator;

public final class LocaleNameComparator implements Comparator {
    public final java.lang.Object context;
    public final byte mode;

    public LocaleNameComparator(java.lang.Object context, byte b) {
        this.mode = b;
        this.context = context;
    }

    @Override
    public final int compare(java.lang.Object first, java.lang.Object second) {
        switch (this.mode) {
            case (byte) 0:
                // Names starting with '.' sort after the others; at the first difference '.' sorts before ' '.
                Collator collator = (Collator) this.context;
                CharSequence firstName = (CharSequence) first;
                CharSequence secondName = (CharSequence) second;
                // -1 is the result whenever the first name must sort before the second.
                int i = -1;
                // If either name is empty, the length difference decides: "" against "abc" gives
                // -3, so the empty name comes first, and two empty names give 0.
                if (!(firstName.length() == 0 || secondName.length() == 0)) {
                    boolean secondDotted = secondName.charAt(0) == '.';
                    // Only names that agree on a leading dot are compared by character; a mismatch
                    // goes to the branch below.
                    if ((firstName.charAt(0) == '.') == secondDotted) {
                        int length = firstName.length() < secondName.length() ? firstName.length() : secondName.length();
                        int index = 0;
                        while (index < length) {
                            char firstChar = firstName.charAt(index);
                            char secondChar = secondName.charAt(index);
                            if (firstChar != secondChar) {
                                // At the first differing character, '.' against ' ' returns -1 and
                                // ' ' against '.' returns 1; any other difference uses the
                                // collator on the whole strings. For "a.b" against "a b", index 1
                                // holds '.' and ' ', so the result is -1.
                                if (firstChar != '.' || secondChar != ' ') {
                                    if (firstChar == ' ' && secondChar == '.') {
                                        return 1;
                                    }
                                } else {
                                    return i;
                                }
                                return collator.compare(firstName.toString(), secondName.toString());
                            }
                            index++;
                        }
                        // No difference within the shorter length, meaning one name is a prefix of
                        // the other or they are equal, so the collator decides.
                        return collator.compare(firstName.toString(), secondName.toString());
                    } else if (!secondDotted) {
                        return 1;
                    }
                } else {
                    return firstName.length() - secondName.length();
                }
                return i;
            default:
                // Any mode other than 0 expects ListEntry items and a Scanner2 context, ordered by
                // title.
                ListEntry firstEntry = (ListEntry) first;
                ListEntry secondEntry = (ListEntry) second;
                return ((Scanner2) this.context).titleComparator.compare(firstEntry.getTitle(), secondEntry.getTitle());
        }
    }
}
