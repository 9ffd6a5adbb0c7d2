/*
 * Plain mutable holder for a count, a size and an enabled flag.
 */
package libs;

public final class Metrics {

    public int count;

    public int size;

    public boolean enabled;
}
