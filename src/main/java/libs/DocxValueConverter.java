/*
 * Bundles unrelated conversions, each picked by the mode byte or the interface method that is
 * called. apply turns DOCX table rows into row-span information, reads w:val flags, maps style ids
 * to numbering ids, or takes names. getResult transforms bytes or shows a message dialog. The
 * static helpers throw exceptions, including checked ones that are not declared.
 */
package libs;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.addons.Tagger$ObjectListener;

import com.fenbemex.beta.R;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;

public final class DocxValueConverter implements LongMatcher, Tagger$ObjectListener, MatchReplacer, CipherSupplier, ContainerSupplier, Predicate2
{

    public final byte mode;

    /**
     * The config argument is ignored, so this behaves like mode 0.
     */
    public DocxValueConverter(ConverterConfig config) {
        this.mode = 0;
    }

    public DocxValueConverter(byte mode) {
        this.mode = mode;
    }

    public static void throwRuntimeException(java.lang.Object o) {
        throw new RuntimeException(o.toString());
    }

    public static void throwMalformedData(java.lang.Object o, RuntimeException cause) {
        // sneakyThrow throws itself, so this outer throw is never reached. It only tells the
        // compiler that the method cannot complete normally.
        throw sneakyThrow(new DecodingException("malformed data: " + o, cause, (byte) 0));
    }

    public static void throwIllegalState(java.lang.Object o, java.lang.String message) {
        throw new IllegalStateException(new StringBuilder(message).append(o).toString());
    }

    public static void throwException(java.lang.String message) {
        throw sneakyThrow(new Exception(message));
    }

    public static void throwCertificateException(java.lang.String message) throws CertificateException {
        throw new CertificateException(message);
    }

    public static void throwAppException(java.lang.String message) {
        throw sneakyThrow(new AppException(message));
    }

