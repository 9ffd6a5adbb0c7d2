/*
 * Holds one parsed script table and registers itself with a LayerParser. The constructor sets the
 * parser's callback and maps the keys "lsct" and "luni" to handlers over RecordTarget objects
 * bound to this table, replacing any handlers already under those keys.
 */
package libs;

import java.util.ArrayList;
import java.util.HashMap;

public final class ScriptTable {
    public int count;
    public final ArrayList entries;
    public int reserved;
    public int flags;
    public int index;
    public int level;
    public String name;

    public ScriptTable(final LayerParser registry) {
        this.reserved = 0;
        this.count = 0;
        this.flags = 0;
        this.index = 0;
        this.level = 1;
        this.entries = new ArrayList();
        registry.handler = new ParserCallback(this, (byte) 1);
        final RecordTarget target = new RecordTarget(this);
        final HashMap handlers = registry.handlers;
        handlers.put("lsct", new TypedValue2(target, (byte) 0));
        handlers.put("luni", new TypedValue2(new RecordTarget(this), (byte) 1));
    }

    @Override
    public final String toString() {
        // name is not set here, so this returns null until something assigns it.
        return this.name;
    }
}
