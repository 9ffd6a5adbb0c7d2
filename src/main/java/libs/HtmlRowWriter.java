/*
 * Writes one HTML table row of DisplayLabel cells to a BufferingOutputStream each time test is
 * called, with the arguments passed through an untyped varargs array. The cell array and the last
 * column index are copied into fields first, so they always reflect the most recent call. Cells
 * past lastColumn are dropped, and the cell at lastColumn may be widened with a colspan. Any
 * failure is reported as a false result instead of an exception.
 */
package libs;

import java.nio.charset.Charset;
import java.util.Locale;

public final class HtmlRowWriter implements VarargsPredicate {
    public DisplayLabel[] cells;
    public final BufferingOutputStream output;
    public int lastColumn;

    public HtmlRowWriter(BufferingOutputStream bufferingOutputStream) {
        this.output = bufferingOutputStream;
    }

    @Override
    public final boolean test(java.lang.Object... objArr) {
        try {
            // objArr[0] must be a DisplayLabel[] or null and objArr[1] a non-null Integer; a wrong
            // type or a short array throws, is caught, and returns false, with bytes already
            // written left in the output.
            this.cells = (DisplayLabel[]) objArr[0];
            this.lastColumn = (Integer) objArr[1];
            this.output.write(StringUtils2.getBytesOrNull("\n<tr>", Charsets2.DEFAULT));
            DisplayLabel[] displayLabelArr = this.cells;
            // A null cell array still produces a complete row holding one empty cell.
            if (displayLabelArr == null) {
                this.output.write(StringUtils2.getBytesOrNull("<td></td>", Charsets2.DEFAULT));
            } else {
                int length = displayLabelArr.length;
                int i = 0;
                int i2 = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    DisplayLabel displayLabel = displayLabelArr[i];
                    // i and i2 advance together. Example: 15 cells with lastColumn 12 write cells
                    // 0 to 11 plainly, then cell 12 with colspan 3, then stop; with 30 cells, cell
                    // 12 stays plain because 18 remain.
                    if (i2 > this.lastColumn) {
                        break;
                    }
                    // the cell at lastColumn spans the remaining columns when fewer than 10 are left
                    if (i2 == this.lastColumn && displayLabelArr.length - i2 < 10) {
                        // A null label becomes an empty cell in both branches.
                        this.output.write(StringUtils2.getBytesOrNull("<td colspan=\"" + (displayLabelArr.length - i2) + "\">" + (displayLabel != null ? displayLabel.toString() : "") + "</td>", Charsets2.DEFAULT));
                    } else {
                        BufferingOutputStream bufferingOutputStream = this.output;
                        Locale locale = Locale.ENGLISH;
                        Charset charset = Charsets2.DEFAULT;
                        StringBuilder sb = new StringBuilder("<td>");
                        sb.append(displayLabel != null ? displayLabel.toString() : "");
                        sb.append("</td>");
                        bufferingOutputStream.write(StringUtils2.getBytesOrNull(sb.toString(), charset));
                    }
                    i2++;
                    i++;
                }
            }
            this.output.write(StringUtils2.getBytesOrNull("</tr>", Charsets2.DEFAULT));
            return true;
        } catch (Throwable unused) {
            return false;
        }
    }
}
