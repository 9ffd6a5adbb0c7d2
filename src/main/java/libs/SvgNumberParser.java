package libs;

/**
 * Reads one decimal number, as SVG attribute and path data write them ("-1.5e3", ".5", "+2"),
 * from a range of a text. position is where the number ended, after a successful parse.
 */
public final class SvgNumberParser {
    public int position;

    /** The number starting at start, before end; NaN when none starts there. */
    public float parseFloat(int start, int end, String text) {
        int i = start;
        if (i < end && (text.charAt(i) == '+' || text.charAt(i) == '-')) {
            i++;
        }
        int digits = 0;
        while (i < end && Character.isDigit(text.charAt(i))) {
            i++;
            digits++;
        }
        if (i < end && text.charAt(i) == '.') {
            i++;
            while (i < end && Character.isDigit(text.charAt(i))) {
                i++;
                digits++;
            }
        }
        if (digits == 0) {
            return Float.NaN;
        }
        if (i < end && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
            int exp = i + 1;
            if (exp < end && (text.charAt(exp) == '+' || text.charAt(exp) == '-')) {
                exp++;
            }
            if (exp < end && Character.isDigit(text.charAt(exp))) {
                while (exp < end && Character.isDigit(text.charAt(exp))) {
                    exp++;
                }
                i = exp;
            }
        }
        try {
            float value = Float.parseFloat(text.substring(start, i));
            position = i;
            return value;
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}
