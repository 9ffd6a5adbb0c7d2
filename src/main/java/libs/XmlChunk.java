package libs;

import android.content.Context;

/**
 * One chunk of a binary XML document: the header that its type takes (see HeaderRecord and its
 * subclasses) and a body that the subclass writes. prepare runs before anything is written.
 */
public abstract class XmlChunk {
    public final XmlDocument document;
    public final HeaderRecord header;

    public XmlChunk(XmlDocument document, ResChunkType type) {
        this.document = document;
        switch (type) {
            case StringPool:
                header = new StringPoolHeader();
                break;
            case Xml:
                header = new XmlFormat();
                break;
            case XmlResourceMap:
                header = new XmlResourceMapper();
                break;
            case XmlStartNamespace:
                header = new NamespaceAxis((byte) 1);
                break;
            case XmlEndNamespace:
                header = new NamespaceAxis((byte) 0);
                break;
            case XmlStartElement:
                header = new XmlStartElementHandler();
                break;
            case XmlEndElement:
                header = new EndElementToken();
                break;
            default:
                // An attribute is written inside its element and has no header of its own.
                header = new NoOpHandler();
                break;
        }
    }

    public Context getContext() {
        return document.context;
    }

    /** Works out sizes and values before the write; most chunks have nothing to work out. */
    public void prepare() {
    }

    /** The string pool index of name in namespace. */
    public int indexOf(String namespace, String name) {
        return document.stringIndex(namespace, name);
    }

    /** Writes the body that follows the header. */
    public abstract void write(LittleEndianWriter writer);
}
