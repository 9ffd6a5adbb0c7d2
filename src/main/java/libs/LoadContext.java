package libs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the body XML of a DOCX part (document, notes, comments) into document elements:
 * paragraphs, runs, text, tabs, breaks, tables, hyperlinks, images, bookmarks and note and comment
 * references. Each load or readAll starts a fresh reading state (elements: the open complex
 * fields; the paragraph contents held back by a deleted paragraph mark), so one LoadContext serves
 * a whole part. Unknown elements are skipped with a warning; elements that only carry properties
 * or bookkeeping are skipped silently.
 */
public final class LoadContext {
    private static final Pattern HYPERLINK_FIELD = Pattern.compile("\\s*HYPERLINK\\s+(\\\\l\\s+)?\"([^\"]*)\".*");
    private static final String[] IGNORED = {"office-word:wrap", "v:shadow", "v:shapetype", "w:annotationRef",
            "w:bookmarkEnd", "w:sectPr", "w:proofErr", "w:lastRenderedPageBreak", "w:commentRangeStart",
            "w:commentRangeEnd", "w:del", "w:footnoteRef", "w:endnoteRef", "w:pPr", "w:rPr", "w:tblPr", "w:tblGrid",
            "w:trPr", "w:tcPr", "w:permStart", "w:permEnd", "w:moveFromRangeStart", "w:moveFromRangeEnd",
            "w:moveToRangeStart", "w:moveToRangeEnd", "w:moveFrom"};

    public final DocxStyles styles;
    public final StyleResolver numbering;
    public final LoadTask relationships;
    public final Decoder contentTypes;
    public final ByteMapReader zip;
    public final ConverterConfig fileReader;

    /** The complex fields open at this point of the reading (VerticalAlignType for a hyperlink). */
    public final ArrayList elements = new ArrayList();
    private final ArrayList warnings = new ArrayList();
    private final ArrayList deletedParagraphContents = new ArrayList();
    private final StringBuilder instrText = new StringBuilder();
    private boolean fieldHasInstruction;

    public LoadContext(DocxStyles styles, StyleResolver numbering, LoadTask relationships, Decoder contentTypes,
                       ByteMapReader zip, ConverterConfig fileReader) {
        this.styles = styles;
        this.numbering = numbering;
        this.relationships = relationships;
        this.contentTypes = contentTypes;
        this.zip = zip;
        this.fileReader = fileReader;
    }

    /** The elements of nodes; second holds nothing, third the warnings. */
    public MergeResult load(List nodes) {
        LoadContext reader = fresh();
        List result = reader.readNodes(nodes);
        return new MergeResult(result, Collections.EMPTY_LIST, reader.warnings);
    }

    public ParseResult readAll(List nodes) {
        MergeResult result = load(nodes);
        return new ParseResult(result.first, result.third);
    }

    private LoadContext fresh() {
        return new LoadContext(styles, numbering, relationships, contentTypes, zip, fileReader);
    }

    /** The zip path of a relationship's target; relative targets are under "word/". */
    public String relationshipTarget(String id) {
        String target = relationships.findTarget(id);
        if (target == null) {
            return null;
        }
        return target.startsWith("/") ? target.substring(1) : "word/" + target;
    }

    /** An image element of the part at path; a type that browsers don't show gives a warning. */
    public MergeResult readImage(String path, NullableValue altText, StreamSource source) {
        NullableValue contentType = contentTypes.findContentType(path);
        ImageRelation image = new ImageRelation(altText, contentType, source);
        String type = (String) contentType.value;
        List warnings = Collections.EMPTY_LIST;
        if (type == null || !(type.equals("image/png") || type.equals("image/gif") || type.equals("image/jpeg")
                || type.equals("image/svg+xml") || type.equals("image/tiff"))) {
            warnings = Collections.singletonList("Image of type " + type + " is unlikely to display in web browsers");
        }
        return new MergeResult(Collections.singletonList(image), Collections.EMPTY_LIST, warnings);
    }

    /** True when props has the child and its w:val is not "false" or "0". */
    public static boolean hasFlag(XmlElement2 props, String name) {
        Loader child = props.getFirstChild(name);
        return child instanceof XmlElement2 && (Boolean) new DocxValueConverter((byte) 1).apply(child);
    }

