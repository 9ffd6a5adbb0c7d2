package libs;

import com.fenbemex.beta.R;

import java.util.Locale;

/**
 * One subtitle language found beside a played file: "movie.en.srt" gives the track ".en", and
 * "movie.srt" the default track (null tag). Tracks with the same tag are equal, so files of one
 * language gather under one key.
 */
public final class SubtitleTrack {
    public final String tag;
    public final String label;

    public SubtitleTrack(String tag) {
        this.tag = tag;
        this.label = StringUtils2.isEmpty(tag) ? LocaleHelper.getString(R.string.def)
                : tag.substring(tag.startsWith(".") ? 1 : 0).toUpperCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SubtitleTrack && String.valueOf(tag).equalsIgnoreCase(String.valueOf(((SubtitleTrack) other).tag));
    }

    @Override
    public int hashCode() {
        return String.valueOf(tag).toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return label;
    }
}
