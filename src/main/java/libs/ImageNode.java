package libs;

/** A path of a vector drawing tree that is drawn (filled or stroked), as opposed to a clip path. */
public final class ImageNode extends ParamSet {
    public ImageNode(ImageNode other) {
        super(other);
    }
}
