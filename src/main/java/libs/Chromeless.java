package libs;

/** Maps a future's result to the value a MappedFuture hands out. */
public interface Chromeless {
    Object apply(Object value);
}
