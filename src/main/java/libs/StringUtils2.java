/*
 * Static helpers for paths and URLs, file names, charsets, escaping and error text. Path helpers
 * branch on isRelativePath: local paths are handled as slash-separated text, while other strings
 * are parsed through ErrorReporter2 into UrlParts and rebuilt with IoUtils. Charset helpers choose
 * the Charset or charset-name overload by DeviceInfo.hasCharsetStringApi, and several fall back to
 * the platform default. File-name helpers build on each other: escapeFileName, then
 * toSafeFileName, then trimSafeFileName and buildSafePath.
 */
package libs;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.EdgeEffect;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public abstract class StringUtils2 {
    /**
     * Maps regex text to its compiled Pattern. splitCached fills it so each distinct regex
     * compiles once, and nothing in this class removes entries.
     */
    public static final HashMap PATTERN_CACHE;

    public static final TextPaint TEXT_PAINT;

    static {
        // Emulator product check; the result is not used.
        try {
            String product = (String) Thread.currentThread().getContextClassLoader()
                    .loadClass("android.os.Build").getField("PRODUCT").get(null);
            if (!"google_sdk".equals(product)) {
                "sdk".equals(product);
            }
        } catch (Exception e) {
        }
        PATTERN_CACHE = new HashMap<>();
        TEXT_PAINT = new TextPaint();
    }

    /**
     * Empty input counts as the root. Local paths are cut at the last slash: "/a/b" gives "/a",
     * and "/a" gives "/" because its only slash is at index 0.
     */
    public static String getParentPath(String str) {
        if (isEmpty(str)) {
            str = "/";
        }
        if (isRelativePath(str)) {
            int lastIndexOf = str.lastIndexOf(47);
            if (lastIndexOf > 0) {
                return str.substring(0, lastIndexOf);
            }
            return "/";
        }
        // URL-like input recurses on its parsed path alone and appends that parent to
        // IoUtils.getBaseUrl unless the parent is just "/". The query is added back unless the
        // input already ends with "/?" plus the query.
        ErrorReporter2 errorReporter2 = new ErrorReporter2(str);
        UrlParts parts = (UrlParts) errorReporter2.uri;
        String parentPath = getParentPath(parts.path.value());
        String base = IoUtils.getBaseUrl(errorReporter2).concat("/".equals(parentPath) ? "" : parentPath);
        String query = parts.query.value();
        return base.concat(!isEmpty(query) && !str.endsWith("/?" + query) ? StringBuilders.concat("?", query) : "");
    }

    /**
     * An unknown charset name or any other failure is logged, and the bytes are then decoded with
     * the platform default.
     */
    public static String decodeWithName(String charset, byte[] bytes) {
        try {
            return new String(bytes, charset);
        } catch (Throwable e) {
            AppLogger.errorDefault("Unsupported charset > " + charset);
            return new String(bytes);
        }
    }

    public static String resolveFilePath(ErrorReporter2 fileRef) {
        if (fileRef == null) {
            return null;
        }
        if (!isRelativePath(fileRef.toString()) && !FileUrlCheck.isSupported(fileRef.toString())) {
            return IoUtils.getFileBaseUrl(fileRef);
        }
        return fileRef.toString();
    }

    /**
     * Unsupported charsets and other failures are logged under different prefixes. A null charset
     * or any failure ends in platform-default decoding.
     */
    public static String decodeSafe(byte[] bytes, Charset charset) {
        if (charset != null) {
            try {
                return decodeStrict(bytes, charset);
            } catch (UnsupportedEncodingException e) {
                AppLogger.errorDefault("Unsupported charset > " + charset);
            } catch (Throwable e) {
                AppLogger.errorDefault("GET_STRING > " + charset);
            }
        }
        return new String(bytes);
    }

    /**
     * Tints an edge-glow object with colour i using one of three layouts chosen through
     * DeviceInfo: EdgeEffect.setColor, the reflected mEdge and mGlow drawables, or a
     * DrawablePair's two icons. A pair is tinted only when both drawables are non-null. Null
     * objects, legacy API levels and any failure, including a wrong cast, are ignored.
     */
    public static void setEdgeColor(int i, Object obj) {
        try {
            if (obj != null && !DeviceInfo.isLegacyApi()) {
                if (DeviceInfo.hasEdgeEffectColor()) {
                    ((EdgeEffect) obj).setColor(i);
                    return;
                }
                if (DeviceInfo.hasEdgeDrawables()) {
                    Drawable drawable = (Drawable) ByteOrder2.getFieldValue(obj, "mEdge");
                    if (drawable != null) {
                        Drawable drawable2 = (Drawable) ByteOrder2.getFieldValue(obj, "mGlow");
                        if (drawable2 != null) {
                            PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
                            drawable.setColorFilter(i, mode);
                            drawable2.setColorFilter(i, mode);
                            drawable.setCallback(null);
                            drawable2.setCallback(null);
                            return;
                        }
                    }
                } else {
                    Drawable normalIcon = ((DrawablePair) obj).normalIcon;
                    if (normalIcon != null) {
                        Drawable pressedIcon = ((DrawablePair) obj).pressedIcon;
                        if (pressedIcon != null) {
                            PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
                            normalIcon.setColorFilter(i, mode);
                            pressedIcon.setColorFilter(i, mode);
                            normalIcon.setCallback(null);
                            pressedIcon.setCallback(null);
                        }
                    }
                }
            }
        } catch (Throwable unused) {
        }
    }

    // Keeps the scheme/root prefix and elides leading path segments with an ellipsis.
    public static String shortenPath(String str) {
        try {
            String prefix;
            // With two or more slashes the prefix is just "/". A one-segment path such as "/x"
            // gets an empty prefix and is measured whole.
            if (str.startsWith("/")) {
                int indexOf = str.indexOf(47);
                if (str.lastIndexOf(47) > indexOf) {
                    int start = indexOf + 1;
                    prefix = str.substring(0, start);
                    str = str.substring(start);
                } else {
                    prefix = "";
                }
            } else {
                // Otherwise the prefix ends at the first slash found from one past the start of
                // "://", or from 0 when "://" is absent. With no such slash the input is returned
                // as is.
                int indexOf = str.indexOf("/", str.indexOf("://") + 1);
                if (indexOf <= 0) {
                    return str;
                }
                prefix = str.substring(0, indexOf);
                str = str.substring(indexOf);
            }
            StringBuilder builder = new StringBuilder().append(prefix);
            int slash;
            String shortened;
            // Only a remainder over 50 chars whose first slash is past index 1 is shortened. The
            // head is the first segment plus an ellipsis, and each pass cuts one more char than
            // the last from the front of tail until head plus tail is under 50. Example: for "/"
            // plus a 60-char remainder starting "storage/", the head is 8 chars and start is 8.
            // Tail loses 9 chars (51 left), then 10 (41 left), and 8 + 41 ends the loop, giving
            // "/storage…" and the last 41 chars.
            if (str.length() > 50 && (slash = str.indexOf(47, 1)) > 1) {
                int start = slash + 1;
                String head = str.substring(0, slash).concat("\u2026");
                String tail = str;
                while (true) {
                    int length = tail.length();
                    if (head.length() + length < 50) {
                        break;
                    }
                    start++;
                    tail = tail.substring(start);
                }
                shortened = head.concat(tail);
            } else {
                shortened = str;
            }
            return builder.append(shortened).toString();
        } catch (Throwable e) {
            return StringBuilders.concat("\u2026", str);
        }
    }

    /**
     * Null gives the fixed text "null e", and a null or empty message falls back to toString.
     */
    public static String describeMessage(Throwable th) {
        if (th == null) {
            return "null e";
        }
        if (!isEmpty(th.getMessage())) {
            return th.getMessage();
        }
        return th.toString();
    }

    public static String describeThrowable(Throwable th) {
        if (!isEmpty(th.getMessage())) {
            return new StringBuilder(th.getClass().getName()).append(": ").append(th.getMessage()).toString();
        }
        return th.toString();
    }

    /**
     * Fetches the four edge-glow fields by name with ByteOrder2.getFieldValue and tints each
     * through setEdgeColor, which skips null values. On legacy API levels, or on any failure,
     * nothing further happens.
     */
    public static void setEdgeGlowColor(ViewGroup viewGroup, int i) {
        try {
            if (!DeviceInfo.isLegacyApi()) {
                setEdgeColor(i, ByteOrder2.getFieldValue(viewGroup, "mEdgeGlowTop"));
                setEdgeColor(i, ByteOrder2.getFieldValue(viewGroup, "mEdgeGlowBottom"));
                setEdgeColor(i, ByteOrder2.getFieldValue(viewGroup, "mEdgeGlowRight"));
                setEdgeColor(i, ByteOrder2.getFieldValue(viewGroup, "mEdgeGlowLeft"));
            }
        } catch (Throwable unused) {
        }
    }

    /**
     * Each element is cast to CharSequence when the loop reaches it, so an element of any other
     * type throws ClassCastException partway through.
     */
    public static String joinWith(String str, Iterable iterable) {
        SftpServerWidget sftpServerWidget = new SftpServerWidget(str);
        for (CharSequence sequence : (Iterable<CharSequence>) iterable) {
            sftpServerWidget.append3(sequence);
        }
        return sftpServerWidget.toString();
    }

    public static String resolvePath(String str) {
        return !isEmpty(str) && !isRelativePath(str) && !FileUrlCheck.isSupported(str) ? IoUtils.getBaseUrl(new ErrorReporter2(str)) : str;
    }

    /**
     * Returns the last path segment. Local paths lose one trailing slash, so "/a/b/" gives "b",
     * while "/" stays "/". For a URL with an empty or root path, the result is "" when
     * startDefault is set and the authority otherwise.
     */
    public static String getFileName(String str, boolean startDefault, boolean addQueryParam) {
        if (isEmpty(str)) {
            return str;
        }
        if (isRelativePath(str)) {
            if (str.equals("/")) {
                return str;
            }
        } else {
            UrlParts parts = (UrlParts) new ErrorReporter2(str).uri;
            String path = parts.path.value();
            String query = parts.query.value();
            // The query is kept only when addQueryParam is set or the query has no '=' past its
            // first char. For path "/x/a.txt" with query "v=1", the name is "a.txt" by default and
            // "a.txt?v=1" with addQueryParam.
            if (!isEmpty(query) && (addQueryParam || query.indexOf(61) <= 0)) {
                path = StringBuilders.concat3(isEmpty(path) ? "" : path, "?", query);
            }
            if (isEmpty(path) || "/".equals(path)) {
                if (startDefault) {
                    return "";
                }
                return parts.getAuthority();
            }
            str = path;
        }
        if (str.endsWith("/")) {
            str = StringBuilders.removeLast(1, 0, str);
        }
        int lastIndexOf = str.lastIndexOf(47);
        return lastIndexOf >= 0 ? str.substring(lastIndexOf + 1) : str;
    }

    /**
     * Picks the Charset overload where DeviceInfo reports it, else the charset-name overload,
     * which is why UnsupportedEncodingException is declared. There is no fallback encoding.
     */
    public static byte[] encodeString(String str, Charset charset) throws UnsupportedEncodingException {
        if (DeviceInfo.hasCharsetStringApi()) {
            return str.getBytes(charset);
        }
        return str.getBytes(charset.name());
    }

    /**
     * An empty base counts as the root, and an empty or "/" name returns the base unchanged. One
     * leading and one trailing slash are cut from the name, so joinPath("/a", "/b/") gives "/a/b".
     * A base that already ends in "/" gets no second slash.
     */
    public static String joinPath(String str, String name) {
        if (isEmpty(str)) {
            str = "/";
        }
        if (name == null) {
            name = StringBuilders.plus(name, "");
        }
        if (name.length() != 0 && !name.equals("/")) {
            if (name.charAt(0) == '/') {
                name = name.substring(1);
            }
            if (name.endsWith("/")) {
                name = StringBuilders.removeLast(1, 0, name);
            }
            if (isRelativePath(str)) {
                if (str.endsWith("/")) {
                    return str.concat(name);
                }
                return StringUtils.join3(str, "/", name);
            }
            // For URLs the cleaned name is passed to appendEncodedPath on the builder of
            // IoUtils.parseUri's result.
            str = IoUtils.parseUri(str, false).buildUpon().appendEncodedPath(name).build().toString();
        }
        return str;
    }

    public static String decodeStrict(byte[] bytes, Charset charset) throws UnsupportedEncodingException {
        if (bytes == null) {
            return null;
        }
        if (DeviceInfo.hasCharsetStringApi()) {
            return new String(bytes, charset);
        }
        return new String(bytes, charset.name());
    }

    /**
     * Cuts the extension and its dot: "a.txt" gives "a", while "archive" and "a." (empty
     * extension) come back unchanged.
     */
    public static String stripExtension(String str) {
        String extension = getExtension(str);
        return !isEmpty(extension) ? str.substring(0, (str.length() - extension.length()) - 1) : str;
    }

    // Makes the name file-system safe and drops trailing separator-like characters.
    public static String trimSafeFileName(String str) {
        if (isEmpty(str)) {
            return str;
        }
        String name;
        // Removes the last char while it is one of the listed endings, so "name - " ends as
        // "name", and a name made only of them becomes empty. Several listed code points equal
        // substitutes that escapeFileName writes, so trailing escaped separators are removed too.
        for (name = toSafeFileName(str); name.endsWith("-") || name.endsWith("<") || name.endsWith("\ua789")
                || name.endsWith("\u201c") || name.endsWith("\uff5c") || name.endsWith("\ufe56") || name.endsWith("/")
                || name.endsWith("_") || name.endsWith("\u066d") || name.endsWith("+") || name.endsWith("=")
                || name.endsWith(" "); name = StringBuilders.removeLast(1, 0, name)) {
        }
        return name;
    }

    /**
     * Strings containing "://" are returned untouched. The first char and each char after one of "
     * -_&%$#@!*" are upper-cased, and the others keep their case, so "my-file name" gives "My-File
     * Name".
     */
    public static String capitalizeWords(String str) {
        if (!isEmpty(str) && !str.contains("://")) {
            if (str.length() == 1) {
                return str.toUpperCase(Locale.ROOT);
            }
            char[] charArray = str.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                if (i == 0 || " -_&%$#@!*".indexOf(charArray[i - 1]) >= 0) {
                    charArray[i] = Character.toUpperCase(charArray[i]);
                }
            }
            return new String(charArray);
        }
        return str;
    }

    public static String unescapeJava(String str) {
        if (str == null) {
            return null;
        }
        return str.replace("\\'", "'").replace("\\\"", "\"").replace("\\n", "\n").replace("\\t", "\t").replace("\\\\", "\\");
    }

    // Escapes text for use as an Android string resource value.
    public static String escapeQuotes(String str) {
        if (str == null) {
            return null;
        }
        // Entities come first. The loop then puts a backslash before each quote not already
        // preceded by one, keeps a backslash that starts an escape for a quote, backslash, n or t,
        // doubles any other backslash, and writes real newlines and tabs as escapes. For example,
        // it's becomes it\'s and a\b becomes a\\b.
        String escaped = str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < escaped.length(); i++) {
            char charAt = escaped.charAt(i);
            if (charAt == '\"') {
                if (i == 0 || escaped.charAt(i - 1) != '\\') {
                    sb.append('\\');
                }
                sb.append('\"');
            } else if (charAt == '\'') {
                if (i == 0 || escaped.charAt(i - 1) != '\\') {
                    sb.append('\\');
                }
                sb.append('\'');
            } else if (charAt == '\\') {
                int next = i + 1;
                if (next < escaped.length()) {
                    char nextChar = escaped.charAt(next);
                    if (nextChar == '\"' || nextChar == '\'' || nextChar == '\\' || nextChar == 'n' || nextChar == 't') {
                        sb.append('\\');
                        continue;
                    }
                }
                sb.append("\\\\");
            } else if (charAt == '\n') {
                sb.append("\\n");
            } else if (charAt == '\t') {
                sb.append("\\t");
            } else {
                sb.append(charAt);
            }
        }
        String string = sb.toString();
        // A leading @ or ? gets a backslash, since Android resource values starting with them are
        // read as references.
        if (!string.startsWith("@") && !string.startsWith("?")) {
            return string;
        }
        return "\\".concat(string);
    }

    /**
     * & is replaced first so the entities added afterwards are not escaped again.
     */
    public static String escapeHtml(String str) {
        if (str == null) {
            return null;
        }
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Takes the text after the last dot anywhere in the string, once one trailing slash is
     * dropped, so dots in folder names count. Null or no dot gives an empty string.
     */
    public static String getExtension(String str) {
        if (str == null) {
            return "";
        }
        if (str.endsWith("/")) {
            str = StringBuilders.removeLast(1, 0, str);
        }
        int lastIndexOf = str.lastIndexOf(46);
        if (lastIndexOf >= 0) {
            return str.substring(lastIndexOf + 1);
        }
        return "";
    }

    /**
     * The last segment is taken first, so "/d/a.tar.gz" gives "gz".
     */
    public static String getFileExtension(String str) {
        return getExtension(getFileName(str, false, false));
    }

    /**
     * A string not starting with a digit is reduced to its first char, so "abc" gives "a".
     * Otherwise the leading digits are collected and passed to AppUtils4.parseIntOr with -1 as
     * fallback, so "42abc" gives "42".
     */
    public static String sanitizeLeadingDigits(String str) {
        if (isEmpty(str)) {
            return str;
        }
        int i = 0;
        StringBuilder sb = new StringBuilder("" + str.charAt(0));
        if (!Character.isDigit(str.charAt(0))) {
            return sb.toString();
        }
        while (true) {
            i++;
            if (i < str.length()) {
                char charAt = str.charAt(i);
                if (Character.isDigit(charAt)) {
                    sb.append(charAt);
                    continue;
                }
            }
            return "" + AppUtils4.parseIntOr(-1, sb.toString());
        }
    }

    /**
     * Empty input gives an empty array. Patterns are cached by regex text and compiled only on a
     * miss, and i is Pattern.split's limit. When the split yields nothing, as ",," split on ","
     * with limit 0 does, the input itself becomes the only element.
     */
    public static String[] splitCached(String str, int i, String regex) {
        if (isEmpty(str)) {
            return new String[0];
        }
        java.util.Map map = PATTERN_CACHE;
        Pattern pattern = (Pattern) map.get(regex);
        if (pattern == null) {
            pattern = Pattern.compile(regex);
            map.put(regex, pattern);
        }
        String[] parts = pattern.split(str, i);
        if (parts != null && parts.length != 0) {
            return parts;
        }
        return new String[]{str};
    }

    /**
     * Collects the pieces between separators c, starting at index start, and drops empty ones. The
     * list is returned as soon as it holds max pieces; a max of zero or less is never reached. A
     * non-empty tail after the last separator is added too. Example: ('/', 0, 2, "/a//b/c") gives
     * [a, b].
     */
    public static ArrayList splitToList(char c, int start, int max, String str) {
        ArrayList arrayList = new ArrayList<>();
        if (str != null && str.length() > 0) {
            int indexOf = str.indexOf(c, start);
            while (indexOf >= 0) {
                String part = str.substring(start, indexOf);
                if (part.length() > 0) {
                    arrayList.add(part);
                    if (arrayList.size() == max) {
                        return arrayList;
                    }
                }
                start = indexOf + 1;
                indexOf = str.indexOf(c, start);
            }
            if (start < str.length()) {
                String rest = str.substring(start);
                if (rest.length() > 0) {
                    arrayList.add(rest);
                }
            }
        }
        return arrayList;
    }

    /**
     * Each of < > : " | ? \ * maps to one fixed substitute char, and newline, carriage return, tab
     * and DEL become '_'. The slash is kept, so separators survive; toSafeFileName replaces it as
     * well.
     */
    public static String escapeFileName(String str) {
        if (str == null) {
            return null;
        }
        return str.replace('<', (char) 65124).replace('>', (char) 65125).replace(':', (char) 42889).replace('\"', (char) 8220).replace('|', (char) 65372).replace('?', (char) 65046).replace('\\', (char) 65340).replace('\n', '_').replace('\r', '_').replace('\t', '_').replace('*', (char) 1645).replace((char) 127, '_');
    }

    public static String toSafeFileName(String str) {
        if (str == null) {
            return null;
        }
        return escapeFileName(str).replace('/', (char) 8725);
    }

    public static String ensureLeadingSlash(String str) {
        if (isEmpty(str)) {
            return str;
        }
        while (str.startsWith(" ")) {
            str = str.substring(1);
        }
        if (str.length() == 0 || str.equals("/")) {
            return str;
        }
        if (str.endsWith("/")) {
            str = StringBuilders.removeLast(1, 0, str);
        }
        int indexOf = str.indexOf(47);
        return indexOf > 0 && str.charAt(indexOf - 1) != ':' ? "/".concat(str) : str;
    }

    /**
     * Empty input and "/" both give "/". Otherwise a leading slash is ensured and one trailing
     * slash removed, so "a/b/" gives "/a/b"; z also applies escapeFileName.
     */
    public static String normalizePath(String str, boolean z) {
        if (!isEmpty(str) && !"/".equals(str)) {
            if (str.charAt(0) != '/') {
                str = "/".concat(str);
            }
            if (str.charAt(str.length() - 1) == '/') {
                str = StringBuilders.removeLast(1, 0, str);
            }
            return z ? escapeFileName(str) : str;
        }
        return "/";
    }

    /**
     * Rebuilds str from its parent and a toSafeFileName form of its last segment. When the path
     * exceeds 255 chars and the overflow is shorter than the name, the name is cut to 255 chars
     * with its extension kept. For example, a 300-char name ending ".txt" keeps its first 251
     * chars plus ".txt".
     */
    public static String buildSafePath(String str) {
        if (str == null) {
            return null;
        }
        String parentPath = getParentPath(str);
        String safeFileName = toSafeFileName(getFileName(str, false, false));
        if (str.length() > 255 && str.length() - 255 < safeFileName.length()) {
            String extension = getExtension(safeFileName);
            if (extension.length() > 0) {
                safeFileName = StringBuilders.appendTwo(new StringBuilder(safeFileName.substring(0, 254 - extension.length())), ".", extension);
            } else {
                safeFileName = safeFileName.substring(0, 255);
            }
        }
        return joinPath(parentPath, safeFileName);
    }

    /**
     * Formats str with i as its only argument, so "_%d" with 3 gives "_3". An empty str, or a
     * format that throws and is logged, falls back to StringBuilders.concatInt with " (" and ")"
     * around i.
     */
    public static String formatNumbered(int i, String str) {
        if (!isEmpty(str)) {
            try {
                return String.format(str, Integer.valueOf(i));
            } catch (Throwable th) {
                AppLogger.errorTagged("AutoNumFormat", StringBuilders.builderOf(str, " > ").append(describeThrowable(th)).toString());
            }
        }
        return StringBuilders.concatInt(" (", i, ")");
    }

    public static byte[] getBytesOrDefault(String str, String str2) {
        try {
            return str.getBytes(str2);
        } catch (Throwable unused) {
            return str.getBytes();
        }
    }

    public static byte[] getBytesOrNull(String str, Charset charset) {
        if (str == null) {
            return null;
        }
        if (charset != null) {
            try {
                return encodeString(str, charset);
            } catch (Throwable unused) {
            }
        }
        return str.getBytes();
    }

    public static String decodeRange(byte[] bytes, int offset, int length, Charset charset) {
        if (charset != null) {
            try {
                if (DeviceInfo.hasCharsetStringApi()) {
                    return new String(bytes, offset, length, charset);
                }
                return new String(bytes, offset, length, charset.name());
            } catch (Throwable unused) {
            }
        }
        return new String(bytes);
    }

    public static String buildNumberedName(String str, String str2, int i, String str3, boolean z) {
        String numbered = formatNumbered(i, str3);
        // With z, numbered is inserted before the last segment: "/d/f.txt" becomes "/d/" +
        // numbered + "f.txt". A string without a slash gets numbered as a prefix.
        if (z) {
            int lastIndexOf = str.lastIndexOf(47);
            if (lastIndexOf >= 0) {
                StringBuilder builder = new StringBuilder(str.substring(0, lastIndexOf)).append("/").append(numbered);
                lastIndexOf++;
                return builder.append(str.substring(lastIndexOf)).toString();
            }
            return numbered.concat(str);
        }
        // Otherwise str2 is the new extension: numbered goes before the last dot and str2 replaces
        // what followed it, so a non-empty str2 needs a dot in str. A "001" str2 on a name ending
        // ".7z.001", in any case, puts numbered before that suffix. An empty str2 appends numbered
        // at the end.
        if (!isEmpty(str2)) {
            if ("001".equals(str2)) {
                Locale locale = Locale.ROOT;
                if (str.toLowerCase(locale).endsWith(".7z.001")) {
                    int lastIndexOf = str.toLowerCase(locale).lastIndexOf(".7z.001");
                    return new StringBuilder(str.substring(0, lastIndexOf)).append(numbered).append(str.substring(lastIndexOf)).toString();
                }
            }
            return StringBuilders.appendThree(new StringBuilder(str.substring(0, str.lastIndexOf(46))), numbered, ".", str2);
        }
        return StringBuilders.plus(str, numbered);
    }

    /**
     * Builds a name-based UUID from str's bytes and returns the 9 chars after the first hyphen,
     * which are the second group, a hyphen and the third group, upper-cased. Equal inputs give
     * equal results.
     */
    public static String shortUuid(String str) {
        String string = UUID.nameUUIDFromBytes(getBytesOrNull(str, Charsets2.DEFAULT_CHARSET)).toString();
        int indexOf = string.indexOf(45);
        return string.substring(indexOf + 1, indexOf + 10).toUpperCase(Locale.ROOT);
    }

    /**
     * Empty input gives 0. Otherwise hash starts at 17 and becomes hash * 37 + char for each char,
     * wrapping on overflow, so "a" gives 17 * 37 + 97 = 726.
     */
    public static int hashString(String str) {
        int length = str.length();
        if (length <= 0) {
            return 0;
        }
        int hash = 17;
        for (int i = 0; i < str.length(); i++) {
            hash = (hash * 37) + str.charAt(i);
        }
        return hash;
    }

    public static boolean isRelativePath(String str) {
        if (isEmpty(str)) {
            return false;
        }
        if (IoUtils.startsWithIgnoreCase(str, "file://")) {
            return true;
        }
        int indexOf = str.indexOf(47);
        return indexOf < 2 || str.charAt(indexOf - 1) != ':' || str.charAt(indexOf + 1) != '/';
    }

    /**
     * An empty set gives true, and the first element that fails isRelativePath ends the scan with
     * false.
     */
    public static boolean allRelative(LinkedHashSet set) {
        Iterator it = set.iterator();
        while (it.hasNext()) {
            if (!isRelativePath((String) it.next())) {
                return false;
            }
        }
        return true;
    }

    public static boolean isContentUri(String str) {
        return str != null && str.length() >= 10 && str.substring(0, 10).equalsIgnoreCase("content://");
    }

    public static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    // ---- The same helpers under the names other files call them by.

    /** The full stack trace of th. */
    public static String stackTrace(Throwable th) { return StringUtils.getStackTrace(th); }
    public static String stackTraceOf(Throwable th) { return StringUtils.getStackTrace(th); }
    public static String getStackTrace(Throwable th) { return StringUtils.getStackTrace(th); }
    public static String stackTraceString(Throwable th) { return StringUtils.getStackTrace(th); }
    public static String stackTraceToString(Throwable th) { return StringUtils.getStackTrace(th); }
    public static String getStackTraceString(Throwable th) { return StringUtils.getStackTrace(th); }
    public static String toStackTrace(Throwable th) { return StringUtils.getStackTrace(th); }
    public static String traceOf(Throwable th) { return StringUtils.getStackTrace(th); }
    public static String stackOf(Throwable th) { return StringUtils.getStackTrace(th); }
    public static String toStackString(Throwable th) { return StringUtils.getStackTrace(th); }
    public static String List(Throwable th) { return StringUtils.getStackTrace(th); }

    /** Class name and message of th, as describeThrowable; null gives "null". */
    public static String describe(Throwable th) { return StringUtils.describe(th); }
    public static String describeError(Throwable th) { return StringUtils.describe(th); }
    public static String throwableToString(Throwable th) { return StringUtils.describe(th); }
    public static String errorMessage(Throwable th) { return StringUtils.describe(th); }
    public static String toLogString(Throwable th) { return StringUtils.describe(th); }
    public static String toLogMessage(Throwable th) { return StringUtils.describe(th); }
    public static String toErrorText(Throwable th) { return StringUtils.describe(th); }
    public static String errorText(Throwable th) { return StringUtils.describe(th); }
    public static String errorDetails(Throwable th) { return StringUtils.describe(th); }
    public static String fullMessage(Throwable th) { return StringUtils.describe(th); }
    public static String formatThrowable(Throwable th) { return StringUtils.describe(th); }
    public static String stackTraceMessage(Throwable th) { return StringUtils.describe(th); }


    /**
     * Java's + renders a null argument as the text "null".
     */
    public static String concat(String a, String b) { return a + b; }
    public static String concat(String a, String b, String c) { return a + b + c; }

    public static boolean isSpecialPath(String str) { return ItemUtils.isSpecial(str); }

    /**
     * Stand-in (README): the bundled data assets are stored under hidden names, and the encoding that
     * makes them is not written here. No asset name is produced, so the caller logs and goes on
     * without the bundled file.
     */
    public static String encodeName(String name) {
        throw new UnsupportedOperationException("hidden asset name: " + name);
    }
}
