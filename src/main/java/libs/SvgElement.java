package libs;

/** An SVG element of the document tree: a node (AbstractBinding) that may carry an id. */
public abstract class SvgElement extends AbstractBinding {
    public String id;
}
