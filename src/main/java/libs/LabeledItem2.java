/*
 * Serializable record of a label, a summary, a rank and a tag; the summary field is a CharSequence
 * but is always set from a String.
 */
package libs;

import java.io.Serializable;

public final class LabeledItem2 implements Serializable {

    public final String label;

    public final CharSequence summary;

    public final String tag;
    public final int rank;

    public LabeledItem2(String label, String summary, int rank, String tag) {
        this.label = label;
        this.summary = summary;
        this.tag = tag;
        this.rank = rank;
    }
}
