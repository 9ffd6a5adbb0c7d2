/*
 * Bundles unrelated handlers in one class: each constructor fixes mode and fills the four generic
 * fields target, state, secondary and extra, and each method casts those fields to the types its
 * own use needs, so callers must pair each method with the matching constructor. The two-string
 * constructor sets up syntax highlighting, where insertLines fills three parallel span lists from
 * the highlighter, findLineIndex searches them, and adjustHighlight patches them after an edit
 * before calling insertLines on the changed text. The one-string constructor stores PEM markers
 * for readPemObject, which reads through readLine. Other constructors serve SSH key
 * authentication, document search, tag editing and artwork, info dialog labels, chapter style
 * indexing and palette swatch choice.
 */
package libs;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbemex.beta.R;
import com.fenbemex.providers.DocProvider;
import com.fenbemex.widgets.MiImageView;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.TreeMap;

public final class DocumentHandler implements ReportSink, AuthListener, ReplyHandler, SelectionListener
{
    /**
     * Fixed by the constructor: 0 palette, 1 document search, 2 info dialog labels, 3 PEM markers,
     * 4 SSH authentication, 7 syntax highlighting, 11 chapter styles, and any value passed to the
     * generic constructors.
     */
    public final byte mode;
    /**
     * In mode 7, state, secondary and extra are parallel lists holding each span's line offset,
     * start and end; they must keep the same length and stay ordered by position, since
     * findLineIndex searches them by bisection.
     */
    public java.lang.Object target;
    public java.lang.Object state;
    public java.lang.Object secondary;
    public java.lang.Object extra;
    /** Mode 1: the full path of the searched root. */
    public java.lang.String rootPath;
    public static final ColorFilter2 DEFAULT_INSTANCE = new ColorFilter2((byte) 1);

    public DocumentHandler()
    {
        // Mode 11: state starts empty until indexDefinitions replaces it with styles from the
        // chapters in secondary, and extra holds the heading for a report of non-fatal parse
        // errors.
        this.mode = 11;
        this.target = "";
        this.state = new Hashtable();
        new Hashtable();
        this.secondary = new TreeMap();
        this.extra = "List of non fatal errors produced during parsing:\n\n";
    }

    @Override
    public boolean acceptsKey(byte[] key)
    {
        // Every branch returns false, so no key is accepted in any mode.
        switch(this.mode) {
            case 4:
                return false;
            default:
                return false;
        }
    }

    public DocumentHandler(ErrorCodes session, AuthenticationProtocol meta, Predicate3 keyCache, BaseOption[] options)
    {
        // Mode 4: target is the session that runs authentication tasks, and state is the key cache
        // that authPublicKey checks against.
        this.mode = 4;
        this.target = session;
        this.extra = meta;
        this.state = keyCache;
        this.secondary = options;
    }

    public DocumentHandler(java.lang.String language, java.lang.String path)
    {
        this.mode = 7;
        this.state = new IntArrayList();
        this.secondary = new IntArrayList();
        this.extra = new IntArrayList();
        // Each colour falls back to black when the theme lacks it; the highlighter receives them
        // in the order keyword, comment, string, symbol, attribute, attribute value.
        int keywordColor = ThemeUtils.getColor("SYNTAX_KEYWORD", "#000000");
        int commentColor = ThemeUtils.getColor("SYNTAX_COMMENT", "#000000");
        int stringColor = ThemeUtils.getColor("SYNTAX_STRING", "#000000");
        int symbolColor = ThemeUtils.getColor("SYNTAX_SYMBOL", "#000000");
        int attrColor = ThemeUtils.getColor("SYNTAX_ATTR", "#000000");
        int attrValueColor = ThemeUtils.getColor("SYNTAX_ATTR_VALUE", "#000000");
        this.target = new SyntaxHighlighter(language, path, new int[]{keywordColor, commentColor, stringColor, symbolColor, attrColor, attrValueColor});
    }

    @Override
    public void onOpen(ScannerDialog dialog)
    {
        dialog.setMessage("");
    }

    @Override
    public boolean authPublicKey(java.lang.String owner, byte[] public_key)
    {
        // Mode 4 queues the check against the cache in state with flag 0, and any other mode
        // against secondary with flag 1; true is returned at once, without waiting for the queued
        // task.
        switch(this.mode) {
            case 4:
                ((ErrorCodes)this.target).submit(TaskPriority.DEFAULT, new AuthTask(this, (Predicate3)this.state, owner, public_key, (byte)0));
                break;
            default:
                 ((ErrorCodes)this.target).submit(TaskPriority.DEFAULT, new AuthTask(this, (Predicate3)this.secondary, owner, public_key, (byte)1));
                 break;
        }

        return true;
    }

