/*
 * SAX handler with two behaviours chosen by kind. Kind 0 builds an element tree inside an
 * XmlTreeBuilder. startElement pushes an XmlElementBuilder onto the builder's elementStack, and
 * characters adds a text node to the element on top. endElement pops the top element, freezes it
 * as an XmlElement2 and appends it to the new top. Any other kind only collects the name attribute
 * of each sheet element into a PaletteQuantizer's palette list, and its characters and endElement
 * defer to DefaultHandler.
 */
package libs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlTreeHandler extends DefaultHandler
{
    public final byte kind;
    public final Object target;

    public XmlTreeHandler(Object target, byte kind)
    {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override public void characters(char[] ch, int start, int length) throws SAXException {
        switch(kind){
            case 0: {
                XmlTreeBuilder builder = (XmlTreeBuilder) target;
                String text = new String(ch, start, length);
                NodeList2 stack = (NodeList2) builder.elementStack;
                Object[] elements = stack.elements;
                // the element being built is the last one on the stack
                Object top = elements[stack.tail - 1 & elements.length - 1];
                // Each characters call adds its own text node. If SAX splits one run of text into
                // several calls, the element gets several adjacent text nodes.
                if (top != null) {
                    ((XmlElementBuilder) top).children.add(new XmlTextNode(text));
                } else {
                    // A null top slot means the stack is empty, so text outside every element
                    // fails here.
                    Dispatcher.throwNoSuchElement();
                }
                return;
            }
            default: {
                super.characters(ch, start, length);
                return;
            }
        }
    }

    @Override public void endElement(String uri, String localName, String qName) throws SAXException {
        switch(kind){
            case 0: {
                NodeList2 stack = (NodeList2) ((XmlTreeBuilder) target).elementStack;
                // The bottom element is never popped. The first element started stays on the stack
                // after parsing, with every later element nested under it.
                if (stack.size() > 1) {
                    int tail = stack.tail;
                    Object[] elements = stack.elements;
                    int last = tail - 1 & elements.length - 1;
                    Object removed = elements[last];
                    if (removed != null) {
                        // pop the finished element and attach it to its parent
                        elements[last] = null;
                        stack.tail = last;
                        tail = last;
                        XmlElementBuilder closed = (XmlElementBuilder) removed;
                        // After the pop, the slot before the new tail holds the parent, using the
                        // same wrap-around mask.
                        Object parent = elements[elements.length - 1 & tail - 1];
                        if (parent != null) {
                            XmlElement2 element = new XmlElement2(closed.name, closed.attributes, closed.children);
                            ((XmlElementBuilder) parent).children.add(element);
                        } else {
                            Dispatcher.throwNoSuchElement();
                        }
                    } else {
                        Dispatcher.throwNoSuchElement();
                    }
                }
                return;
            }
            default: {
                super.endElement(uri, localName, qName);
                return;
            }
        }

    }

    @Override public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        Object target = this.target;
        switch(kind){
            case 0: {
                // Element and attribute names are built from the namespace URI and local name;
                // qName is ignored.
                XmlName name = new XmlName(uri, localName);

                int length = attributes.getLength();
                CloseableResource indices = CloseableResource.EMPTY;
                // An element with no attributes keeps the EMPTY iterator. One attribute iterates
                // only index 0, and longer lists use IntRangeIterator(last).
                if (length > 0) {
                    int last = length - 1;
                    if (last >= 0) {
                        indices = last == 0 ? new CloseableResource(null, new IntArrayIterator(new int[]{0}))
                                : new CloseableResource(null, new IntRangeIterator(last));
                    }
                }
                BaseIterator iterator = indices.stream;
                HashMap attributeMap = new HashMap<>();

                while(iterator.hasNext()) {
                    Integer index = (Integer) iterator.next();
                    XmlName attributeName = new XmlName(attributes.getURI(index), attributes.getLocalName(index));
                    String value = attributes.getValue(index.intValue());
                    // Fails fast with a NullPointerException if an attribute value is null.
                    value.getClass();
                    // Two attributes with equal XmlName keys keep the first value, and an
                    // IllegalStateException names both values.
                    Object old = attributeMap.put(attributeName, value);
                    if (old != null) {
                        attributeMap.put(attributeName, old);
                        throw new IllegalStateException(String.format("Duplicate key %s (attempted merging values %s and %s)", attributeName, old, value));
                    }
                }
                XmlTreeBuilder builder = (XmlTreeBuilder) target;
                // Names are resolved only after the duplicate check. If two distinct names resolve
                // to the same key, the later one in iteration order replaces the earlier one.
                HashMap resolved = new HashMap<>();
                for (Map.Entry entry : (Set<Map.Entry>) attributeMap.entrySet()) {
                    resolved.put(builder.resolveName((XmlName) entry.getKey()), entry.getValue());
                }
                XmlElementBuilder element = new XmlElementBuilder(builder.resolveName(name), resolved);
                ((NodeList2) builder.elementStack).addLast(element);
                return;
            }
            default: {
                // The name attribute is added as read. A sheet without that attribute adds null to
                // the list.
                if("sheet".equals(localName)){
                    PaletteQuantizer sheets = (PaletteQuantizer) target;
                    String value = attributes.getValue("name");
                    ((ArrayList) sheets.palette).add(value);
                }
                return;
            }
        }
    }
}