    private List readNodes(List nodes) {
        ArrayList result = new ArrayList();
        for (Object node : nodes) {
            if (node instanceof XmlElement2) {
                result.addAll(readElement((XmlElement2) node));
            }
        }
        return result;
    }

    private void addWarnings(Iterable more) {
        for (Object warning : more) {
            warnings.add(warning);
        }
    }

    private List readElement(XmlElement2 element) {
        String name = element.name;
        switch (name) {
            case "w:t":
                return Collections.singletonList(new StringListProvider(element.getName()));
            case "w:r":
                return Collections.singletonList(readRun(element));
            case "w:p":
                return readParagraph(element);
            case "w:fldChar":
                readFieldChar(element);
                return Collections.EMPTY_LIST;
            case "w:instrText":
                instrText.append(element.getName());
                return Collections.EMPTY_LIST;
            case "w:tab":
                return Collections.singletonList(new StringListProvider("\t"));
            case "w:noBreakHyphen":
                return Collections.singletonList(new StringListProvider("\u2011"));
            case "w:softHyphen":
                return Collections.singletonList(new StringListProvider("\u00ad"));
            case "w:sym":
                return readSymbol(element);
            case "w:br":
                return Collections.singletonList(readBreak(element));
            case "w:tbl":
                return Collections.singletonList(readTable(element));
            case "w:tr":
                return Collections.singletonList(new ListResolver(readNodes(element.children),
                        element.getFirstChild("w:trPr").hasTableHeader()));
            case "w:tc":
                return Collections.singletonList(readCell(element));
            case "w:hyperlink":
                return Collections.singletonList(readHyperlink(element));
            case "w:bookmarkStart": {
                String bookmark = (String) element.getAttribute("w:name").value;
                return bookmark == null || bookmark.equals("_GoBack") ? Collections.EMPTY_LIST
                        : Collections.singletonList(new Bookmark(bookmark));
            }
            case "w:footnoteReference":
                return Collections.singletonList(new NoteReference(FileType.FOOTNOTE, element.requireAttribute("w:id")));
            case "w:endnoteReference":
                return Collections.singletonList(new NoteReference(FileType.ENDNOTE, element.requireAttribute("w:id")));
            case "w:commentReference":
                return Collections.singletonList(new CommentRef(element.requireAttribute("w:id")));
            case "wp:inline":
            case "wp:anchor":
                return readDrawing(element);
            case "v:imagedata":
                return readImageData(element);
            case "w:ins":
            case "w:object":
            case "w:smartTag":
            case "w:drawing":
            case "v:group":
            case "v:rect":
            case "v:roundrect":
            case "v:shape":
            case "v:textbox":
            case "w:txbxContent":
            case "w:pict":
            case "w:customXml":
            case "w:fldSimple":
            case "w:sdtContent":
            case "w:moveTo":
                return readNodes(element.children);
            case "w:sdt":
                return readNodes(element.getFirstChild("w:sdtContent").getChildren());
            default:
                for (String ignored : IGNORED) {
                    if (ignored.equals(name)) {
                        return Collections.EMPTY_LIST;
                    }
                }
                warnings.add("An unrecognised element was ignored: " + name);
                return Collections.EMPTY_LIST;
        }
    }

    private Object readRun(XmlElement2 element) {
        Loader found = element.getFirstChild("w:rPr");
        XmlElement2 properties = found instanceof XmlElement2 ? (XmlElement2) found
                : new XmlElement2("w:rPr", new HashMap(), Collections.EMPTY_LIST);
        NullableValue style = readStyle(properties, "w:rStyle", "Run", styles.characterStyles);
        List children = readNodes(element.children);
        return new DocxElementHandler(this, properties, (byte) 15).apply(style, children);
    }

