package libs;

/** A directory of tagged entries; entryList is null while it has none. */
public final class TagDirectory {
    public TagList entryList;
}
