/*
 * Empty abstract base type declaring no fields or methods of its own.
 */
package libs;

public abstract class BaseSpec {
}
