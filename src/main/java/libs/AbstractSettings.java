/*
 * Abstract settings base whose constructor sets the defaults field to CastMode.DEFAULT.
 */
package libs;

public abstract class AbstractSettings implements Configurable, Cloneable {
    public CastMode defaults;

    public AbstractSettings(){
        defaults = CastMode.DEFAULT;
    }
}
