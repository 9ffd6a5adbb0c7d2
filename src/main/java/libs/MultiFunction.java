/*
 * Single class that implements several functional interfaces, with kind choosing which body each
 * method runs. accept either appends to a list or stores a StyleValue into one Styles slot.
 * apply(Object) returns its input, parses an XML stream into an element tree, or builds a
 * content-type Decoder. apply(Object, Object) reads footnotes, endnotes or comments, convert turns
 * an image relation into a base64 data URI, and get returns one of three new objects. The static
 * helpers build and throw exceptions, and rethrow lets checked exceptions leave methods that
 * declare none.
 */
package libs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class MultiFunction
    implements Provider2, ContainerSupplier, PairConsumer, LongMatcher, LoadFunction, RelationMap {
    /**
     * Each method tests only a few codes; every other code falls to that method's default branch,
     * so for example kind 23 passed to accept sets codeStyle.
     */
    public final byte kind;

    public MultiFunction(byte b) {
        this.kind = b;
    }

    /**
     * Both numbers go into the message only, as in "DEF length 10 object truncated by 4".
     */
    public static void throwTruncatedObject(int expectedLength, int actualRead) throws EOFException {
        throw new EOFException("DEF length " + expectedLength + " object truncated by " + actualRead);
    }

    public static void throwTooSmallForTransform(int actualSize, int requestedLength, String message) {
        throw new IllegalStateException(
            new StringBuilder(message).append(actualSize).append(" bytes is too small for requested transform length ").append(requestedLength).toString());
    }

    /**
     * IOException is checked and this method declares nothing, so it is caught and passed to
     * rethrow, which throws the same object unwrapped; the caller sees the original IOException.
     */
    public static void throwIo(Object message) {
        try {
            throw new IOException(message.toString());
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    public static void throwRuntime(Object value, String message) {
        throw new RuntimeException(new StringBuilder(message).append(value).toString());
    }

    public static void throwUnchecked(String message) {
        throw new LibraryException(message);
    }

    public static void throwIllegalArgument(String prefix, Object leftBase, Object rightRef) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(leftBase).append(rightRef).toString());
    }

    public static void throwIllegalArgument3(String message, Object first, Object second, Object third) {
        throw new IllegalArgumentException(new StringBuilder(message).append(first).append(second).append(third).toString());
    }

    /**
     * Uses the same rethrow path as throwIo, so the checked SignatureException escapes unwrapped.
     */
    public static void throwSignature(Object message) {
        try {
            throw new SignatureException(message.toString());
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    public static void throwInvalidKeySpec(Object key, String message) throws InvalidKeySpecException {
        throw new InvalidKeySpecException(new StringBuilder(message).append(key).toString());
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * The message comes first and base is appended, as in "bad header: " followed by base; it
     * escapes through rethrow like throwIo.
     */
    public static void throwIoWithPrefix(Object base, String message) {
        try {
            throw new IOException(new StringBuilder(message).append(base).toString());
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    @Override
    public void accept(Object leftObj, Object rightObj) {
        switch (this.kind) {
            // Appends rightObj to the List passed as leftObj.
            case 10: {
                ((List) leftObj).add(rightObj);
                break;
            }
            case 17: {
                Styles styles = (Styles) leftObj;
                StyleValue style = (StyleValue) rightObj;
                styles.titleStyle = new NullableValue(style);
                break;
            }
            case 18: {
                Styles styles = (Styles) leftObj;
                StyleValue style = (StyleValue) rightObj;
                styles.linkStyle = new NullableValue(style);
                break;
            }
            case 19: {
                Styles styles = (Styles) leftObj;
                StyleValue style = (StyleValue) rightObj;
                styles.bodyStyle = new NullableValue(style);
                break;
            }
            case 20: {
                Styles styles = (Styles) leftObj;
                StyleValue style = (StyleValue) rightObj;
                styles.headerStyle = new NullableValue(style);
                break;
            }
            case 21: {
                Styles styles = (Styles) leftObj;
                StyleValue style = (StyleValue) rightObj;
                styles.footerStyle = new NullableValue(style);
                break;
            }
            // Every kind other than 10 and 17–21 lands here; like the other style cases, it
            // replaces the slot with a fresh NullableValue.
            default: {
                Styles styles = (Styles) leftObj;
                StyleValue style = (StyleValue) rightObj;
                styles.codeStyle = new NullableValue(style);
                break;
            }
        }
    }

    @Override
    public Object apply(Object input) {
        switch (this.kind) {
            case 11: {
                return input;
            }
            case 23: {
                InputStream input1 = (InputStream) input;
                java.util.Map nsAwareInstance = XmlDefaults.SELECTION;
                // XmlTreeHandler fills rootHolder's node list while parsing; after parse, the
                // element at holder.head is taken as the root.
                XmlTreeBuilder rootHolder = new XmlTreeBuilder(nsAwareInstance);
                InputSource source = new InputSource(input1);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlElement2 rootElement = null;
                try {
                    SAXParser parser = factory.newSAXParser();
                    XMLReader reader = parser.getXMLReader();
                    try {
                        // keep external entities out of the parsed document
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // the reader does not offer these switches
                    }
                    reader.setContentHandler(new XmlTreeHandler(rootHolder, (byte) 0));
                    reader.parse(source);
                } catch (IOException ioe) {
                    // An IOException is wrapped in an unchecked exception; the two parser
                    // exceptions go to ErrorThrower.throwRuntime, and the null return below is
                    // reached only if that call returns.
                    throw new IoRuntimeException(ioe);
                } catch (ParserConfigurationException pce) {
                    ErrorThrower.throwRuntime(pce);
                    return rootElement;
                } catch (SAXException se) {
                    ErrorThrower.throwRuntime(se);
                    return rootElement;
                }
                NodeList2 holder = (NodeList2) rootHolder.nodes;
                Object rootElem = holder.elements[holder.head];
                if (rootElem != null) {
                    XmlElementBuilder rawElement = (XmlElementBuilder) rootElem;
                    String name = rawElement.name;
                    HashMap attrs = rawElement.attributes;
                    ArrayList rawChildren = rawElement.children;
                    List children;
                    // For an mc:AlternateContent root, the children are filtered, mapped with
                    // "mc:Fallback", and the first node produced (or EmptyEntry when there is
                    // none) supplies the children. Otherwise the root is rebuilt as one
                    // XmlElement2 with converted children; either way get(0) requires a non-empty
                    // list.
                    if (name.equals("mc:AlternateContent")) {
                        FilteredIterable filtered = new FilteredIterable(rawChildren, (byte) 1);
                        ExternalImageSource mapper = new ExternalImageSource((byte) 4, "mc:Fallback");
                        Iterator iter = new IterableAdapter(filtered, mapper, (byte) 0).iterator();
                        Object firstNode = iter.hasNext() ? iter.next() : EmptyEntry.INSTANCE;
                        children = ((Loader) firstNode).getChildren();
                    } else {
                        Dispatcher dispatcher = new Dispatcher((byte) 2);
                        List builtChildren = HtmlBuilder.collect(rawChildren, dispatcher);
                        children = Collections.singletonList(new XmlElement2(name, attrs, builtChildren));
                    }
                    rootElement = (XmlElement2) children.get(0);
                } else {
                    // An empty holder goes to throwNoSuchElement, and null is returned only if
                    // that call returns.
                    Dispatcher.throwNoSuchElement();
                }
                return rootElement;
            }
            default: {
                XmlElement2 xmlRoot = (XmlElement2) input;
                Object defaultDecoder = Decoder.DEFAULT;
                XmlSelection defaultSelection = xmlRoot.findAndroidChildren("content-types:Default");
                // Default entries map an Extension to a ContentType. Because HashMap.put replaces,
                // a repeated extension keeps the last value seen.
                HashMap defaultMap = new HashMap();
                Iterator<XmlElement2> defaultIter = ((List<XmlElement2>) defaultSelection.items).iterator();
                while (defaultIter.hasNext()) {
                    XmlElement2 item = defaultIter.next();
                    String ext = item.requireAttribute("Extension");
                    String contentType = item.requireAttribute("ContentType");
                    defaultMap.put(ext, contentType);
                }
                XmlSelection overrideSelection = xmlRoot.findAndroidChildren("content-types:Override");
                HashMap overrideMap = new HashMap();
                Iterator<XmlElement2> overrideIter = ((List<XmlElement2>) overrideSelection.items).iterator();
                while (overrideIter.hasNext()) {
                    XmlElement2 item = overrideIter.next();
                    // Override keys are part names normalised by Decoder.toPartName; a repeated
                    // part name also keeps its last ContentType.
                    String partName = Decoder.toPartName(item.requireAttribute("PartName"));
                    String ct = item.requireAttribute("ContentType");
                    overrideMap.put(partName, ct);
                }
                return new Decoder(defaultMap, overrideMap);
            }
        }
    }

    @Override
    public Map convert(ConverterPair pair) throws IOException {
        ImageRelation relation = (ImageRelation) pair.first;
        StreamSource blobData = relation.source;
        // Copies the whole stream in 4096-byte chunks until read returns -1, so the full image
        // sits in memory before encoding.
        InputStream input = blobData.openStream2();
        GrowableByteStream outputStream = new GrowableByteStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int bytesRead = input.read(buffer);
            if (bytesRead == -1) {
                break;
            }
            outputStream.write(buffer, 0, bytesRead);
        }
        String base64Data = ThreadUtils.toBase64(0, outputStream.toByteArray());
        // pair.second becomes the media type; with "image/png" the value reads
        // "data:image/png;base64," followed by the encoded bytes, under the single key "src".
        String dataUri = "data:" + pair.second + ";base64," + base64Data;
        return Collections.singletonMap("src", dataUri);
    }

    @Override
    public StreamCipher get() {
        switch (this.kind) {
            case 0: {
                int local = DefaultSettings5.DEFAULT_MODE;
                return new TextSource();
            }
            case 5: {
                int local2 = BaseHandler.DEFAULT_VALUE;
                return new Cast6Engine();
            }
            default: {
                int local3 = DefaultSettings3.DEFAULT_VALUE;
                return new CacheStore();
            }
        }
    }

    @SuppressWarnings("unused")
    public Object get_2() {
        // Kind 9 gives a new mutable list; every other kind returns the shared immutable
        // Collections.EMPTY_LIST.
        switch (this.kind) {
            case 9: {
                return new ArrayList();
            }
            default: {
                return Collections.EMPTY_LIST;
            }
        }
    }

    @Override
    public Object apply(Object contextObj, Object elemObj) {
        switch (this.kind) {
            case 24: {
                XmlElement2 elem1 = (XmlElement2) contextObj;
                LoadContext ctx = (LoadContext) elemObj;
                // Kinds 24 and 25 differ only in the element label and FileType handed to
                // NotesReader.
                return new NotesReader(ctx, "footnote", FileType.FOOTNOTE, (byte) 11).parse(elem1);
            }
            case 25: {
                XmlElement2 elem = (XmlElement2) contextObj;
                LoadContext ctx = (LoadContext) elemObj;
                return new NotesReader(ctx, "endnote", FileType.ENDNOTE, (byte) 11).parse(elem);
            }
            default: {
                XmlElement2 root = (XmlElement2) contextObj;
                LoadContext ctx = (LoadContext) elemObj;
                ReaderHolder builder = new ReaderHolder(ctx, (byte) 8);
                // Each w:comment is turned into an item by builder through the MultiCallback
                // filter. DispatchFunction 15 then picks the scoped ones, and DispatchFunction 16,
                // mapped over all comments and filtered, yields the rest; ParseResult holds both.
                XmlSelection comments = root.findAndroidChildren("w:comment");
                MultiCallback filter = new MultiCallback(builder, (byte) 5);
                List allComments = HtmlBuilder.filterAll(comments, filter);
                DispatchFunction scopeSelector = new DispatchFunction((byte) 15);
                List scoped = HtmlBuilder.filterAll(allComments, scopeSelector);
                DispatchFunction accessor = new DispatchFunction((byte) 16);
                IterableAdapter adapted = new IterableAdapter(allComments, accessor, (byte) 2);
                FilteredIterable remaining = new FilteredIterable(adapted, (byte) 0);
                return new ParseResult(scoped, remaining);
            }
        }
    }

    /**
     * T is inferred as an unchecked type at each call, so the compiler accepts the throw, and the
     * cast is not checked at run time; the object is thrown as it is. The return type lets callers
     * write "throw rethrow(ex)" even though it never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable previous) throws T {
        throw (T) previous;
    }
}
