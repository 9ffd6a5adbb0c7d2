package libs;

/**
 * SdkVersionSelector's choice for API 11 to 16: the base drawable-compat kind 10; no member of
 * it is used.
 */
public class DrawableCompatApi11 extends CastHelper {
    public DrawableCompatApi11() {
        super((byte) 10);
    }
}
