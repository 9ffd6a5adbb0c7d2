/*
 * Abstract VectorGroup subclass that only adds one public ViewBox field, target.
 */
package libs;

public abstract class AbstractHolder2 extends VectorGroup {
    public ViewBox target;
}
