package libs;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Maps file extensions to MIME types and back, and sorts extensions into the kinds of file the
 * viewers, editors and thumbnails handle. Extensions are taken without the dot and in any case.
 */
public final class MimeTypes {
    /** Extension to its MIME type: the first type that lists the extension wins. */
    public static final LinkedHashMap<String, String> extMap = new LinkedHashMap<>();
    /** MIME type to all extensions that stand for it, preferred extension first. */
    public static final LinkedHashMap<String, List<String>> mimeMap = new LinkedHashMap<>();
    /** MIME type to its preferred extension. */
    public static final LinkedHashMap<String, String> typeMap = new LinkedHashMap<>();

    /** Documents in MIME (RFC 822/2557) form: web archives and mails. */
    public static final Set<String> knownMimes = set("mht", "mhtml", "eml", "mime");
    /** Archives that are opened through their own file system rather than shown as content. */
    public static final Set<String> ARCHIVE_EXTENSIONS = set("zip", "jar", "apk", "apks", "xapk", "apkm", "7z", "rar",
            "tar", "gz", "tgz", "bz2", "tbz2", "xz", "txz", "epub", "maff", "cbz", "cbr", "cb7", "cbt");
    /** Word-processor files that are converted to HTML before they are shown. */
    public static final Set<String> CONVERTIBLE_EXTENSIONS = set("dotx", "docm");
    /** Text kept outside the known-text kinds that still gets a long preview. */
    public static final Set<String> textExtensions = set("properties", "prop", "cfg", "conf", "config", "ini", "inf",
            "gradle", "pro", "mk", "cmake", "toml", "yaml", "yml", "env", "gitignore", "srt", "sub", "vtt", "ass", "ssa",
            "lrc", "nfo", "diz", "csv", "tsv", "xml", "plist", "manifest", "rc", "tex", "bib", "sql", "patch", "diff");
    /** Extensions whose icon shows "@": mail files. */
    public static final Set<String> specialNames = set("eml", "emlx", "msg", "mbox", "mbx", "vcf");