    private List readParagraph(XmlElement2 element) {
        Loader properties = element.getFirstChild("w:pPr");
        NullableValue style = properties instanceof XmlElement2
                ? readStyle((XmlElement2) properties, "w:pStyle", "Paragraph", styles.paragraphStyles) : NullableValue.EMPTY;
        List children = readNodes(element.children);
        if (properties.getFirstChild("w:rPr").getFirstChild("w:del") instanceof XmlElement2) {
            // A deleted paragraph mark joins this paragraph's content to the next paragraph.
            deletedParagraphContents.addAll(children);
            return Collections.EMPTY_LIST;
        }
        if (!deletedParagraphContents.isEmpty()) {
            ArrayList joined = new ArrayList(deletedParagraphContents);
            joined.addAll(children);
            children = joined;
            deletedParagraphContents.clear();
        }
        return Collections.singletonList(new ParagraphNode(style, readNumbering(style, properties), children));
    }

    private NullableValue readNumbering(NullableValue style, Loader properties) {
        Loader numPr = properties.getFirstChild("w:numPr");
        NullableValue numId = numPr.getFirstChild("w:numId").getAttribute("w:val");
        NullableValue level = numPr.getFirstChild("w:ilvl").getAttribute("w:val");
        if (numId.isPresent()) {
            return numbering.lookup((String) numId.get(), level.isPresent() ? (String) level.get() : "0");
        }
        if (style.isPresent()) {
            Object numberingStyle = styles.findNumberingStyleById(((StyleIdTarget) style.get()).styleId);
            if (numberingStyle instanceof SourceHolder && ((SourceHolder) numberingStyle).source.isPresent()) {
                return numbering.lookup((String) ((SourceHolder) numberingStyle).source.get(), level.isPresent() ? (String) level.get() : "0");
            }
        }
        return NullableValue.EMPTY;
    }

    /** The style named by the property's w:val, looked up in found; an unknown id gives a warning. */
    private NullableValue readStyle(XmlElement2 properties, String property, String type, final java.util.Map found) {
        NullableValue styleId = properties.getFirstChild(property).getAttribute("w:val");
        if (!styleId.isPresent()) {
            return NullableValue.EMPTY;
        }
        ParseResult result = (ParseResult) new DocxElementHandler(this, type,
                id -> NullableValue.of(found.get(id))).apply(styleId.get());
        addWarnings(result.messages);
        return (NullableValue) result.value;
    }

    private List readSymbol(XmlElement2 element) {
        NullableValue font = element.getAttribute("w:font");
        NullableValue code = element.getAttribute("w:char");
        if (font.isPresent() && code.isPresent()) {
            try {
                int value = Integer.parseInt((String) code.get(), 16);
                // Symbol fonts map their characters to the private use area from 0xF000.
                if (value >= 0xF000 && value <= 0xF0FF) {
                    value -= 0xF000;
                }
                return Collections.singletonList(new StringListProvider(new String(Character.toChars(value))));
            } catch (RuntimeException ignored) {
            }
        }
        warnings.add("A w:sym element with an unsupported character was ignored: char " + code.value + " in font " + font.value);
        return Collections.EMPTY_LIST;
    }

    private Object readBreak(XmlElement2 element) {
        Object type = element.getAttribute("w:type").value;
        if ("page".equals(type)) {
            return StyleFilter.PAGE_BREAK;
        }
        if ("column".equals(type)) {
            return StyleFilter.COLUMN_BREAK;
        }
        if (type != null && !"textWrapping".equals(type)) {
            warnings.add("Unsupported break type: " + type);
        }
        return StyleFilter.LINE_BREAK;
    }

    private void readFieldChar(XmlElement2 element) {
        Object type = element.getAttribute("w:fldCharType").value;
        if ("begin".equals(type)) {
            elements.add(Boolean.FALSE);
            instrText.setLength(0);
            fieldHasInstruction = false;
        } else if ("separate".equals(type)) {
            Matcher matcher = HYPERLINK_FIELD.matcher(instrText.toString());
            if (!elements.isEmpty() && !fieldHasInstruction) {
                // With \l the target is a bookmark of this document: "#" and its name, the bookmark's id.
                elements.set(elements.size() - 1, matcher.matches() ? new VerticalAlignType((matcher.group(1) != null ? "#" : "") + matcher.group(2)) : Boolean.FALSE);
                fieldHasInstruction = true;
            }
        } else if ("end".equals(type) && !elements.isEmpty()) {
            elements.remove(elements.size() - 1);
        }
    }

