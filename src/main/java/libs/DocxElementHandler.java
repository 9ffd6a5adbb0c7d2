/*
 * Acts as a multi-purpose callback: each instance holds a kind byte plus two untyped objects,
 * payload and context, and every interface method switches on kind to cast those objects and run
 * one of several unrelated jobs. The jobs are bounded temp-file streams, docx-to-HTML conversion
 * steps (images, tables, comments, run properties, style lookups), signature parameter assembly,
 * and background restore and delete tasks. The constructor must receive objects of the types the
 * chosen branch casts to, or the call fails with ClassCastException. Within each method, a kind
 * not named by a case runs that method's default branch.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

// Shared callback implementation; the behaviour of every method is selected by kind.
public final class DocxElementHandler
        implements LongMatcher, LoadFunction, KeyLookup, ContainerSupplier, ResultListener, EncfsMarker {

    /**
     * Selects the branch in every method; nothing checks that a value suits the method being
     * called, so an unmatched kind silently takes the default branch.
     */
    public final byte kind;
    public final Object payload;
    public final Object context;

    /**
     * General constructor for callers that pick the kind themselves; the objects are stored
     * exactly as passed.
     */
    public DocxElementHandler(final Object xkEncoder, final Object objectInputStream, final byte input) {
        this.kind = input;
        this.payload = xkEncoder;
        this.context = objectInputStream;
    }

    /**
     * Fixes kind 14, so apply(Object) resolves style IDs through the given matcher and uses input
     * as the style type named in warnings.
     */
    public DocxElementHandler(LoadContext dh, final String input, final LongMatcher boutput) {
        this.kind = 14;
        this.payload = input;
        this.context = boutput;
    }

    /**
     * Fixes kind 6, so get() splits the table's rows into thead and tbody elements.
     */
    public DocxElementHandler(ContextAction action, TableRows table, Node flags) {
        this.kind = 6;
        this.payload = action;
        this.context = table;
    }

    /**
     * The payload is cast before the switch, so it must be a SaveAsRunnable for any kind. Both
     * branches open the temp file at position and bound it by the temp file's size and the edited
     * file's lastModified; they differ only in the context type cast.
     */
    @Override
    public BoundedStream lookup(long position) {
        final byte kind = this.kind;
        final Object context = this.context;
        final SaveAsRunnable provider = (SaveAsRunnable) this.payload;
        switch (kind) {
            case 1: {
                CodeEditorView target = (CodeEditorView) context;
                InputStream stream = provider.tempFile.openStream(position);
                long start = provider.tempFile.size;
                long size = target.sourceFile.lastModified;
                return new BoundedStream(stream, start, size);
            }
            default: {
                MiEditor editor = (MiEditor) context;
                InputStream stream = provider.tempFile.openStream(position);
                long start = provider.tempFile.size;
                long size = editor.file.lastModified;
                return new BoundedStream(stream, start, size);
            }
        }
    }

    /**
     * Kinds 3, 4, 7, 12, 13 and 14 each have a case, and any other kind reads an image element in
     * the default branch.
     */
    @Override
    public Object apply(final Object input) {
        final byte kind = this.kind;
        final NullableValue empty = NullableValue.EMPTY;
        final Object context = this.context;
        final Object payload = this.payload;
        switch (kind) {
            case 3: {
                // Forwards to another LoadFunction's two-argument apply, supplying the stored
                // context as its second argument.
                LoadFunction element = (LoadFunction) payload;
                LoadContext paragraphContext = (LoadContext) context;
                return element.apply((XmlElement2) input, paragraphContext);
            }
            case 4: {
                DefaultConfig2 conversionContext = (DefaultConfig2) payload;
                Node conversionFlags = (Node) context;
                final Element3 run = (Element3) input;
                // Wraps the config in a kind-14 ContextAction visitor and lets the run element
                // dispatch to it together with the stored flags.
                return run.accept(new ContextAction(conversionContext, (byte) 14), conversionFlags);
            }
            case 7: {
                ContextAction conversationContext = (ContextAction) payload;
                ImageRelation imagePart = (ImageRelation) context;
                String type = (String) input;
                // The ContextAction's target must be a DefaultConfig2, which supplies both the
                // image converter and the warnings set.
                DefaultConfig2 defaultConfig = (DefaultConfig2) conversationContext.target;

                List resultImageNode;
                try {
                    Map imageAttributes = ((RelationMap) defaultConfig.imageConverter)
                            .convert(new ConverterPair(imagePart, type, false, (byte) 9));
                    // The converter's attributes are copied into a new map so that alt can be
                    // added without changing the map the converter returned.
                    HashMap mutableImageAttributes = new HashMap<>(imageAttributes);

                    Object imgAlt = imagePart.altText.value;
                    // Alt is only set when the image has alt text; if set, it replaces any alt
                    // attribute the converter produced.
                    if (imgAlt != null) {
                        mutableImageAttributes.put("alt", (String) imgAlt);
                    }
                    resultImageNode = Collections.singletonList(
                            HtmlBuilder.element("img", mutableImageAttributes, Collections.emptyList()));
                } catch (IOException e) {
                    ((HashSet) defaultConfig.warnings).add(e.getMessage());
                    // A read failure is recorded as a warning and the image is dropped rather than
                    // aborting conversion; warnings is a HashSet, so repeated messages are kept
                    // once.
                    resultImageNode = Collections.emptyList();
                }
                return resultImageNode;
            }
            case 12: {
                final StyleResolver fieldId = (StyleResolver) payload;
                final String styleObjectId = (String) context;
                final MapAndCallbackPair output = (MapAndCallbackPair) input;
                // With a callback, the style ID comes from mapping it through a kind-1 DataMapper
                // and is then resolved by the StyleResolver; an empty result at either step gives
                // EMPTY. Without a callback, the entry stored under styleObjectId is wrapped
                // directly.
                if (output.callback.isPresent()) {
                    final NullableValue pair = output.callback.map(new DataMapper(fieldId, (byte) 1));
                    final NullableValue styleIdAndFieldId = pair.isPresent()
                            ? ((SourceHolder) pair.value).source
                            : empty;
                    if (styleIdAndFieldId.isPresent()) {
                        return fieldId.lookup((String) styleIdAndFieldId.value, styleObjectId);
                    } else {
                        return empty;
                    }
                } else {
                    return NullableValue.of(output.entries.get(styleObjectId));
                }
            }
            case 13: {
                String jcaAlgorithmName = (String) payload;
                AlgorithmParameterSpec algorithmParameterSpec = (AlgorithmParameterSpec) context;
                PrivateKey privateKey = ((KeyHolder) input).privateKey;
                return new SignatureParams(privateKey, jcaAlgorithmName, algorithmParameterSpec);
            }
            case 14: {
                String styleType = (String) payload;
                LongMatcher styleLookup = (LongMatcher) context;
                String relationId = (String) input;

                // A found style comes back with no warnings. A missing one yields a StyleIdTarget
                // with an empty name and one warning, e.g. type "Paragraph" and ID "Heading1" give
                // "Paragraph style with ID Heading1 was referenced but not defined in the
                // document".
                final NullableValue maybeRel = (NullableValue) styleLookup.apply(relationId);

                ParseResult parseResult;
                if (maybeRel.isPresent()) {
                    List warnings = Collections.EMPTY_LIST;
                    parseResult = new ParseResult(maybeRel, warnings);
                } else {
                    StyleIdTarget defaultValue = new StyleIdTarget(relationId, empty);
                    NullableValue defaultStyle = new NullableValue(defaultValue);
                    List warnings = Collections.singletonList(
                            new StringBuilder(styleType).append(" style with ID ").append(relationId)
                                    .append(" was referenced but not defined in the document").toString()
                    );
                    parseResult = new ParseResult(defaultStyle, warnings);
                }

                return parseResult;
            }
            default: {
                LoadContext documentConverter = (LoadContext) payload;
                NullableValue altText = (NullableValue) context;
                XmlElement2 element = (XmlElement2) input;
                NullableValue embedId = NullableValue.of(element.attributes.get("r:embed"));
                NullableValue linkId = NullableValue.of(element.attributes.get("r:link"));
                MergeResult imageResult;
                // r:embed takes precedence over r:link. With neither attribute, the result is
                // MergeResult.EMPTY.
                if (embedId.isPresent()) {
                    // An embedded image's relationship ID is resolved through the converter and
                    // read from an embedded source built on it, while a linked image's target is
                    // read through the converter's fileReader.
                    String path = documentConverter.relationshipTarget((String) embedId.get());
                    imageResult = documentConverter.readImage(path, altText,
                            new EmbeddedImageSource(documentConverter, path, (byte) 0));
                } else if (linkId.isPresent()) {
                    String path = documentConverter.relationships.findTarget((String) linkId.get());
                    imageResult = documentConverter.readImage(path, altText,
                            new ExternalImageSource(documentConverter.fileReader, path));
                } else {
                    imageResult = MergeResult.EMPTY;
                }
                return imageResult;
            }
        }
    }

    /**
     * Kind 9 restores recycled entries; any other kind deletes images from the viewer. Each branch
     * catches every Throwable and then still posts its UI update.
     */
    @Override
    public void onResult(final ByteProgressListener output) {
        final byte kind = this.kind;
        switch (kind) {
            case 9: {
                final BrowseDrawerController localization = (BrowseDrawerController) this.payload;

                final ArrayList<TrashAction> commands = (ArrayList<TrashAction>) this.context;

                // The listener may be null, so every use of it below is guarded.
                ListenerHolder ptl = (ListenerHolder) AppImpl.cacheManager.listener;
                try {
                    for (final TrashAction item : commands) {
                        int action = item.action;
                        final FileEntry7 parent = item.parent;
                        try {
                            // The busy flag is raised only for actions 2 and 4, and the finally
                            // block clears it even when a restore throws or is cancelled.
                            if (action == 2 || action == 4) {
                                RecycleHelper.busy = true;
                            }
                            for (final RecycleHelper.Item cat : (HashSet<RecycleHelper.Item>) item.entries) {
                                // The helper is created lazily before each restore, so a
                                // controller without one still works.
                                if (localization.recycleHelper == null) {
                                    localization.recycleHelper = new RecycleHelper((byte) 1);
                                }
                                localization.recycleHelper.restore(cat);

                                // Cancellation is checked after each restored entry; the
                                // InterruptedException reaches the outer catch, which skips the
                                // remaining actions and shows the failure toast.
                                if (TaskRunner.isCancelled()) {
                                    throw new InterruptedException();
                                }
                            }
                        } finally {
                            RecycleHelper.busy = false;
                        }
                        if (localization.recycleHelper == null) {
                            localization.recycleHelper = new RecycleHelper((byte) 1);
                        }

                        // The parent is invalidated only when the action asks for it, and the
                        // listener then hears of the target first and the parent second.
                        if (item.refreshParent) {
                            parent.invalidate();
                            if (null != ptl) {
                                ptl.onFileSaved(item.target);
                                ptl.onFileSaved(parent);
                            }
                        }
                        if (ptl != null) {
                            // A done notification is sent once per processed action, not once per
                            // batch.
                            ptl.notifyFinished(0, false, false, null, ResourceStrings.get(R.string.done), 0, null);
                        }
                    }
                } catch (final Throwable e) {
                    AppLogger.error("HUB", StringUtils2.describe(e));
                    ToastUtils.show(R.string.failed);
                }
                // Posted whether the loop finished, failed or was cancelled.
                localization.activity.runOnUiThread(new TaskDispatcher(localization, ptl, (byte) 17));
                return;
            }
            default: {
                ImageViewerActivity imageViewerActivity = (ImageViewerActivity) this.payload;
                List delete = (List) this.context;

                // The adapter's items are copied so pages can be removed here and the updated list
                // handed to ViewRefresh on the UI thread.
                ArrayList imagePages = new ArrayList<>(imageViewerActivity.slider.getAdapter().items);

                try {
                    // The recycle mode is decided from the first entry alone; an empty list makes
                    // get(0) throw, which the catch turns into the failure toast.
                    int recycleMode = CryptoMath.isRestricted((FileEntry7) delete.get(0))
                            && AppImpl.storage.isCanTrash() ? 1 : 0;

                    int counter = 1;
                    int total = delete.size();
                    Iterator items = delete.iterator();
                    // Cancellation ends the loop quietly. Each deleted entry is removed from the
                    // list, so afterwards the list holds only the entries that were not deleted.
                    while (items.hasNext() && !TaskRunner.isCancelled()) {
                        FileEntry7 cur = (FileEntry7) items.next();
                        // A refused delete aborts the batch through the catch; entries deleted
                        // before it stay deleted.
                        if (!cur.delete(recycleMode)) {
                            throw new IOException();
                        }
                        items.remove();

                        imagePages.remove(new ImagePage(cur));

                        DeviceInfo.notifyDeleted(cur, false);
                        // The counter starts at 1, so after the first deletion progress reads 1 of
                        // total.
                        TaskRunner.updateProgress(imageViewerActivity, counter++, total);
                    }
                } catch (Throwable e) {
                    AppLogger.log("ImageViewerAct", e);
                    ToastUtils.show(ResourceStrings.get(R.string.failed));
                }

                // Runs even after a failure, so the viewer shows the pages that were actually
                // removed.
                imageViewerActivity.runOnUiThread(new ViewRefresh(imageViewerActivity, imagePages, (byte) 1));

                return;
            }
        }
    }

    /**
     * Kind 6 builds table sections, kind 5 builds comment references, and any other kind wraps a
     * child body in an element.
     */
    @Override
    public Object get() {

        final byte kind = this.kind;
        final Object payload = this.payload;
        final Object context = this.context;
        switch (kind) {
            case 6: {
                final ContextAction convctx = (ContextAction) payload;
                final TableRows tableResolver = (TableRows) context;
                final DefaultConfig2 converter = (DefaultConfig2) convctx.target;

                final List rows = tableResolver.items;
                OptionalInt rowSplit = OptionalInt.empty();
                int rowNum = 0;
                // Finds the first row whose header flag is false, and the rows before it form the
                // header. For example, rows header, header, body, header give 2, so rows 0 to 1 go
                // to thead and rows 2 to 3, including the trailing header row, go to tbody.
                for (Object row : rows) {
                    final NullableValue listResolverOpt = ContextLookup.find(ListResolver.class, (Element3) row);
                    final NullableValue isHeader = !listResolverOpt.isPresent()
                            ? NullableValue.EMPTY
                            : NullableValue.of(Boolean.valueOf(((ListResolver) listResolverOpt.value).hasHeader));
                    // A row with no ListResolver in its context counts as a non-header row.
                    Object headerFlag = Boolean.FALSE;
                    if (isHeader.value != null) {
                        headerFlag = isHeader.value;
                    }
                    if (!(Boolean) headerFlag) {
                        rowSplit = OptionalInt.of(rowNum);
                        break;
                    }
                    rowNum++;
                }

                // If every row is a header, the body is empty; if the first row is not a header,
                // the rows are converted as a flat list with no thead or tbody.
                final int hSize = rowSplit.isPresent() ? rowSplit.getAsInt() : rows.size();
                if (hSize == 0) {
                    return converter.convertAll(rows, new Node(false));
                }
                final List headerElements = converter.convertAll(rows.subList(0, hSize), new Node(true));
                final List bodyElements = converter.convertAll(rows.subList(hSize, rows.size()), new Node(false));
                final Map emptyMap = Collections.emptyMap();
                return Arrays.asList(
                        HtmlBuilder.element("thead", emptyMap, headerElements),
                        HtmlBuilder.element("tbody", emptyMap, bodyElements)
                );
            }
            case 5: {
                final ContextAction convctx = (ContextAction) payload;
                final String commentId = ((CommentRef) context).commentId;
                final DefaultConfig2 converter_ = (DefaultConfig2) convctx.target;

                final HashMap commentsById = (HashMap) converter_.comments;
                final ArrayList comments = (ArrayList) converter_.referencedComments;

                final Object comment = NullableValue.of(commentsById.get(commentId)).value;
                List newOut = null;
                if (comment != null) {
                    final CommentInfo info = (CommentInfo) comment;
                    Object prxXml = info.initials.value;
                    prxXml = null == prxXml ? "" : prxXml;

                    // Labels number the comments in the order they are referenced. With initials
                    // "AB" and two comments already referenced, the label is "[AB3]", and missing
                    // initials give "[3]".
                    final int commentLabelInt = comments.size() + 1;
                    final String commentLabel = new StringBuilder()
                            .append('[')
                            .append((String) prxXml)
                            .append(commentLabelInt)
                            .append(']')
                            .toString();
                    // Added before the link is built, so the next reference gets the next number.
                    comments.add(new NameTarget(commentLabel, info));

                    // The link points at the note's id and carries the reference's id, which lets
                    // the two sides be linked in both directions.
                    String anchor = "#".concat(converter_.noteHtmlId("comment", commentId));
                    String id = converter_.referenceHtmlId("comment", commentId);
                    String hyperLinkText = "a";
                    final HashMap attrs = new HashMap<>();
                    attrs.put("href", anchor);
                    attrs.put("id", id);
                    newOut = Collections.singletonList(HtmlBuilder.element(hyperLinkText, attrs,
                            Collections.singletonList(new EscapedText(commentLabel))));
                } else {
                    // An unknown comment ID records a warning and makes this branch return null
                    // instead of a list.
                    converter_.warnings.add(StringUtils.concat("Referenced comment could not be found, id: ", commentId));
                }

                return newOut;
            }
            default: {
                // The child body is produced by calling the stored ContainerSupplier each time
                // this runs.
                final ElementTag childNode = (ElementTag) payload;
                final List childBody = (List) ((ContainerSupplier) context).get();
                return Collections.singletonList(new HtmlElementNode(childNode, childBody));
            }
        }
    }

    /**
     * Kind 2 reads a document body, kind 15 builds run formatting, and any other kind resolves one
     * table row's cells.
     */
    @Override
    public Object apply(final Object first, final Object second) {
        final byte kind = this.kind;
        final Object context = this.context;
        final Object payload = this.payload;
        switch (kind) {
            case 2: {
                GroupIndex paragraphStyle = (GroupIndex) payload;
                List bookmarkStart = (List) context;
                XmlElement2 element = (XmlElement2) first;
                // The children of w:body are read through the supplied LoadContext, and its
                // messages are passed on unchanged alongside the new DocumentElement.
                ParseResult contextParseResult = ((LoadContext) second)
                        .readAll(element.getFirstChild("w:body").getChildren());

                List objectList = (List) contextParseResult.value;
                Iterable data = contextParseResult.messages;

                DocumentElement documentElement = new DocumentElement(objectList, paragraphStyle, bookmarkStart);
                return new ParseResult(documentElement, data);
            }
            case 15: {
                LoadContext conv = (LoadContext) payload;
                XmlElement2 props = (XmlElement2) context;
                NullableValue maybeRef = (NullableValue) first;
                List output_ = (List) second;

                // Only entries accepted by the kind-22 MultiCallback filter over the converter's
                // elements are considered.
                final Iterator newElems = MapFactory.of(conv.elements)
                        .filter(new MultiCallback(VerticalAlignType.class, (byte) 22)).iterator;

                final NullableValue empty = NullableValue.EMPTY;
                // keep only the last matching element
                NullableValue valAlign;
                if (!newElems.hasNext()) {
                    valAlign = empty;
                } else {
                    Object last;
                    do {
                        last = newElems.next();
                    } while (newElems.hasNext());
                    valAlign = new NullableValue(last);
                }
                final NullableValue alignRef = valAlign.isPresent()
                        ? NullableValue.of(((VerticalAlignType) valAlign.value).value)
                        : empty;

                // When a value is found, the run's content is wrapped in a link node pointing at
                // it, with the other two link fields left empty.
                if (alignRef.isPresent()) {
                    final NullableValue alignLink = new NullableValue((String) alignRef.get());
                    output_ = Collections.singletonList(new HtmlLinkNode(alignLink, empty, empty, output_));
                }

                boolean isBold = LoadContext.hasFlag(props, "w:b");
                boolean isItalic = LoadContext.hasFlag(props, "w:i");
                boolean isUnderscore = LoadContext.hasFlag(props, "w:u");
                boolean isStrikethrough = LoadContext.hasFlag(props, "w:strike");
                boolean isSmallCaps = LoadContext.hasFlag(props, "w:smallCaps");

                Object alignValue = props.getFirstChild("w:vertAlign").getAttribute("w:val").value;
                // A missing w:val becomes "", because switching on a null string would throw
                // NullPointerException.
                String fontPosition = (String) (alignValue == null ? "" : alignValue);
                final int SUPERSCRIPT = 1;
                final int SUBSCRIPT = 2;
                // any other value
                final int BASELINE = 3;
                int verticalPosition = BASELINE;

                // Only the exact strings "superscript" and "subscript" change the position; any
                // other text keeps BASELINE.
                switch (fontPosition) {
                    case "superscript":
                        verticalPosition = SUPERSCRIPT;
                        break;
                    case "subscript":
                        verticalPosition = SUBSCRIPT;
                        break;
                }
                return new TextStyleFormatter(
                        isBold,
                        isItalic,
                        isUnderscore,
                        isStrikethrough,
                        isSmallCaps,
                        verticalPosition,
                        maybeRef,
                        output_
                );
            }
            default: {
                // The payload holds positions covered by merged cells, and the context maps each
                // position to its span.
                HashSet skipped = (HashSet) payload;
                HashMap spans = (HashMap) context;
                Integer rowIndex = (Integer) first;
                ListResolver row = (ListResolver) second;
                ArrayList cells = new ArrayList<>();
                for (int i = 0; i < row.items.size(); i++) {
                    TableCellRenderer cell = (TableCellRenderer) row.items.get(i);
                    Integer columnIndex = i;
                    // The position key pairs the row index with the cell's index in row.items. For
                    // example, the third cell of row 1 is keyed (1, 2), and it is left out when
                    // that key is in the skipped set.
                    KeyValueEntry position = new KeyValueEntry(rowIndex, columnIndex);
                    if (!skipped.contains(position)) {
                        int span = (Integer) NullableValue.of(spans.get(position)).get();
                        cells.add(new ResolvedCell(span, cell.colspan, cell.cells));
                    }
                }
                // The rebuilt row keeps the original row's header flag.
                return new ListResolver(cells, row.hasHeader);
            }
        }
    }
}
