package libs;

import java.util.List;

/**
 * An element of a read DOCX document (paragraph, run, table, row, cell, link, text, note or
 * comment reference ...). accept turns it into HTML nodes; context.target is the conversion
 * state (DefaultConfig2) and node the conversion context (Node: inside a table header or not).
 */
public interface Element3 {
    List accept(ContextAction context, Object node);
}
