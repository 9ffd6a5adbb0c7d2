/*
 * Exposes one shared DefaultImpl instance as the constant DEFAULT.
 */
package libs;

public interface DefaultHolder {
    public static final DefaultImpl DEFAULT = new DefaultImpl();
}
