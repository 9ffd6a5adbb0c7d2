package libs;

/**
 * Receives the events of a binary XML document (XmlParser) in document order: an element's start
 * and end, text, and the start and end of a namespace declaration (onElement, onDocument).
 */
public interface ParseListener {
    void onStart(ParseEvent event);

    void onElement(ParseEvent event);

    void onText(ParseEvent event);

    void onDocument(ParseEvent event);

    void onEnd(ParseEvent event);
}
