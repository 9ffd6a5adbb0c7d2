package libs;

/**
 * String and path helpers under the name some callers use; the shared ones come from StringUtils.
 */
public abstract class TextHelper extends StringUtils {

    public static String message(Throwable th) {
        return describeMessage(th);
    }

    public static String parentOf(String path) {
        return getParentPath(path);
    }
}
