/*
 * Mutable holder of two lists and an integer position, all starting empty or zero.
 */
package libs;

import java.util.ArrayList;

public final class PendingQueue {
    public final ArrayList entries = new ArrayList();
    public final ArrayList pending = new ArrayList();
    public int index = 0;
}
