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
 * Reads an ASX playlist: the first ref href of each entry, with the entry's title as "metadata"
 * "-1,title", as M3U's #EXTINF gives it. Element names are matched in any case.
 */
public final class AsxPlaylistParser extends BinaryMath {
    public static final Set MIME_TYPES = Collections.singleton(MimeTypes2.get("x-ms-asf"));

    @Override
    public void parse(InputStream input, ParsedPlaylist playlist, Charset charset) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, charset.name());
            String location = null;
            String title = null;
            String text = null;
            boolean inEntry = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("entry".equalsIgnoreCase(name)) {
                        inEntry = true;
                        location = title = null;
                    } else if (inEntry && "ref".equalsIgnoreCase(name) && location == null) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("href".equalsIgnoreCase(parser.getAttributeName(i))) {
                                location = parser.getAttributeValue(i).trim();
                            }
                        }
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (inEntry && "title".equalsIgnoreCase(name)) {
                        title = text != null ? text.trim() : null;
                    } else if ("entry".equalsIgnoreCase(name)) {
                        inEntry = false;
                        if (!StringUtils2.isEmpty(location)) {
                            AttributeMap attributes = new AttributeMap();
                            attributes.put("uri", location);
                            attributes.put("metadata", "-1," + (title != null ? title : ""));
                            playlist.entries.add(attributes);
                        }
                    }
                    text = null;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }
}
