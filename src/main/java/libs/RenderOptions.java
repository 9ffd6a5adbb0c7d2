package libs;

/**
 * Options of one SVG render (Wrapper3.createPicture): viewport, when set, is the ViewBox the
 * picture is sized to; otherwise the document's own size is used.
 */
public final class RenderOptions {
    public Object viewport;

    public static RenderOptions create() {
        return new RenderOptions();
    }
}
