package libs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns binary XML events back into indented XML text. Namespace declarations go on the element
 * that follows them, and attribute names get the prefix of their namespace.
 */
public final class XmlTextEmitter implements ParseListener {
    private final StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    private final HashMap<String, String> prefixes = new HashMap<>();
    private final ArrayList<ParseEvent> pendingNamespaces = new ArrayList<>();
    private int depth;
    /** The last start tag is still open (">" not written), so an empty element can close as "/>". */
    private boolean tagOpen;

    public String getText() {
        return text.toString();
    }

    @Override
    public void onStart(ParseEvent event) {
        closeTag();
        indent();
        text.append('<').append(qualified(event.namespace, event.name));
        for (ParseEvent ns : pendingNamespaces) {
            text.append(" xmlns:").append(ns.prefix).append("=\"").append(escape(ns.namespace)).append('"');
        }
        pendingNamespaces.clear();
        for (String[] attribute : event.attributes) {
            text.append(' ').append(qualified(attribute[0], attribute[1])).append("=\"").append(escape(attribute[2])).append('"');
        }
        tagOpen = true;
        depth++;
    }

    @Override
    public void onElement(ParseEvent event) {
        prefixes.put(event.namespace, event.prefix);
        pendingNamespaces.add(event);
    }

    @Override
    public void onText(ParseEvent event) {
        closeTag();
        indent();
        text.append(escape(event.text)).append('\n');
    }

    @Override
    public void onDocument(ParseEvent event) {
        prefixes.remove(event.namespace);
    }

    @Override
    public void onEnd(ParseEvent event) {
        depth--;
        if (tagOpen) {
            text.append("/>\n");
            tagOpen = false;
            return;
        }
        indent();
        text.append("</").append(qualified(event.namespace, event.name)).append(">\n");
    }

    private void closeTag() {
        if (tagOpen) {
            text.append(">\n");
            tagOpen = false;
        }
    }

    private void indent() {
        for (int i = 0; i < depth; i++) {
            text.append("    ");
        }
    }

    private String qualified(String namespace, String name) {
        String prefix = namespace == null ? null : prefixes.get(namespace);
        return prefix == null || prefix.isEmpty() ? name : prefix + ":" + name;
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
