package libs;

/**
 * The answer to "the target exists": the path to write to, or an empty path to skip the item.
 */
public final class PathHolder {
    public java.lang.String path;
}