    @Override
    public java.lang.Object apply(java.lang.Object value) {
        byte mode = this.mode;
        boolean falseValue = false;
        NullableValue result = NullableValue.EMPTY;
        switch (mode) {
            case 0: {
                java.util.List rows = (java.util.List) value;
                Iterator rowIterator = rows.iterator();

                rowLoop:
                while (rowIterator.hasNext()) {
                    // Each element must resolve to a ListResolver row, and every item in that row
                    // must be a TableCellRenderer. The first failure records a warning and stops
                    // all checking.
                    NullableValue row = ContextLookup.find(ListResolver.class, (Element3) rowIterator.next());
                    if (!row.isPresent()) {
                        result = new NullableValue("unexpected non-row element in table, cell merging may be incorrect");
                        break;
                    }

                    Iterator cellIterator = ((ListResolver) row.get()).items.iterator();
                    while (cellIterator.hasNext()) {
                        if (!((Element3) cellIterator.next() instanceof TableCellRenderer)) {
                            result = new NullableValue("unexpected non-cell element in table row, cell merging may be incorrect");
                            break rowLoop;
                        }
                    }
                }

                MergeResult merged;
                if (result.isPresent()) {
                    // When a structure check failed, the original rows go to
                    // MergeResult.withWarning and no spans are computed.
                    merged = MergeResult.withWarning((java.lang.String) result.get(), rows);
                } else {
                    // Counts the rows spanned by each cell that starts a merge; cells continuing a merge are collected apart
                    HashMap rowSpans = new HashMap<>();
                    HashSet mergedCells = new HashSet<>();
                    // Maps a column index to the row/cell position of the cell that last started a
                    // run in that column.
                    HashMap columnOrigins = new HashMap<>();

                    for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                        ListResolver tableRow = (ListResolver) rows.get(rowIndex);
                        // Column indexes add up colspans, so cells with colspans 2 and 1 sit at
                        // columns 0 and 2.
                        int column = 0;

                        for (int cellIndex = 0; cellIndex < tableRow.items.size(); cellIndex++) {
                            TableCellRenderer cell = (TableCellRenderer) tableRow.items.get(cellIndex);
                            NullableValue origin = NullableValue.of(columnOrigins.get(column));
                            Integer rowKey = rowIndex;
                            Integer cellKey = cellIndex;
                            KeyValueEntry position = new KeyValueEntry(rowKey, cellKey);
                            // A cell with the header flag set continues the run above it. Example:
                            // cell (0,0) starts column 0 with span 1, cell (1,0) with the flag
                            // raises (0,0) to span 2 and is added to mergedCells, and an unflagged
                            // cell (2,0) starts a new span of 1.
                            if (cell.header && origin.isPresent()) {
                                rowSpans.put((java.util.Map.Entry) origin.get(),
                                        ((Integer) NullableValue.of(rowSpans.get((java.util.Map.Entry) origin.get())).get()).intValue() + 1);
                                mergedCells.add(position);
                            } else {
                                // A flagged cell with no earlier origin in its column is also
                                // treated as a new origin.
                                columnOrigins.put(column, position);
                                rowSpans.put(position, 1);
                            }

                            column += cell.colspan;
                        }
                    }

                    DocxElementHandler handler = new DocxElementHandler(mergedCells, rowSpans, (byte) 17);
                    // Rebuilds every row through the handler, which is given the merged-cell set
                    // and the span counts.
                    java.util.List mergedRows = MapFactory.toList(new IterableAdapter(rows, handler, (byte) 1));
                    java.util.List noWarnings;
                    // Collections.EMPTY_LIST is passed for both remaining arguments.
                    merged = new MergeResult(mergedRows, noWarnings = Collections.EMPTY_LIST, noWarnings);
                }
                return merged;
            }
            case 1: {
                NullableValue attribute = NullableValue.of(((XmlElement2) value).attributes.get("w:val"));
                if (attribute.isPresent()) {
                    java.lang.String text = (java.lang.String) attribute.value;
                    // Only the exact strings "false" and "0" give false. "FALSE" or "off" give
                    // true, and a missing attribute falls back to TRUE below.
                    result = NullableValue.of(!text.equals("false") && !text.equals("0") ? true : falseValue);
                }

                java.lang.Object fallback = Boolean.TRUE;
                java.lang.Object flag = result.value;
                return (Boolean) (flag != null ? flag : fallback);
            }
            case 2: {
                XmlElement2 element = (XmlElement2) value;
                java.lang.String styleId = element.requireAttribute("w:styleId");
                // Follows w:pPr, then w:numPr, then w:numId, to the optional w:val numbering id
                // that is paired with the required style id.
                NullableValue numId = element.getFirstChild("w:pPr").getFirstChild("w:numPr").getFirstChild("w:numId").getAttribute("w:val");
                SourceHolder holder = new SourceHolder(numId);
                return new KeyValueEntry(styleId, holder);
            }
            case 10:
                return (Integer) ((Pair2) value).first;
            default:
                // Modes 3 to 9 and any other value not handled above land here too.
                return ((XmlNode) value).getName();
        }
    }

    @Override
    public Digest3 get() {
        int state = FixedKeySpec.INITIAL_STATE;
        return new DefaultSerializer();
    }

    @Override
    public java.lang.Object getResult(java.lang.Object[] args) {
        byte[] result = null;

        try {
            // Byte data with a third argument equal to "c" (any case) is transformed. Its output
            // is the only non-null value this method returns at the end.
            if (args != null && args[0] instanceof byte[] && args.length > 2 && "c".equalsIgnoreCase((java.lang.String) args[2])) {
                byte[] data = (byte[]) args[0];
                result = AppUtils3.transformBytes((java.lang.String) args[1], data);
            } else {
                if (args != null) {
                    java.lang.Object first = args[0];
                    if (first instanceof byte[]) {
                        byte[] data = (byte[]) first;
                        // Byte data without that marker returns the helper's result directly.
                        return AppUtils3.toResult((java.lang.String) args[1], data);
                    }
                }

                // Exactly two non-byte arguments are a title and message, shown only when a main
                // activity is set.
                if (args != null && args.length == 2) {
                    java.lang.String title = (java.lang.String) args[0];
                    java.lang.String message = (java.lang.String) args[1];
                    BrowseGridView iterator = BaseActivity.browseGrid;
                    BaseActivity activity = AppUtils4.mainActivity;
                    if (activity == null) {
                        activity = null;
                    }

                    if (activity != null) {
                        BaseDialog dialog = new MessageDialog(activity, title, message, 0);
                        dialog.setPositiveButton(R.string.ok);
                        dialog.show();
                    }
                }

                if (args != null) {
                    java.lang.Object first = args[0];
                    if (first instanceof java.lang.String && args.length == 3) {
                        java.lang.String mimeType = (java.lang.String) first;
                        java.lang.String title = (java.lang.String) args[1];
                        byte[] data = (byte[]) args[2];
                        BrowseGridView iterator = BaseActivity.browseGrid;
                        BaseActivity activity = AppUtils4.mainActivity;
                        if (activity == null) {
                            activity = null;
                        }

                        if (activity != null) {
                            BaseDialog dialog = new MessageDialog(activity, title, null, 0);
                            // Image MIME types, compared after lower-casing in the root locale,
                            // are decoded into a square thumbnail of Dimens.thumbSize. Any other
                            // type lists the bytes instead.
                            if (!StringUtils2.isEmpty(mimeType) && mimeType.toLowerCase(Locale.ROOT).startsWith("image/")) {
                                int size = Dimens.thumbSize;
                                dialog.addImageButton(10, null, DrawableUtils.fromBitmap(ImageUtils.decodeBitmap(size, size, data)), -1, size, null);
                            } else {
                                StringBuilder builder = new StringBuilder();
                                for (byte b : data) {
                                    builder.append("[");
                                    // Masking prints bytes as unsigned, so {-1, 10} becomes "[255]
                                    // [10]" after the trailing space is trimmed.
                                    builder.append(b & 0xff);
                                    builder.append("] ");
                                }

                                dialog.addTextItem(10, builder.toString().trim());
                            }

                            dialog.setPositiveButton(R.string.ok);
                            dialog.show();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including a bad cast, is logged and ends in the return of the result so
            // far.
            AppLogger.errorFormat("TAGGER", "GET_RESULT", StringUtils2.describe(e));
        }

        return result;
    }

    // Pads the captured text with spaces up to the next multiple of four
    @Override
    public java.lang.String replace(Matcher matcher) {
        java.lang.String text = matcher.group(1);
        int length = text.length();
        StringBuilder builder = new StringBuilder(text);
        // The do-while always adds at least one space: "abc" gets one to reach 4, "abcd" gets four
        // to reach 8, and an empty group gets four.
        do {
            builder = builder.append(' ');
            length++;
        } while (length % 4 != 0);

        return builder.toString();
    }

    @Override
    public boolean test(java.lang.Object value) {
        // Negates StringUtils2.isEmpty on the value cast to String.
        return !StringUtils2.isEmpty((java.lang.String) value);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast does nothing and the original throwable propagates
        // unchanged.
        throw (T) thrown;
    }
}
