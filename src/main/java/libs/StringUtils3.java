package libs;

import java.util.Locale;

/** Extension lists kept as one separated string, such as "jks,bks,ks,". */
public final class StringUtils3 {

    /**
     * Whether list holds the extension: the builder's text, then the extension in lower case
     * (in locale), then the separator, must occur in list.
     */
    public static boolean containsExtension(String extension, Locale locale, StringBuilder builder, String separator, String list) {
        if (extension == null) {
            return false;
        }
        return list.contains(builder.append(extension.toLowerCase(locale)).append(separator).toString());
    }
}
