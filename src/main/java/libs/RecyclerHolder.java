package libs;

/**
 * The frame of an animated image that a GalleryView shows now; the next frame replaces it and
 * this one is released.
 */
public final class RecyclerHolder {
    public final Object owner;
    public Object current;

    public RecyclerHolder(Object owner) {
        this.owner = owner;
    }
}
