package libs;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.fenbemex.activities.ContentViewerActivity;

/**
 * The pages the content viewer shows for container and data formats: the entries of a MAFF or
 * CHM archive (served from the viewer's entry index by lower-case path, without the leading
 * slash) with the page to open or the CHM contents, a KML file as a page listing its places, and
 * an XLSX workbook as one HTML table page per sheet.
 */
public final class ContentPages {
    private static final Pattern CHM_OBJECT = Pattern.compile("<(/?)(ul|object)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHM_PARAM = Pattern.compile(
            "<param\\s+name\\s*=\\s*\"([^\"]*)\"\\s+value\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private ContentPages() {
    }

    /** Every entry under path of the archive, folders included, into index. */
    private static void collect(AbstractFileSystem archive, String path, LinkedHashMap index) {
        ArrayList children = new ArrayList();
        archive.listEntries(path, new StringCallback(null, children, (byte) 3));
        for (Object child : children) {
            FileEntry7 entry = (FileEntry7) child;
            index.put(key(entry.path), entry);
            if (entry.isDirectory) {
                collect(archive, entry.path, index);
            }
        }
    }

    private static String key(String path) {
        String key = path.toLowerCase(Locale.ROOT);
        return key.startsWith("/") ? key.substring(1) : key;
    }

    /** The MAFF archive's entries into index; the page to open is its first index.html (or .htm). */
    public static String parseMaff(FileEntry7 file, LinkedHashMap index) throws IOException {
        synchronized (index) {
            index.clear();
            collect(EncryptionChecker.fromEntry(file), file.path, index);
        }
        String page = null;
        for (Object value : index.values()) {
            FileEntry7 entry = (FileEntry7) value;
            String name = entry.getName().toLowerCase(Locale.ROOT);
            if (name.equals("index.html") || name.equals("index.htm")) {
                return entry.path;
            }
            if (page == null && (name.endsWith(".html") || name.endsWith(".htm"))) {
                page = entry.path;
            }
        }
        if (page == null) {
            throw new IOException("No page in " + file.path);
        }
        return page;
    }

    /**
     * The CHM archive's entries into index (the archive add-on opens it) and its contents from
     * the .hhc sitemap: page key to LinkInfo with the titles of the enclosing sections as
     * breadcrumb. Without a sitemap every page is listed in archive order.
     */
    public static LinkedHashMap parseChm(FileEntry7 file, String charset, LinkedHashMap index) throws IOException {
        synchronized (index) {
            index.clear();
            collect(EncryptionChecker.fromEntry(file), file.path, index);
        }
        LinkedHashMap pages = new LinkedHashMap();
        FileEntry7 sitemap = null;
        for (Object value : index.values()) {
            FileEntry7 entry = (FileEntry7) value;
            if (entry.getName().toLowerCase(Locale.ROOT).endsWith(".hhc")) {
                sitemap = entry;
                break;
            }
        }
        if (sitemap != null) {
            InputStream in = sitemap.openStream(0L);
            String text;
            try {
                text = new String(readAll(in), charset);
            } finally {
                IoUtils.closeQuietly(in);
            }
            ArrayList<String> sections = new ArrayList<>();
            String lastTitle = null;
            Matcher tags = CHM_OBJECT.matcher(text);
            while (tags.find()) {
                boolean closing = !tags.group(1).isEmpty();
                if (tags.group(2).equalsIgnoreCase("ul")) {
                    if (closing) {
                        if (!sections.isEmpty()) {
                            sections.remove(sections.size() - 1);
                        }
                    } else {
                        sections.add(lastTitle != null ? lastTitle : "");
                    }
                    continue;
                }
                if (closing) {
                    continue;
                }
                int end = text.toLowerCase(Locale.ROOT).indexOf("</object>", tags.end());
                String object = text.substring(tags.end(), end < 0 ? text.length() : end);
                String name = null;
                String local = null;
                Matcher params = CHM_PARAM.matcher(object);
                while (params.find()) {
                    if (params.group(1).equalsIgnoreCase("Name")) {
                        name = params.group(2);
                    } else if (params.group(1).equalsIgnoreCase("Local")) {
                        local = params.group(2);
                    }
                }
                lastTitle = name;
                if (local == null) {
                    continue;
                }
                int anchor = local.indexOf('#');
                String path = file.path + "/" + (anchor >= 0 ? local.substring(0, anchor) : local);
                if (index.containsKey(key(path)) && !pages.containsKey(path.toLowerCase(Locale.ROOT))) {
                    LinkInfo info = new LinkInfo(path, name);
                    StringBuilder breadcrumb = new StringBuilder();
                    for (int i = 1; i < sections.size(); i++) {
                        if (!sections.get(i).isEmpty()) {
                            breadcrumb.append(breadcrumb.length() > 0 ? " \u203a " : "").append(sections.get(i));
                        }
                    }
                    info.breadcrumb = breadcrumb.toString();
                    pages.put(path.toLowerCase(Locale.ROOT), info);
                }
            }
        }
        if (pages.isEmpty()) {
            for (Object value : index.values()) {
                FileEntry7 entry = (FileEntry7) value;
                String name = entry.getName().toLowerCase(Locale.ROOT);
                if (name.endsWith(".htm") || name.endsWith(".html")) {
                    pages.put(entry.path.toLowerCase(Locale.ROOT), new LinkInfo(entry.path, null));
                }
            }
        }
        return pages;
    }

