/*
 * Declares a single accessor, getName2, that returns a name string.
 */
package libs;

public interface Named
{
    String getName2();
}