    @Override
    public void logInfo(java.lang.String serverName, java.lang.String user, java.lang.String info)
    {
        // A final message gets no ellipsis, and the dialog in extra is marked as sized.
        this.updateLabels(serverName, user, info, false);
        ((InfoDialog) this.extra).sizeComputed = true;
    }

    @Override
    public void logWarning(java.lang.String server, java.lang.String user, java.lang.String warning)
    {
        // Warnings keep the trailing ellipsis by passing inProgress as true.
        this.updateLabels(server, user, warning, true);
    }

    public void indexDefinitions()
    {
        // Maps each style id to the first style met in chapter key order; chapters without a style
        // are skipped, and the new map replaces state.
        Hashtable byName = new Hashtable();
        for (Chapter element : (Collection<Chapter>) ((TreeMap) this.secondary).values()) {
            Style definition = element.style;
            if (definition != null) {
                java.lang.String name = definition.id;
                if (!byName.containsKey(name)) {
                    byName.put(name, element.style);
                }
            }
        }
        this.state = byName;
    }

    @Override
    public void setAllowedMethods(LinkedHashSet methods) {}

    @Override
    public java.lang.String getMethod()
    {
        // Mode 4 asks for password authentication, and every other mode for public key.
        switch(this.mode) {
            case 4:
                return "password";
            default:
                return "publickey";
        }
    }

    @Override
    public void openDocument(FileEntry7 entry)
    {
        // Mode 1: while the search cursor is open, a change is announced for the URI in extra;
        // once it is closed, throwInterrupted ends the walk.
        if(!((FlaggedRef)this.target).config.isClosed()) {
            android.net.Uri uri = (android.net.Uri) this.extra;
            DocProvider.notifyUri(AppUtils4.context, uri);
        } else {
            LongReducer.throwInterrupted();
        }
    }

    @Override
    public void onRename(ScannerDialog dialog, java.lang.String name)
    {
        dialog.setMessage(name);
    }

