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
 * Reads an XSPF playlist: each track's location, with its title and duration (ms) as
 * "metadata" "seconds,title", as M3U's #EXTINF gives it.
 */
public final class XspfParser extends BinaryMath {
    public static final Set MIME_TYPES = Collections.singleton(MimeTypes2.get("xspf+xml"));

    @Override
    public void parse(InputStream input, ParsedPlaylist playlist, Charset charset) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, charset.name());
            String location = null;
            String title = null;
            String duration = null;
            String text = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "track".equalsIgnoreCase(parser.getName())) {
                    location = title = duration = null;
                } else if (event == XmlPullParser.TEXT) {
                    text = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if ("location".equalsIgnoreCase(name) && location == null) {
                        location = text != null ? text.trim() : null;
                    } else if ("title".equalsIgnoreCase(name)) {
                        title = text != null ? text.trim() : null;
                    } else if ("duration".equalsIgnoreCase(name)) {
                        duration = text != null ? text.trim() : null;
                    } else if ("track".equalsIgnoreCase(name) && !StringUtils2.isEmpty(location)) {
                        AttributeMap attributes = new AttributeMap();
                        attributes.put("uri", location);
                        attributes.put("metadata", WinampPlaylistParser.seconds(duration) + "," + (title != null ? title : ""));
                        playlist.entries.add(attributes);
                    }
                    text = null;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }
}