    /** A page listing the KML file's placemarks with their descriptions and map links; its path. */
    public static String convertKml(InputStream input) throws Exception {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, null);
            String name = null;
            String description = null;
            String coordinates = null;
            String text = "";
            boolean inPlacemark = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    text = "";
                    if (parser.getName().equals("Placemark")) {
                        inPlacemark = true;
                        name = description = coordinates = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text += parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if (!inPlacemark) {
                        if (tag.equals("name") && html.indexOf("<h1>") < 0) {
                            html.append("<h1>").append(StringUtils2.escapeHtml(text.trim())).append("</h1>");
                        }
                    } else if (tag.equals("name")) {
                        name = text.trim();
                    } else if (tag.equals("description")) {
                        description = text.trim();
                    } else if (tag.equals("coordinates") && coordinates == null) {
                        coordinates = text.trim();
                    } else if (tag.equals("Placemark")) {
                        inPlacemark = false;
                        appendPlace(html, name, description, coordinates);
                    }
                }
            }
        } finally {
            IoUtils.closeQuietly(input);
        }
        File page = new File(AppUtils2.getTempDir(), "kml-" + System.currentTimeMillis() + ".html");
        IoUtils3.writeText(html.append("</body></html>").toString(), SdFileSystem.openForWrite(page, false), StandardCharsets.UTF_8);
        return page.getPath();
    }

    private static void appendPlace(StringBuilder html, String name, String description, String coordinates) {
        html.append("<h3>").append(StringUtils2.escapeHtml(name != null ? name : "")).append("</h3>");
        if (description != null && !description.isEmpty()) {
            // KML descriptions are HTML themselves.
            html.append("<div>").append(description).append("</div>");
        }
        if (coordinates != null && !coordinates.isEmpty()) {
            String[] points = coordinates.split("\\s+");
            String[] first = points[0].split(",");
            if (first.length >= 2) {
                String lat = first[1];
                String lon = first[0];
                html.append("<p><a href=\"geo:").append(lat).append(',').append(lon).append("\">").append(lat).append(", ")
                        .append(lon).append("</a>");
                if (points.length > 1) {
                    html.append(" (").append(points.length).append(")");
                }
                html.append("</p>");
            }
        }
    }

    /**
     * Writes each sheet of the activity's XLSX workbook as an HTML table page into its workDir, in
     * workbook order: pages gets the page paths (the quantizer's filters) and pinFiles the sheet
     * names (its palette).
     */
    public static void convertXlsx(PaletteQuantizer job) throws Exception {
        ContentViewerActivity activity = (ContentViewerActivity) job.buffer;
        List pinFiles = (List) job.palette;
        List pages = (List) job.filters;
        HashMap<String, byte[]> parts = new HashMap<>();
        ZipInputStream zip = new ZipInputStream(activity.currentEntry.openStream(0L));
        try {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                String name = entry.getName();
                if (name.startsWith("xl/") && name.endsWith(".xml") || name.endsWith(".rels")) {
                    parts.put(name, readAll(zip));
                }
            }
        } finally {
            IoUtils.closeQuietly(zip);
        }
        ArrayList<String> shared = new ArrayList<>();
        if (parts.containsKey("xl/sharedStrings.xml")) {
            readSharedStrings(parts.get("xl/sharedStrings.xml"), shared);
        }
        HashMap<String, String> targets = new HashMap<>();
        if (parts.containsKey("xl/_rels/workbook.xml.rels")) {
            XmlPullParser parser = parser(parts.get("xl/_rels/workbook.xml.rels"));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "Relationship".equals(parser.getName())) {
                    String target = parser.getAttributeValue(null, "Target");
                    targets.put(parser.getAttributeValue(null, "Id"), target.startsWith("/") ? target.substring(1) : "xl/" + target);
                }
            }
        }
        XmlPullParser workbook = parser(parts.get("xl/workbook.xml"));
        int number = 0;
        for (int event = workbook.getEventType(); event != XmlPullParser.END_DOCUMENT; event = workbook.next()) {
            if (event != XmlPullParser.START_TAG || !"sheet".equals(workbook.getName())) {
                continue;
            }
            String sheetName = workbook.getAttributeValue(null, "name");
            String id = null;
            for (int i = 0; i < workbook.getAttributeCount(); i++) {
                if (workbook.getAttributeName(i).endsWith("id") && !workbook.getAttributeName(i).equals("sheetId")) {
                    id = workbook.getAttributeValue(i);
                }
            }
            byte[] sheet = parts.get(targets.containsKey(id) ? targets.get(id) : "xl/worksheets/sheet" + (number + 1) + ".xml");
            number++;
            if (sheet == null) {
                continue;
            }
            File page = new File(activity.workDir, "sheet" + number + ".html");
            String title = StringUtils2.escapeHtml(sheetName != null ? sheetName : "" + number);
            IoUtils3.writeText("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title><style>table{border-collapse:collapse}td{border:1px solid #888;padding:2px 4px}</style></head><body>"
                    + sheetTable(sheet, shared) + "</body></html>", SdFileSystem.openForWrite(page, false), StandardCharsets.UTF_8);
            pages.add(page.getPath());
            pinFiles.add(sheetName);
        }
    }

    private static void readSharedStrings(byte[] data, List<String> shared) throws Exception {
        XmlPullParser parser = parser(data);
        StringBuilder current = null;
        boolean inText = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("si".equals(parser.getName())) {
                    current = new StringBuilder();
                } else if ("t".equals(parser.getName())) {
                    inText = true;
                } else if ("rPh".equals(parser.getName())) {
                    inText = false;
                }
            } else if (event == XmlPullParser.TEXT && inText && current != null) {
                current.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                if ("t".equals(parser.getName())) {
                    inText = false;
                } else if ("si".equals(parser.getName()) && current != null) {
                    shared.add(current.toString());
                    current = null;
                }
            }
        }
    }

    /** The sheet's cells as a table; cell references place values in their columns. */
    private static String sheetTable(byte[] sheet, List<String> shared) throws Exception {
        StringBuilder html = new StringBuilder("<table>");
        XmlPullParser parser = parser(sheet);
        String type = null;
        String reference = null;
        StringBuilder value = null;
        boolean inValue = false;
        int column = 0;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("row")) {
                    html.append("<tr>");
                    column = 0;
                } else if (tag.equals("c")) {
                    type = parser.getAttributeValue(null, "t");
                    reference = parser.getAttributeValue(null, "r");
                    value = new StringBuilder();
                } else if (tag.equals("v") || tag.equals("t")) {
                    inValue = true;
                    if (value == null) {
                        value = new StringBuilder();
                    }
                }
            } else if (event == XmlPullParser.TEXT && value != null && inValue) {
                value.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if (tag.equals("c") && value != null) {
                    int target = reference != null ? columnOf(reference) : column;
                    for (; column < target; column++) {
                        html.append("<td></td>");
                    }
                    String text = value.toString();
                    if ("s".equals(type)) {
                        try {
                            text = shared.get(Integer.parseInt(text.trim()));
                        } catch (RuntimeException ignored) {
                        }
                    } else if ("b".equals(type)) {
                        text = "1".equals(text.trim()) ? "TRUE" : "FALSE";
                    }
                    html.append("<td>").append(StringUtils2.escapeHtml(text)).append("</td>");
                    column++;
                    value = null;
                } else if (tag.equals("v") || tag.equals("t")) {
                    inValue = false;
                } else if (tag.equals("row")) {
                    html.append("</tr>");
                }
            }
        }
        return html.append("</table>").toString();
    }

    /** The zero-based column of a cell reference: "C7" gives 2, "AA1" 26. */
    private static int columnOf(String reference) {
        int column = 0;
        for (int i = 0; i < reference.length() && Character.isLetter(reference.charAt(i)); i++) {
            column = column * 26 + (Character.toUpperCase(reference.charAt(i)) - 'A' + 1);
        }
        return Math.max(0, column - 1);
    }

    private static XmlPullParser parser(byte[] data) throws Exception {
        if (data == null) {
            throw new IOException("Part missing in workbook");
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(data), null);
        return parser;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
