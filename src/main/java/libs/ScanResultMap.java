package libs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The analyze scanner's results: files grouped by their content hash. get never answers null: a
 * hash seen for the first time gets a new, empty group, so the caller can add to it at once.
 */
public final class ScanResultMap extends HashMap {
    public final byte kind;

    public ScanResultMap(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object get(Object key) {
        Object group = super.get(key);
        if (group == null) {
            group = new ArrayList();
            put(key, group);
        }
        return group;
    }
}
