package libs;

import java.util.ArrayList;

/** The entries of a tag directory, in the order they were read. */
public final class TagList {
    public final ArrayList items = new ArrayList();
}
