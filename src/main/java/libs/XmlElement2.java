/*
 * XML element node made of a name, an attribute map and a child list, used for DOCX-style markup.
 * Name lookups go through findChildren, which builds an iterable over the children filtered and
 * adapted with the given name. getFirstAttribute and getFirstChild take its first result, and
 * hasTableHeader tests whether it has any. loadItems transforms the children into a fresh element,
 * but mc:AlternateContent is replaced by the children of its mc:Fallback.
 */
package libs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public final class XmlElement2 implements Loader, XmlNode {
    public final HashMap attributes;
    public final List children;
    public final String name;

    @Override
    public final NullableValue getAttribute(String str) {
        return NullableValue.of(this.attributes.get(str));
    }

    @Override
    public final NullableValue getFirstAttribute(String str) {
        Iterator values = findChildren(str).iterator();
        // With no match the result is NullableValue.EMPTY rather than a wrapped null.
        return values.hasNext() ? new NullableValue(values.next()) : NullableValue.EMPTY;
    }

    @Override
    public final Loader getFirstChild(String str) {
        Iterator children = findChildren(str).iterator();
        // Gives EmptyEntry.INSTANCE instead of null when nothing matches, so the caller can go on
        // calling Loader methods.
        return (Loader) (children.hasNext() ? children.next() : EmptyEntry.INSTANCE);
    }

    @Override
    public final String getName() {
        // Returns the children's text, converted by DocxValueConverter and joined with no
        // separator, not the name field.
        return StringUtils2.joinWith("", new IterableAdapter(this.children, new DocxValueConverter((byte) 14), (byte) 2));
    }

    @Override
    public final boolean hasTableHeader() {
        // True when any child matches w:tblHeader.
        return findChildren("w:tblHeader").iterator().hasNext();
    }

    @Override
    public final List loadItems(CastHelper castHelper) {
        if (!this.name.equals("mc:AlternateContent")) {
            List items = HtmlBuilder.transform(this.children, new Dispatcher((byte) 2));
            String str = this.name;
            // Keeps the same attribute map and name but uses the transformed children list.
            return Collections.singletonList(new XmlElement2(str, this.attributes, items));
        }
        Loader firstChild = getFirstChild("mc:Fallback");
        List children = firstChild.getChildren();
        return children;
    }

    @Override
    public final String toString() {
        return "XmlElement(name=" + this.name + ", attributes=" + this.attributes + ", children=" + this.children + ")";
    }

    public final String requireAttribute(String str) {
        Object value = NullableValue.of(this.attributes.get(str)).value;
        if (value != null) {
            return (String) value;
        }
        // The null return is reached only if Errors.fail returns.
        Errors.fail(StringUtils.concat("Element has no '", str, "' attribute"));
        return null;
    }

    @Override
    public final List getChildren() {
        return this.children;
    }

    public final XmlSelection findAndroidChildren(String str) {
        // Collects the matches of findChildren into a list before wrapping them.
        return new XmlSelection((List) MapFactory.of(findChildren(str)).collect(Collectors.toList()), (byte) 3);
    }

    public final IterableAdapter findChildren(String str) {
        return new IterableAdapter(new FilteredIterable(this.children, (byte) 1), new ExternalImageSource((byte) 4, str), (byte) 0);
    }

    public XmlElement2(String str, HashMap map, List list) {
        this.name = str;
        this.attributes = map;
        this.children = list;
    }
}
