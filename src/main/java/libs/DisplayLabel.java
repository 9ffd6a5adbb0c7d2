/*
 * Holds a label and a fallback; toString gives the label, or the fallback when the label is null.
 */
package libs;

public final class DisplayLabel {
    public final String fallback;
    public final String label;

    public DisplayLabel(String fallback, String label) {
        this.label = label;
        this.fallback = fallback;
    }

    @Override
    public final String toString() {
        String str = this.label;
        return str != null ? str : this.fallback;
    }
}
