package libs;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an SVG document into an SvgDocument (svg): the root's size and viewBox, and the basic
 * shapes (path, rect, circle, ellipse, line, polyline, polygon) with their transforms and their
 * fill, stroke and opacity, inherited through groups. Other elements are skipped with their
 * content. The pull parser knows only XML's own entities, so entitySupport is false and
 * parseWithEntities expands the document's internal ENTITY declarations itself.
 */
public final class SvgParser {
    public static boolean entitySupport;

    private static final Pattern ENTITY = Pattern.compile("<!ENTITY\\s+([\\w.-]+)\\s+(\"[^\"]*\"|'[^']*')\\s*>");
    private static final Pattern DOCTYPE = Pattern.compile("<!DOCTYPE[^\\[>]*(\\[.*?\\])?\\s*>", Pattern.DOTALL);
    private static final Pattern REFERENCE = Pattern.compile("&([\\w.-]+);");
    /** How many characters entity references may add to a document. */
    private static final int MAX_EXPANSION = 4 << 20;
    private static final Pattern TRANSFORM = Pattern.compile("(matrix|translate|scale|rotate|skewX|skewY)\\s*\\(([^)]*)\\)");

    public SvgDocument svg;

    /** Inherited paint state of the current element. */
    private static final class Style {
        String fill = "#000";
        String stroke = "none";
        float strokeWidth = 1f;
        float opacity = 1f;
        float fillOpacity = 1f;
        float strokeOpacity = 1f;
        boolean hidden;
        final Matrix matrix = new Matrix();

        Style copy() {
            Style s = new Style();
            s.fill = fill;
            s.stroke = stroke;
            s.strokeWidth = strokeWidth;
            s.opacity = opacity;
            s.fillOpacity = fillOpacity;
            s.strokeOpacity = strokeOpacity;
            s.hidden = hidden;
            s.matrix.set(matrix);
            return s;
        }
    }

