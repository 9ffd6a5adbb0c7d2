package libs;

import java.util.HashMap;
import java.util.List;

/**
 * Listing callback with a job per kind: 1 maps each entry by its path into a HashMap (an
 * archive's entries), 2 the end of a documents-root eject (DocSource announces the roots itself,
 * so an entry needs nothing more), 3 gathers the entries into a list (an SFTP folder's children),
 * 4 writes an HTML link per entry served by the local server. stop ends the listing after the
 * first entry.
 */
public final class StringCallback extends TypeProbe {
    public final Object owner;
    public final Object target;
    public final byte kind;
    public final boolean stop;

    public StringCallback(Object owner, Object target, byte kind) {
        this(owner, target, kind, false);
    }

    public StringCallback(Object owner, Object target, byte kind, boolean stop) {
        this.owner = owner;
        this.target = target;
        this.kind = kind;
        this.stop = stop;
    }

    @Override
    public final boolean isVpType(FileEntry7 entry) {
        switch (kind) {
            case 1:
                ((HashMap) owner).put(entry.path, entry);
                break;
            case 3:
                ((List) target).add(entry);
                break;
            case 4:
                String url = ((LocalServer) owner).toUrl(entry);
                ((StringBuilder) target).append("<a href=\"").append(url).append("\">").append(StringUtils2.escapeHtml(entry.getName())).append("</a><br/>");
                break;
            default:
                break;
        }
        return stop;
    }
}
