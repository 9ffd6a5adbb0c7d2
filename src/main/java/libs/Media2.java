package libs;

import java.util.List;
import java.util.Map;

/**
 * The media item of a Cast media session: contentId (url), contentType, duration in seconds,
 * streamType (info), customData (extras), metadata (headers), text track style and tracks. Unset
 * parts stay null.
 */
public final class Media2 {
    public final String url;
    public final String contentType;
    public final Double duration;
    public final StreamType info;
    public final Map extras;
    public final Map headers;
    public final Map textTrackStyle;
    public final List<MediaTrack> tracks;

    public Media2(String url, String contentType, Double duration, StreamType info, Map extras, Map headers, Map textTrackStyle, List<MediaTrack> tracks) {
        this.url = url;
        this.contentType = contentType;
        this.duration = duration;
        this.info = info;
        this.extras = extras;
        this.headers = headers;
        this.textTrackStyle = textTrackStyle;
        this.tracks = tracks;
    }
}