    private static final Set<String> PLAIN_TEXT = set("txt", "text", "log", "asc", "nfo", "diz", "csv", "tsv", "ini",
            "cfg", "conf", "properties", "prop", "srt", "sub", "vtt", "lrc", "readme");
    private static final Set<String> MARKUP = set("html", "htm", "xhtml", "xht", "xml", "xsl", "xslt", "svg", "md",
            "markdown", "rst", "tex", "json", "yaml", "yml", "toml", "plist", "rss", "atom", "opf", "ncx", "fxml");
    private static final Set<String> SCRIPTS = set("sh", "bash", "zsh", "ksh", "csh", "bat", "cmd", "ps1", "py",
            "pyw", "pl", "pm", "rb", "php", "js", "mjs", "lua", "tcl", "awk", "sed", "r", "vbs", "groovy", "kts");
    private static final Set<String> SOURCE = set("java", "kt", "kts", "c", "h", "cc", "cpp", "cxx", "hpp", "hh",
            "m", "mm", "cs", "go", "rs", "swift", "scala", "dart", "ts", "tsx", "jsx", "css", "scss", "less", "sql",
            "gradle", "smali", "asm", "s", "pas", "vb", "hs", "clj", "erl", "ex", "exs", "f90", "for", "d", "zig",
            "nim", "jl", "cmake", "mk", "makefile", "diff", "patch", "proto", "aidl", "gitignore");
    private static final Set<String> SHEETS = set("xls", "xlsx", "xlsm", "xlt", "xltx", "ods", "ots", "csv", "tsv");
    private static final Set<String> SLIDES = set("ppt", "pptx", "pptm", "pps", "ppsx", "pot", "potx", "odp", "otp");
    private static final Set<String> WORD = set("doc", "docx", "docm", "dot", "dotx", "odt", "ott", "rtf", "wpd",
            "wps");
    private static final Set<String> BOOKS = set("epub", "fb2", "mobi", "prc", "azw", "azw1", "azw2", "azw3", "kf8",
            "djvu", "djv", "pdf", "xps", "oxps", "cbz", "cbr", "cb7", "cbt");
    private static final Set<String> MOBI = set("mobi", "prc", "azw", "azw1", "azw2", "azw3", "kf8");
    private static final Set<String> COMICS = set("cbz", "cbr", "cb7", "cbt", "cba");
    private static final Set<String> KEYSTORES = set("jks", "bks", "keystore", "p12", "pfx", "pem", "crt", "cer",
            "der", "key", "pub", "ppk", "asc", "gpg", "pgp", "kdbx");
    private static final Set<String> FONTS = set("ttf", "otf", "ttc", "otc", "woff", "woff2", "pfb", "pfa", "fnt");
    private static final Set<String> RAW = set("raw", "dng");
    private static final Set<String> RAW_IMAGES = set("3fr", "ari", "arw", "bay", "crw", "cr2", "cr3", "cap",
            "dcs", "dcr", "dng", "drf", "eip", "erf", "fff", "gpr", "iiq", "k25", "kdc", "mdc", "mef", "mos", "mrw",
            "nef", "nrw", "obm", "orf", "pef", "ptx", "pxn", "r3d", "raf", "rwl", "rw2", "rwz", "sr2", "srf", "srw",
            "x3f");
    private static final Set<String> VECTOR = set("svg", "svgz", "eps", "ai", "wmf", "emf", "cdr");
    /** Formats the platform decoders do not read, decoded by the image add-on instead. */
    private static final Set<String> EXTRA_IMAGES = set("psd", "tga", "dds", "ktx", "ktx2", "pcx", "ppm", "pgm",
            "pbm", "pnm", "xcf", "jp2", "jpx", "j2k", "jxl", "flif", "exr", "hdr", "qoi", "pcd");
    private static final Set<String> PREVIEWABLE = set("jpg", "jpeg", "jpe", "jfif", "pjpeg", "png", "apng", "gif",
            "bmp", "wbmp", "webp", "ico", "cur", "heic", "heif", "avif", "jxl", "tgs", "svg");
    private static final Set<String> ANIMATED = set("gif", "apng", "webp", "avif", "avis", "jxl", "tgs", "mng");
    private static final Set<String> TRANSPARENT = set("png", "apng", "webp", "gif", "ico", "cur", "svg", "avif",
            "heif", "tga", "psd");
    private static final Set<String> HDR = set("avif", "heic", "heif", "jxl", "exr", "hdr");
    private static final Set<String> MATROSKA = set("mkv", "mka", "mk3d", "mks", "webm");
    /** Kinds with metadata that the media tag reader can show though no tag format names them. */
    private static final Set<String> METADATA = set("opus", "spx", "oga", "ogv", "ogm", "mkv", "mka", "webm",
            "tta", "aac", "ac3", "dts", "caf", "m4v", "3g2", "avi", "flv", "asf", "mpc", "dsf", "dff", "aiff");
    private static final Set<String> COVER_VIDEO = set("mp4", "m4v", "mov", "3gp", "3g2", "mkv", "webm");
    private static final Set<String> TAG_AUDIO = set("mp3", "flac", "ogg", "oga", "opus", "spx", "m4a", "m4b",
            "m4p", "aac", "wma", "wav", "aif", "aiff", "aifc", "dsf", "ape", "mpc", "wv", "tta", "ra", "rm");
    private static final Set<String> PLAYLISTS = set("m3u", "m3u8", "pls", "xspf", "asx", "wpl", "wax", "cue");
    // The reader shows these as HTML sections (MOBI through ArchiveProvider2); FB2 is paginated as text.
    private static final Set<String> WEB_DOCUMENTS = set("html", "htm", "xhtml", "xht", "mht", "mhtml", "maff",
            "webarchive", "chm", "mobi", "prc", "azw", "md", "txt");
    private static final Set<String> PACKAGE_EXTENSIONS = set("apks", "xapk", "apkm");
    private static final Set<String> PACKAGE_MIMES = set("application/vnd.android.apks",
            "application/vnd.android.xapk", "application/vnd.apkm", "application/xapk-package-archive");
    private static final Set<String> FONT_MIMES = set("font/ttf", "font/otf", "font/collection", "font/woff",
            "font/woff2", "font/sfnt", "application/x-font-ttf", "application/x-font-otf", "application/font-sfnt",
            "application/x-font-truetype", "application/x-font-opentype", "application/vnd.ms-opentype",
            "application/x-font-type1", "application/x-font");

