package libs;

/**
 * A small pool of reusable instances: release keeps at most maxSize of them, acquire hands the
 * last one back, or null when the pool is empty. Releasing an instance that is already pooled
 * fails.
 */
public final class ObjectPool2 {
    public final Object[] items;
    public int size;

    public ObjectPool2(int maxSize) {
        this.items = new Object[maxSize];
    }

    public synchronized Object acquire() {
        if (size == 0) {
            return null;
        }
        Object item = items[--size];
        items[size] = null;
        return item;
    }

    public synchronized boolean release(Object item) {
        for (int i = 0; i < size; i++) {
            if (items[i] == item) {
                ErrorThrower.throwIllegalState("Already in the pool!");
            }
        }
        if (size < items.length) {
            items[size++] = item;
            return true;
        }
        return false;
    }
}
