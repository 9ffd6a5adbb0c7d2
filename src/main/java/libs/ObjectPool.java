/*
 * Recycles PoolEntry objects through a list used as a stack. acquire takes the most recently
 * released entry or creates a new one, and release keeps an entry only while the list holds fewer
 * than maxSize. Both paths clear the entry's buffer, and the list's own monitor guards every list
 * access.
 */
package libs;

import java.util.ArrayList;

public final class ObjectPool {
    public final ArrayList items;
    public int maxSize;

    /**
     * With this constructor maxSize starts at 0, so release keeps nothing until maxSize is raised.
     * Entries already in the supplied list can still be acquired.
     */
    public ObjectPool(ArrayList arrayList) {
        this.maxSize = 0;
        this.items = arrayList;
    }

    public final PoolEntry acquire() {
        PoolEntry poolEntry;
        synchronized (this.items) {
            if (!this.items.isEmpty()) {
                ArrayList arrayList = this.items;
                poolEntry = (PoolEntry) arrayList.remove(arrayList.size() - 1);
            } else {
                poolEntry = null;
            }
        }
        // Creating a new entry and clearing a reused buffer both happen outside the lock, which
        // keeps the critical section to the list removal alone.
        if (poolEntry == null) {
            return new PoolEntry();
        }
        DeviceInfo.clearBuffer(poolEntry.buffer);
        return poolEntry;
    }

    public final void release(PoolEntry poolEntry) {
        DeviceInfo.clearBuffer(poolEntry.buffer);
        synchronized (this.items) {
            // Once the cap is reached, a released entry is simply not stored and is left for the
            // garbage collector.
            if (this.items.size() < this.maxSize) {
                this.items.add(poolEntry);
            }
        }
    }

    public ObjectPool(int i) {
        this.maxSize = i;
        this.items = new ArrayList(i);
    }
}