    /** Each row: a MIME type, then its extensions, preferred first. */
    private static final String[] TABLE = {
            "text/plain txt text log asc conf cfg ini properties prop nfo diz readme",
            "text/html html htm shtml",
            "application/xhtml+xml xhtml xht",
            "text/xml xml xsl xslt fxml plist",
            "application/xml xml",
            "text/css css",
            "text/csv csv",
            "text/tab-separated-values tsv",
            "text/markdown md markdown",
            "text/x-rst rst",
            "text/calendar ics ifb",
            "text/x-vcard vcf vcard",
            "text/vtt vtt",
            "application/x-subrip srt",
            "text/x-ssa ssa ass",
            "application/x-sub sub",
            "text/x-java java",
            "text/x-kotlin kt kts",
            "text/x-csrc c",
            "text/x-chdr h",
            "text/x-c++src cpp cc cxx c++",
            "text/x-c++hdr hpp hh hxx h++",
            "text/x-csharp cs",
            "text/x-go go",
            "text/rust rs",
            "text/x-swift swift",
            "text/x-python py pyw",
            "text/x-perl pl pm",
            "text/x-ruby rb",
            "application/x-php php",
            "text/x-lua lua",
            "text/x-sql sql",
            "text/x-diff diff patch",
            "text/x-tex tex ltx",
            "text/x-sh sh bash zsh ksh",
            "application/x-bat bat cmd",
            "application/x-smali smali",
            "text/javascript js mjs",
            "application/typescript ts tsx",
            "application/json json",
            "application/x-yaml yaml yml",
            "application/toml toml",
            "application/rss+xml rss",
            "application/atom+xml atom",
            "message/rfc822 eml mime mht mhtml",
            "multipart/related mht mhtml",
            "application/vnd.ms-outlook msg",
            "application/mbox mbox mbx",
            "application/x-maff maff",
            "application/x-webarchive webarchive",
            "application/pdf pdf",
            "application/rtf rtf",
            "application/msword doc dot",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document docx",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.template dotx",
            "application/vnd.ms-word.document.macroenabled.12 docm",
            "application/vnd.ms-excel xls xlt xla",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet xlsx",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.template xltx",
            "application/vnd.ms-excel.sheet.macroenabled.12 xlsm",
            "application/vnd.ms-powerpoint ppt pps pot",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation pptx",
            "application/vnd.openxmlformats-officedocument.presentationml.slideshow ppsx",
            "application/vnd.openxmlformats-officedocument.presentationml.template potx",
            "application/vnd.ms-powerpoint.presentation.macroenabled.12 pptm",
            "application/vnd.oasis.opendocument.text odt",
            "application/vnd.oasis.opendocument.text-template ott",
            "application/vnd.oasis.opendocument.spreadsheet ods",
            "application/vnd.oasis.opendocument.spreadsheet-template ots",
            "application/vnd.oasis.opendocument.presentation odp",
            "application/vnd.oasis.opendocument.presentation-template otp",
            "application/vnd.oasis.opendocument.graphics odg",
            "application/vnd.ms-xpsdocument xps",
            "application/oxps oxps",
            "application/vnd.ms-htmlhelp chm",
            "application/epub+zip epub",
            "application/x-fictionbook+xml fb2",
            "application/x-mobipocket-ebook mobi prc",
            "application/vnd.amazon.ebook azw azw1 azw2 azw3 kf8",
            "image/vnd.djvu djvu djv",
            "application/vnd.adobe.adept+xml acsm",
            "application/vnd.comicbook+zip cbz",
            "application/vnd.comicbook-rar cbr",
            "application/x-cb7 cb7",
            "application/x-cbt cbt",
            "application/vnd.android.package-archive apk",
            "application/vnd.android.apks apks",
            "application/vnd.android.xapk xapk",
            "application/vnd.apkm apkm",
            "application/java-archive jar aar war ear",
            "application/zip zip zipx",
            "application/x-7z-compressed 7z",
            "application/vnd.rar rar",
            "application/x-rar-compressed rar",
            "application/x-tar tar gtar",
            "application/gzip gz gzip tgz",
            "application/x-bzip2 bz2 bzip2 tbz2",
            "application/x-xz xz txz",
            "application/x-lzma lzma",
            "application/x-lzip lz",
            "application/x-lz4 lz4",
            "application/zstd zst",
            "application/x-brotli br",
            "application/x-compress z",
            "application/x-arj arj",
            "application/x-lzh-compressed lzh lha",
            "application/x-cpio cpio",
            "application/x-archive ar",
            "application/vnd.ms-cab-compressed cab",
            "application/x-msi msi",
            "application/x-rpm rpm",
            "application/vnd.debian.binary-package deb",
            "application/x-iso9660-image iso",
            "application/x-apple-diskimage dmg",
            "application/x-raw-disk-image img",
            "application/x-chrome-extension crx",
            "application/vnd.apple.pkpass pkpass",
            "application/x-shockwave-flash swf",
            "application/octet-stream bin dat",
            "application/x-sqlite3 db sqlite sqlite3",
            "application/x-java-keystore jks keystore",
            "application/x-bouncycastle-keystore bks",
            "application/x-pkcs12 p12 pfx",
            "application/x-pem-file pem",
            "application/x-x509-ca-cert crt cer der",
            "application/pgp-keys asc gpg pgp key",
            "application/x-keepass2 kdbx",
            "application/x-bittorrent torrent",
            "application/x-mpegurl m3u8 m3u",
            "audio/x-mpegurl m3u",
            "audio/x-scpls pls",
            "application/xspf+xml xspf",
            "video/x-ms-asf asx asf",
            "application/vnd.ms-wpl wpl",
            "application/x-cue cue",
            "font/ttf ttf",
            "font/otf otf",
            "font/collection ttc otc",
            "font/woff woff",
            "font/woff2 woff2",
            "application/x-font-type1 pfb pfa",
            "image/jpeg jpg jpeg jpe jfif pjpeg jps jpf",
            "image/png png",
            "image/apng apng",
            "image/gif gif",
            "image/bmp bmp",
            "image/vnd.wap.wbmp wbmp",
            "image/webp webp",
            "image/x-icon ico cur",
            "image/tiff tif tiff",
            "image/heic heic",
            "image/heif heif mif1",
            "image/avif avif avis",
            "image/jxl jxl",
            "image/svg+xml svg svgz",
            "image/vnd.adobe.photoshop psd",
            "image/x-tga tga",
            "image/vnd.ms-dds dds",
            "image/ktx ktx",
            "image/ktx2 ktx2",
            "image/jp2 jp2 j2k",
            "image/jpx jpx",
            "image/x-portable-anymap pnm",
            "image/x-portable-pixmap ppm",
            "image/x-portable-graymap pgm",
            "image/x-portable-bitmap pbm",
            "image/x-pcx pcx",
            "image/x-xcf xcf",
            "image/x-exr exr",
            "image/vnd.radiance hdr",
            "image/qoi qoi",
            "image/x-photo-cd pcd",
            "image/flif flif",
            "application/x-tgsticker tgs",
            "application/postscript eps ai ps",
            "image/wmf wmf",
            "image/emf emf",
            "image/x-adobe-dng dng",
            "image/x-canon-cr2 cr2",
            "image/x-canon-cr3 cr3",
            "image/x-canon-crw crw",
            "image/x-nikon-nef nef nrw",
            "image/x-sony-arw arw srf sr2",
            "image/x-fuji-raf raf",
            "image/x-olympus-orf orf",
            "image/x-panasonic-rw2 rw2 rwl",
            "image/x-pentax-pef pef ptx",
            "image/x-samsung-srw srw",
            "image/x-sigma-x3f x3f",
            "image/x-kodak-dcr dcr kdc k25",
            "image/x-minolta-mrw mrw",
            "image/x-hasselblad-3fr 3fr fff",
            "image/x-phaseone-iiq iiq",
            "image/x-leaf-mos mos",
            "image/x-mamiya-mef mef",
            "image/x-epson-erf erf",
            "image/x-gopro-gpr gpr",
            "image/x-panasonic-raw raw",
            "audio/mpeg mp3 mpga mp2 mp1 mpa",
            "audio/mp4 m4a m4b m4p",
            "audio/aac aac adts adt",
            "audio/flac flac",
            "audio/ogg ogg oga spx",
            "audio/opus opus",
            "audio/x-wav wav",
            "audio/x-ms-wma wma",
            "audio/amr amr",
            "audio/amr-wb awb",
            "audio/3gpp 3ga",
            "audio/midi mid midi rmi",
            "audio/x-aiff aif aiff aifc",
            "audio/x-ape ape",
            "audio/x-wavpack wv",
            "audio/x-musepack mpc mpp mp+",
            "audio/x-dsf dsf",
            "audio/x-dff dff",
            "audio/x-realaudio ra ram",
            "audio/basic au",
            "audio/ac3 ac3 a52",
            "audio/vnd.dts dts",
            "audio/x-caf caf",
            "audio/x-matroska mka",
            "audio/x-tta tta",
            "audio/x-it it",
            "audio/x-s3m s3m",
            "audio/x-xm xm",
            "audio/x-voc voc",
            "audio/x-w64 w64",
            "audio/x-ms-wax wax",
            "video/mp4 mp4 m4v mp4v mpeg4 f4v",
            "video/x-matroska mkv mk3d",
            "video/webm webm",
            "video/x-msvideo avi divx",
            "video/quicktime mov qt",
            "video/x-ms-wmv wmv wm",
            "video/x-flv flv",
            "video/mpeg mpeg mpg mpe m1v m2v mpeg1 mpeg2 mpv",
            "video/mp2t ts m2t m2ts mts tp trp",
            "video/3gpp 3gp 3gpp",
            "video/3gpp2 3g2 3gp2 3gpp2",
            "video/ogg ogv ogm ogx",
            "video/dvd vob vro",
            "video/x-dv dv",
            "video/vnd.rn-realvideo rm rmvb",
            "video/x-amv amv",
            "video/x-nsv nsv",
            "video/x-nut nut",
            "video/x-nuv nuv",
            "video/mxf mxf",
            "video/x-ms-wtv wtv",
            "video/x-ismv ismv",
            "video/hevc hevc",
            "video/h264 avc",
    };