    private Object readTable(XmlElement2 element) {
        Loader properties = element.getFirstChild("w:tblPr");
        NullableValue style = properties instanceof XmlElement2
                ? readStyle((XmlElement2) properties, "w:tblStyle", "Table", styles.tableStyles) : NullableValue.EMPTY;
        List rows = readNodes(element.children);
        MergeResult merged = (MergeResult) new DocxValueConverter((byte) 0).apply(rows);
        addWarnings(merged.third);
        return new TableRows(style, merged.first);
    }

    private Object readCell(XmlElement2 element) {
        Loader properties = element.getFirstChild("w:tcPr");
        NullableValue span = properties.getFirstChild("w:gridSpan").getAttribute("w:val");
        int colspan = 1;
        if (span.isPresent()) {
            try {
                colspan = Integer.parseInt((String) span.get());
            } catch (NumberFormatException ignored) {
            }
        }
        Loader vMerge = properties.getFirstChild("w:vMerge");
        NullableValue vMergeValue = vMerge.getAttribute("w:val");
        // A vMerge without "restart" continues the cell above.
        boolean continues = vMerge instanceof XmlElement2 && (!vMergeValue.isPresent() || "continue".equals(vMergeValue.get()));
        return new TableCellRenderer(continues, colspan, readNodes(element.children));
    }

    private Object readHyperlink(XmlElement2 element) {
        NullableValue id = element.getAttribute("r:id");
        NullableValue anchor = element.getAttribute("w:anchor");
        NullableValue target = element.getAttribute("w:tgtFrame");
        List children = readNodes(element.children);
        if (id.isPresent()) {
            String href = relationships.findTarget((String) id.get());
            if (href != null && anchor.isPresent()) {
                int hash = href.indexOf('#');
                href = (hash >= 0 ? href.substring(0, hash) : href) + "#" + anchor.get();
            }
            return new HtmlLinkNode(NullableValue.of(href), NullableValue.EMPTY, target, children);
        }
        if (anchor.isPresent()) {
            return new HtmlLinkNode(NullableValue.EMPTY, anchor, target, children);
        }
        return new HtmlLinkNode(NullableValue.EMPTY, NullableValue.EMPTY, target, children);
    }

    private List readDrawing(XmlElement2 element) {
        Loader docPr = element.getFirstChild("wp:docPr");
        NullableValue description = docPr.getAttribute("descr");
        NullableValue altText = description.isPresent() && ((String) description.get()).trim().length() > 0
                ? description : docPr.getAttribute("title");
        ArrayList result = new ArrayList();
        Loader blips = element.getFirstChild("a:graphic").getFirstChild("a:graphicData").getFirstChild("pic:pic")
                .getFirstChild("pic:blipFill");
        for (Object blip : blips.getChildren()) {
            if (blip instanceof XmlElement2 && ((XmlElement2) blip).name.equals("a:blip")) {
                MergeResult image = (MergeResult) new DocxElementHandler(this, altText, (byte) 0).apply(blip);
                result.addAll(image.first);
                addWarnings(image.third);
            }
        }
        return result;
    }

    private List readImageData(XmlElement2 element) {
        NullableValue id = element.getAttribute("r:id");
        if (!id.isPresent()) {
            warnings.add("A v:imagedata element without a relationship ID was ignored");
            return Collections.EMPTY_LIST;
        }
        String path = relationshipTarget((String) id.get());
        MergeResult image = readImage(path, element.getAttribute("o:title"), new EmbeddedImageSource(this, path, (byte) 0));
        addWarnings(image.third);
        return image.first;
    }

    /** A bookmark: an empty anchor whose id links to it, kept by the spacer though it has no content. */
    public static final class Bookmark implements Element3 {
        public final String name;

        public Bookmark(String name) {
            this.name = name;
        }

        @Override
        public List accept(ContextAction context, Object node) {
            HashMap attributes = new HashMap();
            attributes.put("id", ((DefaultConfig2) context.target).htmlId(name));
            return Collections.singletonList(HtmlBuilder.element("a", attributes, Collections.singletonList(NodeSpacer.SPACER)));
        }
    }
}
