package libs;

/**
 * A pool key that can go back to its key pool once a lookup no longer needs it.
 */
public interface PoolNode {
    void offer();
}