    private static volatile boolean loaded;

    static {
        init(null);
    }

    private MimeTypes() {
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    /** Fills the lookup tables once; the context is not needed and may be null. */
    public static synchronized void init(Context context) {
        if (loaded) {
            return;
        }
        for (String row : TABLE) {
            String[] parts = row.split(" ");
            String mime = parts[0];
            List<String> exts = mimeMap.get(mime);
            if (exts == null) {
                exts = new ArrayList<>();
                mimeMap.put(mime, exts);
                typeMap.put(mime, parts[1]);
            }
            for (int i = 1; i < parts.length; i++) {
                if (!exts.contains(parts[i])) {
                    exts.add(parts[i]);
                }
                if (!extMap.containsKey(parts[i])) {
                    extMap.put(parts[i], mime);
                }
            }
        }
        loaded = true;
    }

    /** Asks the media scanner to index a local file that the player found readable. */
    public static void refresh(String path) {
        android.media.MediaScannerConnection.scanFile(AppContext.context, new String[]{path}, null, null);
    }

    /** The MIME type of an extension, or "" when it is unknown. */
    public static String getMimeType(String ext) {
        String mime = extMap.get(lower(ext));
        return mime == null ? "" : mime;
    }

    public static String getMime(String ext) {
        return getMimeType(ext);
    }

    public static String mimeOf(String ext) {
        return getMimeType(ext);
    }

    /** The MIME type of a file name or URL, from the extension of its last path segment. */
    public static String fromName(String name) {
        if (name == null) {
            return "";
        }
        int cut = name.indexOf('?');
        if (cut >= 0 && name.indexOf("://") > 0) {
            name = name.substring(0, cut);
        }
        return getMimeType(StringUtils2.getFileExtension(name));
    }

    /**
     * The preferred extension of a MIME type, or "" when it is unknown. Parameters such as
     * "; charset=utf-8" are ignored; an argument without '/' that is itself a known extension is
     * returned as it is.
     */
    public static String getExtensionForMime(String mime) {
        String type = lower(mime);
        int semi = type.indexOf(';');
        if (semi >= 0) {
            type = type.substring(0, semi).trim();
        }
        if (type.indexOf('/') < 0) {
            return extMap.containsKey(type) ? type : "";
        }
        String ext = typeMap.get(type);
        return ext == null ? "" : ext;
    }

    public static String getExtension(String mime) {
        return getExtensionForMime(mime);
    }

    public static String extensionFromMime(String mime) {
        return getExtensionForMime(mime);
    }

    public static String extensionFor(String mime) {
        return getExtensionForMime(mime);
    }

    public static String extensionForMime(String mime) {
        return getExtensionForMime(mime);
    }

    public static String extensionOf(String mime) {
        return getExtensionForMime(mime);
    }

    /**
     * All extensions of a MIME type; a type ending in "/*" gives those of every type in its
     * group. Null when none is known.
     */
    public static String[] extensionsFor(String mime) {
        String type = lower(mime);
        LinkedHashSet<String> out = new LinkedHashSet<>();
        if (type.endsWith("/*")) {
            String group = type.substring(0, type.length() - 1);
            for (String key : mimeMap.keySet()) {
                if (key.startsWith(group)) {
                    out.addAll(mimeMap.get(key));
                }
            }
        } else if (mimeMap.containsKey(type)) {
            out.addAll(mimeMap.get(type));
        }
        return out.isEmpty() ? null : out.toArray(new String[0]);
    }

    /**
     * The MIME types to try for a set of extensions: every type that lists one of them, then
     * each of their groups as "group/*".
     */
    public static List<String> expandMimeTypes(Set<String> extensions) {
        LinkedHashSet<String> types = new LinkedHashSet<>();
        LinkedHashSet<String> groups = new LinkedHashSet<>();
        for (String ext : extensions) {
            String e = lower(ext);
            for (java.util.Map.Entry<String, List<String>> entry : mimeMap.entrySet()) {
                if (entry.getValue().contains(e)) {
                    types.add(entry.getKey());
                    groups.add(entry.getKey().substring(0, entry.getKey().indexOf('/')) + "/*");
                }
            }
        }
        types.addAll(groups);
        return new ArrayList<>(types);
    }

    /** The pattern a MIME type is stored under for a default app: its group, as "group/*". */
    public static String toPattern(String mime) {
        String type = lower(mime);
        int slash = type.indexOf('/');
        return slash > 0 ? type.substring(0, slash) + "/*" : "*/*";
    }

    /** The MIME type a URI points at, from the extension of its decoded path. */
    public static String decodeUri(String uri) {
        Uri parsed = Uri.parse(uri);
        String path = parsed.getPath();
        if (StringUtils2.isEmpty(path)) {
            path = Uri.decode(uri);
        }
        return getMimeType(StringUtils2.getFileExtension(path));
    }

    /** Whether an extension has a known MIME type. */
    public static boolean isMimeType(String ext) {
        return extMap.containsKey(lower(ext));
    }

    public static boolean isImage(String ext) {
        return FileStateTracker.imageExtensions.contains(lower(ext));
    }

    public static boolean isVideo(String ext) {
        return FileStateTracker.videoExtensions.contains(lower(ext));
    }

    public static boolean isAudioExt(String ext) {
        return TAG_AUDIO.contains(lower(ext));
    }

    /** Audio or video. */
    public static boolean isMedia(String ext) {
        String e = lower(ext);
        return FileStateTracker.audioExtensions.contains(e) || FileStateTracker.videoExtensions.contains(e);
    }

    public static boolean isPlainText(String ext) {
        return PLAIN_TEXT.contains(lower(ext));
    }

    public static boolean isMarkup(String ext) {
        return MARKUP.contains(lower(ext));
    }

    public static boolean isSourceCode(String ext) {
        String e = lower(ext);
        return SOURCE.contains(e) || SCRIPTS.contains(e);
    }

    public static boolean isCode(String ext) {
        return isSourceCode(ext);
    }

    public static boolean isScript(String ext) {
        return SCRIPTS.contains(lower(ext));
    }

    /** Plain text, markup or source code. */
    public static boolean isText(String ext) {
        return isPlainText(ext) || isMarkup(ext) || isSourceCode(ext);
    }

    public static boolean isKnownText(String ext) {
        return isText(ext);
    }

    /** Text that the content viewer shows as a page. */
    public static boolean isViewable(String ext) {
        return isText(ext) || textExtensions.contains(lower(ext));
    }

    public static boolean isSheet(String ext) {
        return SHEETS.contains(lower(ext));
    }

    public static boolean isSlides(String ext) {
        return SLIDES.contains(lower(ext));
    }

    /** Word-processor, spreadsheet and presentation files. */
    public static boolean isOffice(String ext) {
        String e = lower(ext);
        return WORD.contains(e) || SHEETS.contains(e) && !"csv".equals(e) && !"tsv".equals(e) || SLIDES.contains(e);
    }

    public static boolean isOfficeDocument(String ext) {
        return isOffice(ext);
    }

    /** What the convert task (BrowseDrawerController.executeTask, task 11) takes: text, images, pdf, cbr and key stores; archives go by their name. */
    public static boolean isConvertible(String ext) {
        return isText(ext) || isImage(ext) || ",pdf,cbr,pkcs12,bks,jks,uber,".contains("," + lower(ext) + ",");
    }

    public static boolean isBook(String ext) {
        return BOOKS.contains(lower(ext));
    }

    /** E-books that have metadata of their own: epub, fb2, the mobi family and pdf. */
    public static boolean isDocument(String ext) {
        String e = lower(ext);
        return "epub".equals(e) || "fb2".equals(e) || "pdf".equals(e) || MOBI.contains(e);
    }

    /** The mobi family (mobi, prc, azw...). */
    public static boolean isEbookFormat(String ext) {
        return MOBI.contains(lower(ext));
    }

    public static boolean isMobi(String ext) {
        return MOBI.contains(lower(ext));
    }

    public static boolean isPdf(String ext) {
        return "pdf".equals(lower(ext));
    }

    /** Books laid out as web pages, which scroll rather than page. */
    public static boolean isWebDocument(String ext) {
        return WEB_DOCUMENTS.contains(lower(ext));
    }

    public static boolean isComic(String ext) {
        return COMICS.contains(lower(ext));
    }

    public static boolean isComicArchive(String ext) {
        return isComic(ext);
    }

    public static boolean isKeystore(String ext) {
        return KEYSTORES.contains(lower(ext));
    }

    public static boolean isFont(String ext) {
        return FONTS.contains(lower(ext));
    }

    /** Whether the font viewer takes a file of this MIME type. */
    public static boolean isSupported(String mime) {
        String type = lower(mime);
        return FONT_MIMES.contains(type) || type.startsWith("font/");
    }

    /** Generic raw sensor files. */
    public static boolean isRaw(String ext) {
        return RAW.contains(lower(ext));
    }

    /** Camera makers' raw formats. */
    public static boolean isRawImage(String ext) {
        return RAW_IMAGES.contains(lower(ext));
    }

    public static boolean isVectorImage(String ext) {
        return VECTOR.contains(lower(ext));
    }

    /** Images that only the image add-on decodes, by extension or by an image type outside the platform's. */
    public static boolean isExtraImage(String ext, String mime) {
        if (EXTRA_IMAGES.contains(lower(ext))) {
            return true;
        }
        String type = lower(mime);
        return type.startsWith("image/") && !PREVIEWABLE.contains(getExtensionForMime(type))
                && !"image/tiff".equals(type) && !isRawImage(getExtensionForMime(type))
                && !isVectorImage(getExtensionForMime(type));
    }

    /** Images the built-in viewer shows itself. */
    public static boolean isPreviewable(String ext) {
        return PREVIEWABLE.contains(lower(ext));
    }

    public static boolean isAnimatedImage(String ext) {
        return ANIMATED.contains(lower(ext));
    }

    public static boolean isTransparentImage(String ext) {
        return TRANSPARENT.contains(lower(ext));
    }

    public static boolean isHdrImage(String ext) {
        return HDR.contains(lower(ext));
    }

    public static boolean isAvifExt(String ext) {
        String e = lower(ext);
        return "avif".equals(e) || "avis".equals(e);
    }

    public static boolean isMatroska(String ext) {
        return MATROSKA.contains(lower(ext));
    }

    public static boolean hasMetadata(String ext) {
        return METADATA.contains(lower(ext));
    }

    /** Video containers that can carry cover art. */
    public static boolean hasCoverExt(String ext) {
        return COVER_VIDEO.contains(lower(ext));
    }

    public static boolean isPlaylist(String ext) {
        return PLAYLISTS.contains(lower(ext));
    }

    /** App bundles (apks, xapk, apkm), given by extension or by MIME type. */
    public static boolean isPackage(String extOrMime) {
        String s = lower(extOrMime);
        return s.indexOf('/') >= 0 ? PACKAGE_MIMES.contains(s) : PACKAGE_EXTENSIONS.contains(s);
    }
}
