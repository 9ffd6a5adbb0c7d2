package libs;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a Winamp B4S playlist: each entry's Playstring (a "file:" prefix is dropped), with its
 * Name and Length (ms) as "metadata" "seconds,title", as M3U's #EXTINF gives it.
 */
public final class WinampPlaylistParser extends BinaryMath {
    public static final Set SUPPORTED_TYPES = Collections.singleton(MimeTypes2.get("x-winamp-playlist"));

    @Override
    public void parse(InputStream input, ParsedPlaylist playlist, Charset charset) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, charset.name());
            String location = null;
            String title = null;
            String length = null;
            String text = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "entry".equalsIgnoreCase(parser.getName())) {
                    location = parser.getAttributeValue(null, "Playstring");
                    if (location != null && location.startsWith("file:")) {
                        location = location.substring(5);
                    }
                    title = length = null;
                } else if (event == XmlPullParser.TEXT) {
                    text = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if ("Name".equalsIgnoreCase(name)) {
                        title = text != null ? text.trim() : null;
                    } else if ("Length".equalsIgnoreCase(name)) {
                        length = text != null ? text.trim() : null;
                    } else if ("entry".equalsIgnoreCase(name) && !StringUtils2.isEmpty(location)) {
                        AttributeMap attributes = new AttributeMap();
                        attributes.put("uri", location);
                        attributes.put("metadata", seconds(length) + "," + (title != null ? title : ""));
                        playlist.entries.add(attributes);
                        location = null;
                    }
                    text = null;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    /** Whole seconds of a length in milliseconds; -1 when missing or not a number. */
    public static long seconds(String millis) {
        try {
            return millis == null ? -1 : Long.parseLong(millis) / 1000;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
