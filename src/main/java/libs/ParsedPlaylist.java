package libs;

import java.util.ArrayList;

/**
 * What a playlist parser found: one AttributeMap per entry ("uri" and the entry's tags), in file
 * order.
 */
public final class ParsedPlaylist {
    public final ArrayList entries = new ArrayList();
}
