/*
 * List of the default index file names, holding "index.html" ahead of "index.htm".
 */
package libs;

import java.util.ArrayList;

public final class DefaultIndexFiles extends ArrayList {
    public DefaultIndexFiles() {
        this.add("index.html");
        this.add("index.htm");
    }
}
