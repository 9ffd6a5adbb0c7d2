package libs;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Set;

/**
 * Drops typed characters by code point: those in the set, or with allowOnly every character
 * that is not in it.
 */
public final class CharFilter implements InputFilter {
    public final Set<Integer> codes;
    public final boolean allowOnly;

    public CharFilter(Set<Integer> codes, boolean allowOnly) {
        this.codes = codes;
        this.allowOnly = allowOnly;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; ) {
            int cp = Character.codePointAt(source, i);
            int n = Character.charCount(cp);
            boolean drop = codes.contains(cp) != allowOnly;
            if (drop && kept == null) {
                kept = new StringBuilder(end - start);
                kept.append(source, start, i);
            } else if (!drop && kept != null) {
                kept.appendCodePoint(cp);
            }
            i += n;
        }
        // null keeps the input as it is.
        return kept;
    }
}