    /**
     * Re-highlights the text around an edit. Spans that lie after the edited
     * range are shifted by {@code lineChange}, spans touching it are dropped and
     * rebuilt from the text between the last untouched span and {@code endLine}.
     *
     * @param startOffset   Start of the edited range.
     * @param endOffset     End of the edited range.
     * @param endLine       Upper bound of the text that is read again.
     * @param lineChange    Amount by which the following spans are shifted.
     * @param text          Holder of the edited text.
     */
    public void adjustHighlight(int startOffset, int endOffset, int endLine, int lineChange, TaggedHolder text)
    {
        // For a known language the range shrinks or grows to the inside of the enclosing tag,
        // scanning back to '<' and forward to '>' without including them. With text a<b c>d and
        // both offsets 3, the scans stop at 1 and 5, giving the range 2 to 4.
        if(((SyntaxHighlighter)this.target).knownLanguage) {
            TextBuffer buffer = (EditableText)text.state;
            int tagStart = startOffset;
            for(; startOffset >= 0 && startOffset < endLine && '<' != buffer.charAt(startOffset); --startOffset) {
                tagStart = startOffset;
            }

            int tagEnd = endOffset;
            while(endOffset < endLine && '>' != buffer.charAt(endOffset)) {
                tagEnd = endOffset++;
            }

            android.graphics.Point range = new android.graphics.Point(tagStart, tagEnd);
            startOffset = range.x;
            endOffset = range.y;
        } else if(((IntArrayList)this.state).size > 0) {
            int startIndex = this.findLineIndex(startOffset);
            int endIndex;
            if(startOffset == endOffset) {
                endIndex = startIndex;
            } else {
                endIndex = this.findLineIndex(endOffset);
            }

            IntArrayList starts = (IntArrayList)this.secondary;
            if(startIndex < starts.size) {
                int[] values = starts.values;
                int spanStart = values[startIndex];
                if(spanStart < startOffset) {
                    startOffset = spanStart;
                } else if(startIndex > 0) {
                    startOffset = values[startIndex - 1];
                } else {
                    startOffset = 0;
                }
            }

            IntArrayList ends = (IntArrayList)this.extra;
            int endCount = ends.size;
            if(endIndex < endCount) {
                int[] values = ends.values;
                int spanEnd = values[endIndex];
                if(spanEnd > endOffset) {
                    endOffset = spanEnd;
                } else if(endIndex < endCount - 1) {
                    endOffset = values[endIndex + 1];
                } else {
                    endOffset = endLine;
                }
            }
        }

        int index = ((IntArrayList)this.state).size - 1;
        int firstRemoved = -1;
        int rangeStart = 0;
        int removedCount = 0;

        // Walks spans from last to first: those ending before the range raise rangeStart to the
        // latest such end, those starting after it shift by lineChange and pull endLine down to
        // the nearest shifted start, and the rest overlap and are counted, so firstRemoved ends at
        // the lowest overlapping index. Example: spans 0-5, 10-15, 20-25, an edit at 11 to 12 and
        // lineChange 3 widen the range to 10-15, move 20-25 to 23-28 with endLine 23, drop 10-15,
        // and leave rangeStart at 5.
        for(; index >= 0; --index) {
            IntArrayList ends = (IntArrayList)this.extra;
            int[] endValues = ends.values;
            int spanEnd = endValues[index];
            if(spanEnd < startOffset) {
                rangeStart = Math.max(rangeStart, spanEnd);
            } else {
                IntArrayList starts = (IntArrayList)this.secondary;
                int[] startValues = starts.values;
                if(startValues[index] > endOffset) {
                    if(index >= ends.size) {
                        ends.outOfBounds(index);
                        throw null;
                    }
                    endValues[index] = spanEnd + lineChange;
                    if(index >= starts.size) {
                        starts.outOfBounds(index);
                        throw null;
                    }
                    endLine = Math.min(endLine, startValues[index] += lineChange);
                } else {
                    ++removedCount;
                    firstRemoved = index;
                }
            }
        }

        // Only the text between the last untouched span before the edit and the first shifted span
        // after it is highlighted again.
        java.lang.String changed = ((EditableText)text.state).getText(rangeStart, endLine);
        IntArrayList offsets = (IntArrayList)this.state;
        // Taken before the removal, so insertLines merges into the lists instead of rewriting them
        // from index 0 even when every span was dropped.
        boolean hadSpans = offsets.size > 0;
        if(firstRemoved >= 0 && removedCount > 0) {
            // The overlapping spans go as one block from the lowest overlapping index, and from
            // all three lists so they stay parallel.
            offsets.removeRange(firstRemoved, removedCount);
            ((IntArrayList)this.secondary).removeRange(firstRemoved, removedCount);
            ((IntArrayList)this.extra).removeRange(firstRemoved, removedCount);
        }

        this.insertLines(changed, rangeStart, hadSpans, null);
    }

    @Override
    public void onError(Throwable error)
    {
        // The thread recorded by the mode 2 constructor names where the logged error came from.
        if(!ThreadUtils.isIgnorable(error)) {
            AppLogger.errorFormat("InfoDialog", ((Thread)this.target).getName(), StringUtils2.describeError(error));
        }

    }

    @Override
    public void onAction(ScannerDialog dialog, ListEntry entry)
    {
        // Tag values from data index 0 of the chosen entry fill the edit fields matched by
        // resource id; the comment field is left as it is and the lyrics field is cleared.
        CacheKey tags = (CacheKey)entry.getDataAt(0);
        ArtHelper helper = (ArtHelper)this.extra;
        Activity activity = (Activity)this.target;
        BaseDialog editDialog = (MessageDialog)this.state;
        MiImageView imageView = (MiImageView)this.secondary;
        Iterator fields = editDialog.getEditTexts().iterator();

        while(fields.hasNext()) {
            EditText field = (EditText)fields.next();
            int id = field.getId();
            if(id == R.string.meta_title) {
                field.setText(tags.keyOne);
                continue;
            }
            if(id == R.string.meta_track) {
                field.setText(tags.keyTen);
                continue;
            }
            if(id == R.string.meta_disc) {
                field.setText(tags.keySeven);
                continue;
            }
            if(id == R.string.meta_artist) {
                field.setText(tags.keyTwo);
                continue;
            }
            if(id == R.string.meta_comment) {
                continue;
            }
            if(id == R.string.meta_lyrics) {
                field.setText((CharSequence)null);
                continue;
            }
            if(id == R.string.meta_album_artist) {
                field.setText(tags.keyFour);
                continue;
            }
            if(id == R.string.meta_album) {
                field.setText(tags.keyThree);
                continue;
            }
            if(id == R.string.meta_year) {
                field.setText(tags.keyFive);
                continue;
            }
            if(id == R.string.meta_genre) {
                field.setText(tags.keySix);
            }
        }

        // Artwork is exported on its own interruptible thread only when the dialog has an image
        // view.
        if (imageView != null) {
            imageView.setChartEnabled(true);
            (new InterruptibleThread(new ArtExportTask(helper, tags, activity, imageView))).start();
        }
    }

