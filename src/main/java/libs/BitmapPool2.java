package libs;

/**
 * The name BitmapPool gives the pool strategy; it is PoolStrategy.
 */
public interface BitmapPool2 extends PoolStrategy {
}
