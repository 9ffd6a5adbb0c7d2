/*
 * Keeps a size-limited pool of arrays for reuse, keyed by array class and length. putArray stores
 * an array, adds its byte size to totalSize and bumps the count for that length in the class's
 * TreeMap. getArray looks up the smallest stored length at or above the request, takes that array
 * out, and updates the same counts and total. evictTo drops entries whenever totalSize passes a
 * limit. All three must change pool, sizeMaps and totalSize together, or decrementSize will throw.
 */
package libs;

public final class ArrayPool {
    public final LinkedGroupMap pool = new LinkedGroupMap((byte) 12);
    public final ProtocolModeSelector allocator = new ProtocolModeSelector((byte) 1);
    /**
     * Maps each array class to a TreeMap of pooled length to the number of arrays of that length;
     * getArray searches its keys.
     */
    public final java.util.HashMap sizeMaps = new java.util.HashMap();
    public final java.util.HashMap arrayPools = new java.util.HashMap();
    /**
     * Sum of length times element size in bytes over the pooled arrays: putArray adds to it, while
     * getArray and evictTo subtract.
     */
    public int totalSize;
    public final int maxSize;

    public ArrayPool(int maxSize) {
        this.maxSize = maxSize;
    }

    public final synchronized void clear() {
        evictTo(0);
    }

    /**
     * Removes whatever pool.removeLast returns until totalSize is at most i, taking each removed
     * array out of totalSize and the size counts; clear passes 0.
     */
    public final void evictTo(int i) {
        while (totalSize > i) {
            //noinspection ConstantConditions
            java.lang.Object arrayToEvict = pool.removeLast();
            //noinspection ConstantConditions
            java.lang.Class<?> tClass = (java.lang.Class<?>) arrayToEvict.getClass();
            ArrayPoolEntry entry = getArrayPool(tClass);
            totalSize -= entry.getArrayLength(arrayToEvict) * entry.getElementSizeInBytes();
            decrementSize(entry.getArrayLength(arrayToEvict), arrayToEvict.getClass());
        }
    }

    /**
     * A missing count throws; a count of 1 deletes the key, so getArray no longer offers that
     * length.
     */
    public final void decrementSize(int size, java.lang.Class<?> arrayClass) {
        java.util.Map<java.lang.Integer, java.lang.Integer> sizes = getSizeMap(arrayClass);
        java.lang.Integer current = DeviceInfo.hasNavigableMap()
            ? ((java.util.NavigableMap<java.lang.Integer, java.lang.Integer>) sizes).get(size)
            : sizes.get(size);
        if (current == null) {
            throw new java.lang.NullPointerException(
                    "Tried to decrement empty size, size: " + size + ", this: " + this);
        }

        if (DeviceInfo.hasNavigableMap()) {
            if (current == 1) {
                sizes.remove(size);
            } else {
                sizes.put(size, current - 1);
            }
        } else if (current == 1) {
            sizes.remove(size);
        } else {
            sizes.put(size, current - 1);
        }
    }

    /**
     * Hands back an array of at least size elements, either taken from the pool and zeroed or
     * newly allocated at exactly size.
     */
    public final java.lang.Object getArray(int size) {
        java.lang.Class<?> arrayClass = byte[].class;
        ArrayPoolEntry entry = getArrayPool(arrayClass);
        java.lang.Object result = null;
        synchronized (this) {
            java.lang.Integer bestKey;
            // Both branches pick the smallest pooled length not below size, e.g. lengths 64 and
            // 256 with size 100 give 256; no such length leaves bestKey null.
            if (DeviceInfo.hasNavigableMap()) {
                java.util.Map<java.lang.Integer, java.lang.Integer> sizes = getSizeMap(arrayClass);
                if (DeviceInfo.hasNavigableMap()) {
                    bestKey = ((java.util.NavigableMap<java.lang.Integer, java.lang.Integer>) sizes)
                            .ceilingKey(size);
                } else {
                    throw new java.lang.IllegalArgumentException();
                }
            } else {
                bestKey = null;
                for (java.lang.Integer possibleSize : (java.util.Set<java.lang.Integer>) getSizeMap(arrayClass).keySet()) {
                    if (possibleSize >= size
                            && (bestKey == null || possibleSize < bestKey)) {
                        bestKey = possibleSize;
                    }
                }
            }

            // Skip a much larger pooled array unless the pool is at most half full.
            boolean bestMatchSpaceWaste = (bestKey == null
                    || (totalSize != 0 && maxSize / totalSize < 2 && bestKey > size * 8));
            ArrayPoolKey bestMatchKey;
            // Example: with maxSize 4096 and totalSize 3000, 4096 / 3000 is 1, so a request of 100
            // skips a pooled 1000 (over 800) and looks up length 100 instead.
            if (bestMatchSpaceWaste) {
                // Key objects are reused from allocator.queue when one is available, otherwise
                // created by createEngine.
                PoolNode polled = (PoolNode) allocator.queue.pollFirst();
                bestMatchKey = (ArrayPoolKey) (polled == null ? allocator.createEngine() : polled);
                bestMatchKey.size = size;
                bestMatchKey.arrayClass = byte[].class;
            } else {
                int bestSize = bestKey;
                PoolNode polled = (PoolNode) allocator.queue.pollFirst();
                bestMatchKey = (ArrayPoolKey) (polled == null ? allocator.createEngine() : polled);
                bestMatchKey.size = bestSize;
                bestMatchKey.arrayClass = byte[].class;
            }
            result = pool.get(bestMatchKey);
            // A hit is counted as leaving the pool, so it must not be put back in the counts
            // twice.
            if (result != null) {
                totalSize -= entry.getArrayLength(result) * entry.getElementSizeInBytes();
                decrementSize(entry.getArrayLength(result), arrayClass);
            }
        }

        // Zeroing runs outside the lock, after the array has left the pool's accounting, so
        // callers never see old contents; a reused array can be longer than size.
        if (result != null) {
            switch (entry.type) {
                case 0: {
                    byte[] byteResult = (byte[]) result;
                    java.util.Arrays.fill(byteResult, (byte) 0);
                    break;
                }
                default: {
                    int[] intResult = (int[]) result;
                    java.util.Arrays.fill(intResult, 0);
                    break;
                }
            }
            return result;
        } else {
            switch (entry.type) {
                case 0:
                    result = new byte[size];
                    break;
                default:
                    result = new int[size];
                    break;
            }
            return result;
        }
    }