    public SshPublicKey lookupAuthorizedKey(java.lang.String algorithm, byte[] keyBytes, Predicate3 session)
    {
        try {
            if (false) {
                throw (IOException) null;
            }
            if (false) {
                throw (UnreadableKeyException) null;
            }
            // A key whose fingerprint is already in the session attributes is accepted without
            // asking the providers; otherwise the providers in extra are asked in order, and the
            // first match is cached under the fingerprint so a repeat lookup takes the quick path.
            SshPublicKey key = KeyParser.parse(algorithm, keyBytes);
            java.lang.String fingerprint = key.getFingerprint();
            if (((EventDispatcher2) session).attributes.get(fingerprint) != null) {
                return key;
            }
            PublicKeyProvider[] sources = (PublicKeyProvider[]) this.extra;
            if (sources != null) {
                for (PublicKeyProvider source : sources) {
                    if (source.matches(key, session)) {
                        java.lang.String acceptedFingerprint = key.getFingerprint();
                        ((EventDispatcher2) session).attributes.put(acceptedFingerprint, key);
                        return key;
                    }
                }
            }
        } catch (IOException e) {
            // A read failure also ends the session with code 11 and the exception message.
            if (LimbOps.isLoggable(5)) {
                LimbOps.log(2, "Failed to lookup authorized key", e);
            }
            ((ErrorCodes) this.target).disconnect(11, e.getMessage());
            return null;
        } catch (UnreadableKeyException e) {
            // An unreadable key is only logged, and the session stays open while the lookup
            // returns null.
            if (LimbOps.isLoggable(5)) {
                LimbOps.log(5, "Client provided unreadable key for authentication", e);
            }
        }
        // Reached when neither the cache nor any provider accepts the key.
        return null;
    }

    /**
     * Builds the PEM boundary markers for the given object type.
     */
    public DocumentHandler(java.lang.String type)
    {
        // target and state are the two accepted BEGIN forms and secondary and extra the END forms,
        // all matched by prefix; for type CERTIFICATE, lines starting with -----BEGIN
        // CERTIFICATE----- or -----BEGIN X509 CERTIFICATE----- both open a block.
        this.mode = 3;
        this.target = StringUtils.concat("-----BEGIN ", type,"-----");
        this.state = StringUtils.concat("-----BEGIN X509 ", type,"-----");
        this.secondary = StringUtils.concat("-----END ", type,"-----");
        this.extra = StringUtils.concat("-----END X509 ", type,"-----");
    }

    public Param readPemObject(PushbackInputStream stream) throws IOException {
        StringBuffer data;
        java.lang.String line;
        // Discards every line up to and including the first BEGIN marker of either form.
        for(data = new StringBuffer(); (line = readLine(stream)) != null && !line.startsWith((java.lang.String) this.target) && !line.startsWith((java.lang.String) this.state); line = null) {
            ;
        }

        // Collects body lines until an END marker or the end of the stream; readLine has stripped
        // the line breaks, so the body becomes one joined string.
        while((line = readLine(stream)) != null && !line.startsWith((java.lang.String) this.secondary) && !line.startsWith((java.lang.String) this.extra)) {
            data.append(line);
        }

        // No BEGIN marker or an empty body gives null, and a body that fails to decode or parse as
        // DER is reported as malformed PEM data.
        if(data.length() != 0) {
            try {
                return Param.fromDer(ThreadUtils.decode(0, data.toString()));
            } catch (Exception e) {
                ErrorThrower.throwIoMessage("malformed PEM data encountered");
            }

        }
        return null;
    }