    public void parse(InputStream stream) throws SvgParseException {
        svg = new SvgDocument();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            ArrayDeque<Style> styles = new ArrayDeque<>();
            styles.push(new Style());
            boolean rootSeen = false;
            int skipDepth = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if (skipDepth > 0) {
                        skipDepth++;
                        continue;
                    }
                    String name = localName(parser.getName());
                    HashMap<String, String> attrs = attributes(parser);
                    if (!rootSeen) {
                        if (!"svg".equals(name)) {
                            throw new SvgParseException("Root element is not svg: " + name, null);
                        }
                        rootSeen = true;
                        readRoot(attrs);
                    }
                    Style style = styles.peek().copy();
                    applyStyle(style, attrs);
                    if (isContainer(name)) {
                        styles.push(style);
                        continue;
                    }
                    Path path = shapePath(name, attrs);
                    if (path == null) {
                        skipDepth = 1;
                        continue;
                    }
                    path.transform(style.matrix);
                    svg.shapes.add(new SvgDocument.Shape(path, paint(style.fill, style.opacity * style.fillOpacity),
                            paint(style.stroke, style.opacity * style.strokeOpacity), style.strokeWidth * scaleOf(style.matrix)));
                    styles.push(style);
                } else if (event == XmlPullParser.END_TAG) {
                    if (skipDepth > 0) {
                        skipDepth--;
                    } else if (styles.size() > 1) {
                        styles.pop();
                    }
                }
            }
            if (!rootSeen) {
                throw new SvgParseException("No svg element", null);
            }
        } catch (SvgParseException e) {
            throw e;
        } catch (Exception e) {
            throw new SvgParseException("SVG parse error: " + e.getMessage(), e);
        }
    }

    /** Replaces each &name; declared by an internal ENTITY with its value, then parses. */
    public void parseWithEntities(InputStream stream) throws SvgParseException {
        String text;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SvgParseException("SVG read error", e);
        }
        HashMap<String, String> entities = new HashMap<>();
        Matcher m = ENTITY.matcher(text);
        while (m.find()) {
            String value = m.group(2);
            entities.put(m.group(1), value.substring(1, value.length() - 1));
        }
        text = DOCTYPE.matcher(text).replaceFirst("");
        // One pass a nesting level, at most one a declared entity (a circular one stays and fails
        // in the parser); the expanded text may grow by at most MAX_EXPANSION characters.
        int limit = text.length() + MAX_EXPANSION;
        for (int pass = 0; pass <= entities.size(); pass++) {
            Matcher ref = REFERENCE.matcher(text);
            StringBuffer expanded = new StringBuffer();
            boolean replaced = false;
            while (ref.find()) {
                String value = entities.get(ref.group(1));
                replaced |= value != null;
                ref.appendReplacement(expanded, Matcher.quoteReplacement(value != null ? value : ref.group()));
                if (expanded.length() > limit) {
                    throw new SvgParseException("Entity expansion too large", null);
                }
            }
            ref.appendTail(expanded);
            text = expanded.toString();
            if (!replaced) {
                break;
            }
        }
        parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    private static boolean isContainer(String name) {
        return name.equals("svg") || name.equals("g") || name.equals("a") || name.equals("switch");
    }

    private static HashMap<String, String> attributes(XmlPullParser parser) {
        HashMap<String, String> attrs = new HashMap<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attrs.put(localName(parser.getAttributeName(i)), parser.getAttributeValue(i));
        }
        String style = attrs.get("style");
        if (style != null) {
            for (String part : style.split(";")) {
                int colon = part.indexOf(':');
                if (colon > 0) {
                    attrs.put(part.substring(0, colon).trim(), part.substring(colon + 1).trim());
                }
            }
        }
        return attrs;
    }

    private void readRoot(HashMap<String, String> attrs) {
        svg.root.width = length(attrs.get("width"));
        svg.root.height = length(attrs.get("height"));
        String box = attrs.get("viewBox");
        if (box != null) {
            float[] v = numbers(box);
            if (v.length == 4) {
                svg.root.viewBox = new ViewBox(v[0], v[1], v[2], v[3]);
            }
        }
    }

    private static void applyStyle(Style style, HashMap<String, String> attrs) {
        if (attrs.containsKey("fill")) style.fill = attrs.get("fill");
        if (attrs.containsKey("stroke")) style.stroke = attrs.get("stroke");
        if (attrs.containsKey("stroke-width")) style.strokeWidth = px(attrs.get("stroke-width"), 1f);
        if (attrs.containsKey("fill-opacity")) style.fillOpacity = px(attrs.get("fill-opacity"), 1f);
        if (attrs.containsKey("stroke-opacity")) style.strokeOpacity = px(attrs.get("stroke-opacity"), 1f);
        if (attrs.containsKey("opacity")) style.opacity *= px(attrs.get("opacity"), 1f);
        if ("none".equals(attrs.get("display"))) style.hidden = true;
        if (style.hidden || "hidden".equals(attrs.get("visibility"))) {
            style.fill = "none";
            style.stroke = "none";
        }
        String transform = attrs.get("transform");
        if (transform != null) {
            Matcher m = TRANSFORM.matcher(transform);
            while (m.find()) {
                float[] v = numbers(m.group(2));
                Matrix t = new Matrix();
                switch (m.group(1)) {
                    case "matrix":
                        if (v.length == 6) t.setValues(new float[] {v[0], v[2], v[4], v[1], v[3], v[5], 0, 0, 1});
                        break;
                    case "translate":
                        if (v.length > 0) t.setTranslate(v[0], v.length > 1 ? v[1] : 0);
                        break;
                    case "scale":
                        if (v.length > 0) t.setScale(v[0], v.length > 1 ? v[1] : v[0]);
                        break;
                    case "rotate":
                        if (v.length == 3) t.setRotate(v[0], v[1], v[2]);
                        else if (v.length > 0) t.setRotate(v[0]);
                        break;
                    case "skewX":
                        if (v.length > 0) t.setSkew((float) Math.tan(Math.toRadians(v[0])), 0);
                        break;
                    default:
                        if (v.length > 0) t.setSkew(0, (float) Math.tan(Math.toRadians(v[0])));
                        break;
                }
                style.matrix.preConcat(t);
            }
        }
    }

    private static float scaleOf(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.sqrt(Math.abs(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_Y] - v[Matrix.MSKEW_X] * v[Matrix.MSKEW_Y]));
    }

    /** The colour of a paint value with the opacity applied; null for none. */
    private static Integer paint(String value, float opacity) {
        if (value == null || value.equals("none") || value.equals("transparent")) {
            return null;
        }
        int color;
        String v = value.trim().toLowerCase(Locale.ROOT);
        try {
            if (v.startsWith("url(")) {
                color = 0xFF808080;
            } else if (v.startsWith("#") && v.length() == 4) {
                color = Color.rgb(Integer.parseInt(v.substring(1, 2), 16) * 17, Integer.parseInt(v.substring(2, 3), 16) * 17,
                        Integer.parseInt(v.substring(3, 4), 16) * 17);
            } else if (v.startsWith("rgb(")) {
                String[] parts = v.substring(4, v.indexOf(')')).split(",");
                int[] c = new int[3];
                for (int i = 0; i < 3; i++) {
                    String p = parts[i].trim();
                    c[i] = p.endsWith("%") ? Math.round(Float.parseFloat(p.substring(0, p.length() - 1)) * 2.55f) : Integer.parseInt(p);
                }
                color = Color.rgb(c[0], c[1], c[2]);
            } else {
                color = Color.parseColor(v);
            }
        } catch (RuntimeException e) {
            color = Color.BLACK;
        }
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, opacity)));
        return (color & 0xFFFFFF) | (alpha << 24);
    }

    /** A root width or height with its unit: 9 for a percentage, 7 for points, 1 for pixels. */
    private static GradientValue length(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String v = value.trim();
        if (v.endsWith("%")) {
            return new GradientValue(9, px(v.substring(0, v.length() - 1), 0));
        }
        if (v.endsWith("pt")) {
            return new GradientValue(7, px(v.substring(0, v.length() - 2), 0));
        }
        return new GradientValue(px(v, 0));
    }

    /** A length in user units (px), converting absolute units; fallback when it can't be read. */
    private static float px(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        String v = value.trim();
        float factor = 1f;
        String[][] units = {{"px", "1"}, {"pt", "1.25"}, {"pc", "15"}, {"mm", "3.543307"}, {"cm", "35.43307"},
                {"in", "90"}, {"em", "16"}, {"%", "0.01"}};
        for (String[] unit : units) {
            if (v.endsWith(unit[0])) {
                v = v.substring(0, v.length() - unit[0].length());
                factor = Float.parseFloat(unit[1]);
                break;
            }
        }
        SvgNumberParser parser = new SvgNumberParser();
        float number = parser.parseFloat(0, v.length(), v);
        return Float.isNaN(number) ? fallback : number * factor;
    }

    private static float[] numbers(String text) {
        java.util.ArrayList<Float> list = new java.util.ArrayList<>();
        SvgNumberParser parser = new SvgNumberParser();
        int i = 0;
        int end = text.length();
        while (i < end) {
            char c = text.charAt(i);
            if (c == ',' || Character.isWhitespace(c)) {
                i++;
                continue;
            }
            float f = parser.parseFloat(i, end, text);
            if (Float.isNaN(f)) {
                i++;
                continue;
            }
            list.add(f);
            i = parser.position;
        }
        float[] result = new float[list.size()];
        for (int k = 0; k < result.length; k++) {
            result[k] = list.get(k);
        }
        return result;
    }

    /** The outline of a shape element, in its own coordinates; null for any other element. */
    private static Path shapePath(String name, HashMap<String, String> a) {
        Path path = new Path();
        switch (name) {
            case "path": {
                String d = a.get("d");
                if (d == null) {
                    return path;
                }
                PathWriter writer = new PathWriter();
                readPathData(d, writer);
                return new SvgPathBuilder(writer).path;
            }
            case "rect": {
                float x = px(a.get("x"), 0), y = px(a.get("y"), 0);
                float w = px(a.get("width"), 0), h = px(a.get("height"), 0);
                float rx = px(a.get("rx"), -1), ry = px(a.get("ry"), -1);
                rx = rx < 0 ? Math.max(ry, 0) : rx;
                ry = ry < 0 ? rx : ry;
                path.addRoundRect(new RectF(x, y, x + w, y + h), rx, ry, Path.Direction.CW);
                return path;
            }
            case "circle": {
                path.addCircle(px(a.get("cx"), 0), px(a.get("cy"), 0), px(a.get("r"), 0), Path.Direction.CW);
                return path;
            }
            case "ellipse": {
                float cx = px(a.get("cx"), 0), cy = px(a.get("cy"), 0), rx = px(a.get("rx"), 0), ry = px(a.get("ry"), 0);
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                return path;
            }
            case "line": {
                path.moveTo(px(a.get("x1"), 0), px(a.get("y1"), 0));
                path.lineTo(px(a.get("x2"), 0), px(a.get("y2"), 0));
                return path;
            }
            case "polyline":
            case "polygon": {
                float[] p = numbers(a.containsKey("points") ? a.get("points") : "");
                for (int i = 0; i + 1 < p.length; i += 2) {
                    if (i == 0) path.moveTo(p[0], p[1]);
                    else path.lineTo(p[i], p[i + 1]);
                }
                if (name.equals("polygon") && p.length >= 2) {
                    path.close();
                }
                return path;
            }
            default:
                return null;
        }
    }

    /** Sends SVG path data to sink with absolute coordinates; parsing stops at the first error. */
    private static void readPathData(String d, PathCommandSink sink) {
        SvgNumberParser parser = new SvgNumberParser();
        int i = 0;
        int end = d.length();
        char command = 0;
        float x = 0, y = 0, startX = 0, startY = 0, lastCx = 0, lastCy = 0;
        char previous = 0;
        float[] args = new float[7];
        while (i < end) {
            char c = d.charAt(i);
            if (c == ',' || Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (Character.isLetter(c) && c != 'e' && c != 'E') {
                command = c;
                i++;
                if (c == 'Z' || c == 'z') {
                    sink.close();
                    x = startX;
                    y = startY;
                    previous = c;
                }
                continue;
            }
            char upper = Character.toUpperCase(command);
            int count = "MLT".indexOf(upper) >= 0 ? 2 : "HV".indexOf(upper) >= 0 ? 1 : upper == 'C' ? 6
                    : "SQ".indexOf(upper) >= 0 ? 4 : upper == 'A' ? 7 : 0;
            if (count == 0) {
                return;
            }
            for (int k = 0; k < count; k++) {
                while (i < end && (d.charAt(i) == ',' || Character.isWhitespace(d.charAt(i)))) {
                    i++;
                }
                if (upper == 'A' && (k == 3 || k == 4) && i < end && (d.charAt(i) == '0' || d.charAt(i) == '1')) {
                    args[k] = d.charAt(i) - '0';
                    i++;
                    continue;
                }
                float f = parser.parseFloat(i, end, d);
                if (Float.isNaN(f)) {
                    return;
                }
                args[k] = f;
                i = parser.position;
            }
            boolean rel = Character.isLowerCase(command);
            float ox = rel ? x : 0, oy = rel ? y : 0;
            switch (upper) {
                case 'M':
                    x = args[0] + ox;
                    y = args[1] + oy;
                    sink.moveTo(x, y);
                    startX = x;
                    startY = y;
                    command = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = args[0] + ox;
                    y = args[1] + oy;
                    sink.lineTo(x, y);
                    break;
                case 'H':
                    x = args[0] + ox;
                    sink.lineTo(x, y);
                    break;
                case 'V':
                    y = args[0] + oy;
                    sink.lineTo(x, y);
                    break;
                case 'C':
                    lastCx = args[2] + ox;
                    lastCy = args[3] + oy;
                    x = args[4] + ox;
                    y = args[5] + oy;
                    sink.cubicTo(args[0] + ox, args[1] + oy, lastCx, lastCy, x, y);
                    break;
                case 'S': {
                    boolean smooth = "CcSs".indexOf(previous) >= 0;
                    float c1x = smooth ? 2 * x - lastCx : x, c1y = smooth ? 2 * y - lastCy : y;
                    lastCx = args[0] + ox;
                    lastCy = args[1] + oy;
                    x = args[2] + ox;
                    y = args[3] + oy;
                    sink.cubicTo(c1x, c1y, lastCx, lastCy, x, y);
                    break;
                }
                case 'Q':
                    lastCx = args[0] + ox;
                    lastCy = args[1] + oy;
                    x = args[2] + ox;
                    y = args[3] + oy;
                    sink.quadTo(lastCx, lastCy, x, y);
                    break;
                case 'T': {
                    boolean smooth = "QqTt".indexOf(previous) >= 0;
                    lastCx = smooth ? 2 * x - lastCx : x;
                    lastCy = smooth ? 2 * y - lastCy : y;
                    x = args[0] + ox;
                    y = args[1] + oy;
                    sink.quadTo(lastCx, lastCy, x, y);
                    break;
                }
                default:
                    x = args[5] + ox;
                    y = args[6] + oy;
                    sink.arcTo(args[0], args[1], args[2], args[3] != 0, args[4] != 0, x, y);
                    break;
            }
            previous = command;
        }
    }
}