    /**
     * Stores data under its own length and counts it, then evicts down to maxSize.
     */
    public final synchronized void putArray(java.lang.Object data) {
        java.lang.Class<?> arrayClass = byte[].class;
        ArrayPoolEntry entry = getArrayPool(arrayClass);
        int size = entry.getArrayLength(data);
        int valueSize = size * entry.getElementSizeInBytes();
        // Arrays larger than half the limit are dropped, e.g. with maxSize 4096 and one byte per
        // element, a 2049-length array is not pooled.
        if (valueSize > maxSize / 2) {
            return;
        }
        PoolNode polled = (PoolNode) allocator.queue.pollFirst();
        ArrayPoolKey key = (ArrayPoolKey) (polled == null ? allocator.createEngine() : polled);
        key.size = size;
        key.arrayClass = arrayClass;
        pool.put(key, data);
        java.util.Map<java.lang.Integer, java.lang.Integer> sizes = getSizeMap(arrayClass);
        java.lang.Integer current = DeviceInfo.hasNavigableMap()
            ? ((java.util.NavigableMap<java.lang.Integer, java.lang.Integer>) sizes).get(key.size)
            : sizes.get(key.size);
        if (DeviceInfo.hasNavigableMap()) {
            ((java.util.NavigableMap<java.lang.Integer, java.lang.Integer>) sizes).put(key.size, current != null ? current + 1 : 1);
        } else {
            sizes.put(key.size, current != null ? current + 1 : 1);
        }
        totalSize += valueSize;
        // Eviction runs after the add, so the new array counts toward the limit and may push out
        // older ones.
        evictTo(maxSize);
    }

    /**
     * Creates and caches one entry per class: int[] gets type 1, byte[] type 0, and any other
     * class goes to ErrorThrower and yields null.
     */
    public final synchronized ArrayPoolEntry getArrayPool(java.lang.Class<?> arrayClass) {
        java.util.Map<java.lang.Class<?>, ArrayPoolEntry> arrayTypes = arrayPools;
        ArrayPoolEntry result = arrayTypes.get(arrayClass);
        if (result == null) {
            if (arrayClass.equals(int[].class)) {
                result = new ArrayPoolEntry((byte) 1);
            } else if (arrayClass.equals(byte[].class)) {
                result = new ArrayPoolEntry((byte) 0);
            } else {
                ErrorThrower.throwIllegalArgumentMessage("No array pool found for: " + arrayClass.getSimpleName());
                return null;
            }
            arrayTypes.put(arrayClass, result);
        }
        return result;
    }

    /**
     * Creates a TreeMap on first use, which is why callers can cast the result to NavigableMap.
     */
    public final java.util.TreeMap getSizeMap(java.lang.Class<?> arrayClass) {
        java.util.Map<java.lang.Class<?>, java.util.TreeMap> sizes = sizeMaps;
        java.util.TreeMap sizeMap = sizes.get(arrayClass);
        if (sizeMap == null) {
            sizeMap = new java.util.TreeMap<>();
            sizes.put(arrayClass, sizeMap);
        }
        return sizeMap;
    }
}