    // Skips blank lines; returns null once the end of the stream is reached.
    public static java.lang.String readLine(PushbackInputStream stream) throws IOException {
        StringBuffer line = new StringBuffer();

        int read;
        while(true) {
            read = stream.read();
            // CR and LF both end a line, and a terminator met before any text is skipped, so CRLF
            // pairs and blank lines never produce empty strings.
            if(read != 13 && read != 10 && read >= 0) {
                line.append((char)read);
                continue;
            }
            if(read < 0 || line.length() != 0) {
                break;
            }
        }

        if(read < 0) {
            return null;
        }
        return line.toString();
    }

    /**
     * Example: server host, empty info and inProgress true give host…, while info disk full gives
     * host, a new line, disk full, then the ellipsis.
     */
    public void updateLabels(java.lang.String server, java.lang.String user, java.lang.String info, boolean inProgress)
    {
        ((TextView) this.state)
                .setText(new StringBuilder(server).append(info.length() > 0 ? "\n".concat(info) : "").append(inProgress ? "\u2026" : "")
                .toString());
        ((TextView) this.secondary).setText(user);
    }

    public void insertLines(java.lang.String code, int lineIndex, boolean append, InterruptibleThread interruptObj)
    {
        try {
            // The lock on this is held for the whole update, so concurrent insertLines calls
            // cannot interleave writes to the three lists.
            synchronized(this) {
                // Highlighting starts at lineIndex clamped to 0, and an empty token list leaves
                // the lists untouched.
                ArrayList tokens = ((SyntaxHighlighter)this.target).highlight(code, Math.max(0, lineIndex), interruptObj);
                int count = tokens.size();
                if(count != 0) {
                    ((IntArrayList)this.state).ensureCapacity(count);
                    ((IntArrayList)this.secondary).ensureCapacity(count);
                    ((IntArrayList)this.extra).ensureCapacity(count);
                    // The check comes before slots are opened, so an interrupt leaves the lists
                    // as they were.
                    if(interruptObj != null && ThreadUtils.isInterrupted(interruptObj)) {
                        throw new InterruptedException();
                    }
                    // When merging, count empty slots open at the index where the first token's
                    // start falls, as found by findLineIndex; otherwise writing starts over at
                    // index 0.
                    if(append) {
                        lineIndex = this.findLineIndex(((HighlightToken)tokens.get(0)).startChar);
                        ((IntArrayList) this.state).insertRange(lineIndex, count);
                        ((IntArrayList) this.secondary).insertRange(lineIndex, count);
                        ((IntArrayList) this.extra).insertRange(lineIndex, count);
                    } else {
                        lineIndex = 0;
                    }

                    Iterator tokenIterator = tokens.iterator();

                    while(tokenIterator.hasNext()) {
                        HighlightToken token = (HighlightToken)tokenIterator.next();
                        IntArrayList offsets = (IntArrayList)this.state;
                        int offsetCount = offsets.size;
                        // Inside the current size a slot is overwritten; past it the value is
                        // appended by raising size, which depends on the capacity reserved above.
                        if(lineIndex < offsetCount) {
                            if(lineIndex >= offsetCount) {
                                offsets.outOfBounds(lineIndex);
                                throw null;
                            }
                            offsets.values[lineIndex] = token.lineOffset;
                            IntArrayList starts = (IntArrayList)this.secondary;
                            if(lineIndex >= starts.size) {
                                starts.outOfBounds(lineIndex);
                                throw null;
                            }
                            starts.values[lineIndex] = token.startChar;
                            IntArrayList ends = (IntArrayList)this.extra;
                            if(lineIndex >= ends.size) {
                                ends.outOfBounds(lineIndex);
                                throw null;
                            }
                            ends.values[lineIndex] = token.endChar;
                        } else {
                            offsets.values[lineIndex] = token.lineOffset;
                            offsets.size = offsetCount + 1;
                            IntArrayList starts = (IntArrayList)this.secondary;
                            starts.values[lineIndex] = token.startChar;
                            starts.size++;
                            IntArrayList ends = (IntArrayList)this.extra;
                            ends.values[lineIndex] = token.endChar;
                            ends.size++;
                        }

                        ++lineIndex;
                    }

                    return;
                }
            }
        } catch (Throwable error) {
            // Any failure, including the InterruptedException above, is rethrown unchanged without
            // wrapping.
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Maps an offset to a span index: 0 when there are no spans or the offset is at or before the
     * first start, size when it is past the last start, and otherwise the result of a bisection
     * over span ends. With spans 0-5, 10-15, 20-25, offset 7 or 11 gives 1, offset 15 equals an
     * end and gives 2, and offset 22 gives 3.
     */
    public int findLineIndex(int line)
    {
        if(((IntArrayList)this.state).size == 0) {
            return 0;
        } else if(line > ((IntArrayList)this.secondary).values[0]) {
            int high = ((IntArrayList)this.state).size - 1;
            int spanEnd;
            if(line > ((IntArrayList)this.secondary).values[high]) {
                return ((IntArrayList)this.state).size;
            } else {
                int low = 0;

                while(high - low > 1) {
                    int mid = (high + low) / 2;
                    if((spanEnd = ((IntArrayList)this.extra).values[mid]) > line) {
                        high = mid;
                    } else {
                        if(spanEnd == line) {
                            return mid + 1;
                        }

                        low = mid;
                    }
                }

                return high;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void openMatchingDocument(FileEntry7 entry)
    {
        ListCursor cursor;
        // Mode 1: an entry matches when its lower-cased path contains the query held in state.
        if(!(cursor = ((FlaggedRef)this.target).config).isClosed()) {
            if(entry.getPath().toLowerCase().contains((java.lang.String)this.state)) {
                // The id is the root's plus the path below the root, as in a listing.
                java.lang.String below = entry.path.substring(rootPath.length());
                // With root path /sdcard and root id primary:, the entry /sdcard/Music/a.mp3 gets
                // the id primary:Music/a.mp3.
                DocProvider.addDocumentRow((java.lang.String)this.secondary + (below.startsWith("/") ? below.substring(1) : below), cursor, entry);
            }
        } else {
            LongReducer.throwInterrupted();
        }
    }

    @Override
    public void showImageDialog(FileEntry7 entry)
    {
        try {
            // The dialog in secondary is dismissed whether or not an image view is found, and any
            // failure shows a failure toast instead of propagating.
            MiImageView imageView = (MiImageView)BaseDialog.findSiblingView((android.view.View)this.target, R.string.media_image);
            if(imageView != null) {
                imageView.setChartEnabled(true);
                ArtExportTask task = new ArtExportTask(this, (Activity)this.state, imageView, entry);
                (new InterruptibleThread(task)).start();
            }

            ((BaseDialog)this.secondary).dismiss();
        } catch (Throwable e) {
            ToastUtils.showError(R.string.failed);
        }

    }

    public DocumentHandler(InfoDialog dialog, TextView titleView, TextView userView) {
        // Records the constructing thread so onError can name it in the log.
        this.mode = 2;
        this.extra = dialog;
        this.state = titleView;
        this.secondary = userView;
        this.target = Thread.currentThread();
    }

    public DocumentHandler(ArtHelper helper, java.lang.Object first, java.lang.Object second, java.lang.Object third, byte mode) {
        this.mode = mode;
        this.extra = helper;
        this.target = first;
        this.state = second;
        this.secondary = third;
    }

    public DocumentHandler(DocSource source, FlaggedRef ref, java.lang.String query, java.lang.String rootId, android.net.Uri uri) {
        this.mode = 1;
        this.target = ref;
        this.state = query;
        this.secondary = rootId;
        this.extra = uri;
        // The root's full path is resolved once here so openMatchingDocument can cut it from each
        // entry path; rootId must name a root the provider knows.
        this.rootPath = source.docProvider.rootsById.get(rootId).getFullPath();
    }

    public DocumentHandler(ArrayList swatches, ArrayList otherSwatches) {
        // Mode 0: extra becomes the swatch with the largest population, the earliest on ties
        // because the comparison is strict, or null for an empty list.
        this.mode = 0;
        int index = 0;
        this.target = swatches;
        this.secondary = new SparseBooleanArray();
        this.state = new KeyedMap();
        int count = swatches.size();
        int bestScore = Integer.MIN_VALUE;
        PaletteSwatch best = null;

        for(; index < count; index++) {
            PaletteSwatch swatch = (PaletteSwatch)swatches.get(index);
            int score = swatch.population;
            if(score > bestScore) {
                best = swatch;
                bestScore = score;
            }
        }

        this.extra = best;
    }


    public DocumentHandler(java.lang.Object first, java.lang.Object second, java.lang.Object third, Cloneable fourth, byte mode) {
        this.mode = mode;
        this.target = first;
        this.state = second;
        this.secondary = third;
        this.extra = fourth;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable passes through unchanged; the
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }

}
