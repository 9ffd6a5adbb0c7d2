/*
 * Derives display data from a name: a lowercase copy in the root locale, a title, and a breadcrumb
 * of parent folders for names without "://".
 */
package libs;

import java.util.Locale;

public final class LinkInfo {

    public final String lowerCaseName;
    public final String title;
    public String breadcrumb = "";

    public LinkInfo(String name, String title) {
        this.lowerCaseName = name.toLowerCase(Locale.ROOT);
        // A blank or null title is replaced by the raw name when it contains "://", or else by a
        // capitalised display path.
        if (title == null || title.trim().length() <= 0)
            title = name.contains("://") ? name : StringUtils2.capitalizeWords(ThreadUtils.toDisplayPath(name, true));
        this.title = title;

        if (!name.contains("://")) {
            int index = name.lastIndexOf('/');
            // Only a slash after the first character gives a breadcrumb; "docs/api/x" gives "docs
            // > api".
            if (index > 0) this.breadcrumb = name.substring(0, index).replace("/", " > ");
        }
    }
}
