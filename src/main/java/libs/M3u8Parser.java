/*
 * Parses an M3U/M3U8 playlist into a list of AttributeMap entries on the callback. Tag lines such
 * as #EXTINF or #EXT-X-STREAM-INF fill a pending map that the next URI line completes and hands to
 * addEntry. Media, I-frame and part tags become entries on their own. Playlist-wide values are
 * kept in fields and copied by addEntry into each entry added after they appear: media sequence,
 * type, version, end-list flag, key and map. Byte range, discontinuity and program date are
 * one-shot. parse resets every field first, so one instance can parse several playlists in turn.
 */
package libs;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class M3u8Parser extends BinaryMath {

	/**
	 * Matches each KEY=value pair, where the value is either a quoted string, which may contain
	 * commas, or text up to the next comma.
	 */
	public static final Pattern ATTRIBUTE_PATTERN = Pattern
			.compile("([A-Z0-9-]+)=((?:\"[^\"]*\")|[^,]+)");
	public static final Set PLAYLIST_MIME_TYPES = Collections.singleton(MimeTypes2.get("x-mpegurl"));

	public int trackCount = 0;
	public String byteRange = null;
	public AttributeMap keyAttributes = null;
	public AttributeMap mapAttributes = null;
	public boolean discontinuity = false;
	public String programDateTime = null;
	public int mediaSequence = 0;
	public String playlistType = null;
	public boolean endList = false;
	public int version = -1;
	public boolean hasVariants = false;

	/**
	 * Adds shared playlist state to one entry and appends it to the callback. Track numbers start
	 * at 1 and count every entry. Each entry gets the state as it stood when the entry was added,
	 * so an #EXT-X-ENDLIST at the end of the file leaves earlier entries with ENDLIST "false".
	 */
	public final void addEntry(final AttributeMap attrs, final ParsedPlaylist callback)
	{
		attrs.put("track", String.valueOf(++trackCount));
		// A sequence value that failed to parse is stored as -1, so, like 0, it is not copied.
		if (mediaSequence > 0) {
			attrs.put("MEDIA-SEQUENCE", String.valueOf(mediaSequence));
		}
		if (playlistType != null) {
			attrs.put("PLAYLIST-TYPE", playlistType);
		}
		attrs.put("ENDLIST", String.valueOf(endList));
		if (version != -1) {
			attrs.put("VERSION", String.valueOf(version));
		}
		// byte range, discontinuity and date apply to the next entry only
		if (byteRange != null) {
			attrs.put("BYTERANGE", byteRange);
			byteRange = null;
		}
		if (discontinuity) {
			attrs.put("DISCONTINUITY", "true");
			discontinuity = false;
		}
		if (programDateTime != null) {
			attrs.put("PROGRAM-DATE-TIME", programDateTime);
			programDateTime = null;
		}
		if (keyAttributes != null) {
			// Key attributes are stored unprefixed and get "KEY_" here. Map attributes already
			// carry "MAP_" from parseAttributes.
			final String[] keyNames = keyAttributes.keys();
			for (final String name : keyNames) {
				attrs.put(StringBuilders.join("KEY_", name), keyAttributes.get(name));
			}
		}
		if (mapAttributes != null) {
			final String[] mapNames = mapAttributes.keys();
			for (final String name : mapNames) {
				attrs.put(name, mapAttributes.get(name));
			}
		}
		
		// A URI ending in ".m3u8", or with ".m3u8?" before a query, such as "low/index.m3u8?t=1",
		// marks the entry as a nested playlist.
		if (attrs.get("uri") != null && (attrs.get("uri").endsWith(".m3u8") || attrs.get("uri").contains(".m3u8?"))) {
			attrs.put("IS_PARENT", "1");
		}

		callback.entries.add(attrs);
	}

	@Override
	public final void parse(final InputStream inputStream, final ParsedPlaylist callback,
			final Charset charset) {
		trackCount = 0;
		byteRange = null;
		keyAttributes = null;
		mapAttributes = null;
		discontinuity = false;
		programDateTime = null;
		mediaSequence = 0;
		playlistType = null;
		endList = false;
		version = -1;
		hasVariants = false;

		// Set by #EXT-X-BASE-URI and used to resolve every relative URI that follows. It starts
		// empty, which leaves URIs unchanged.
		String currentBaseUrl = "";

		final PushbackLineReader reader = new PushbackLineReader(
				new InputStreamReader(inputStream, charset));
		String line;
		boolean first = true;
		AttributeMap attrs = null;
		while ((line = reader.readLine()) != null)
		{
			if (first)
			{
				if (line.length() > 0)
				{
					// A byte order mark is removed from the first line only.
					if (line.charAt(0) == '\ufeff')
					{
						line = line.substring(1);
					}
				}
				first = false;
			}
			line = line.trim();
			if (StringUtils2.isEmpty(line))
			{
				continue;
			}
			if (!line.startsWith("#")) {
				// A non-tag line counts as a URI only if it has a scheme, a slash, a backslash or
				// a dot. A line like "segment0" is skipped, but it still discards the pending tag
				// attributes.
				if (line.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ||
					line.contains("/") ||
					line.contains("\\") ||
					line.contains("."))
				{
					String uri = line;
					if (attrs == null)
					{
						attrs = new AttributeMap();
					}
					uri = resolveUri(uri, currentBaseUrl);
					attrs.put("uri", uri);
					addEntry(attrs, callback);
				}
				// any non-tag line ends the pending entry
				attrs = null;
				continue;
			}
			// Lines starting with "#" but not "#EXT" are comments, and the #EXTM3U header carries
			// no data.
			if ((!line.startsWith("#EXT")) || line.equalsIgnoreCase("#EXTM3U"))
			{
				continue;
			}
			if (line.startsWith("#EXT-X-BASE-URI:"))
			{
				currentBaseUrl = line.substring("#EXT-X-BASE-URI:".length())
						.replace("\"", "").trim();
				continue;
			}
			if (line.startsWith("#EXTINF:"))
			{
				if (attrs == null)
				{
					attrs = new AttributeMap();
				}
				attrs.put("metadata",
						line.substring("#EXTINF:".length()));
				continue;
			}
			// Stream attributes wait in the pending map with a "STREAM_" prefix until the next URI
			// line. TARGETDURATION below also sets hasVariants.
			if (line.startsWith("#EXT-X-STREAM-INF:")) {
				hasVariants = true;
				if (attrs == null) {
					attrs = new AttributeMap();
				}
				attrs.put("IS_STREAM_INF", "true");
				parseAttributes(line, attrs, "STREAM_");
				continue;
			}
			// I-frame and media tags are complete on one line. Each becomes its own entry, and any
			// pending URI-line attributes are dropped.
			if (line.startsWith("#EXT-X-I-FRAME-STREAM-INF:")) {
				final AttributeMap iframeAttrs = new AttributeMap();
				iframeAttrs.put("IS_I_FRAME_STREAM_INF", "true");
				parseAttributes(line, iframeAttrs, "IFRAME_");
				if (iframeAttrs.get("IFRAME_URI") != null) {
					iframeAttrs.put("uri", resolveUri(iframeAttrs.get("IFRAME_URI"), currentBaseUrl));
				}
				addEntry(iframeAttrs, callback);
				attrs = null;
				continue;
			}
			if (line.startsWith("#EXT-X-MEDIA:")) {
				final AttributeMap mediaAttrs = new AttributeMap();
				mediaAttrs.put("IS_MEDIA", "true");
				parseAttributes(line, mediaAttrs, "MEDIA_");
				if (mediaAttrs.get("MEDIA_URI") != null) {
					mediaAttrs.put("uri", resolveUri(mediaAttrs.get("MEDIA_URI"), currentBaseUrl));
				}
				addEntry(mediaAttrs, callback);
				attrs = null;
				continue;
			}
			// A part or part preload hint becomes an entry only if it has a URI. It leaves the
			// pending map untouched.
			if (line.startsWith("#EXT-X-PART:") ||
				(line.startsWith("#EXT-X-PRELOAD-HINT:") && line.contains("TYPE=PART")))
			{
				final AttributeMap partAttrs = new AttributeMap();
				partAttrs.put("IS_PART", "true");
				parseAttributes(line, partAttrs, "PART_");
				if (partAttrs.get("PART_URI") != null) {
					partAttrs.put("uri", resolveUri(partAttrs.get("PART_URI"), currentBaseUrl));
					addEntry(partAttrs, callback);
				}
				continue;
			}
			if (line.startsWith("#EXT-X-BYTERANGE:")) {
				byteRange = line.substring("#EXT-X-BYTERANGE:".length());
				continue;
			}
			// A new key tag replaces the previous one for all following entries. Only its URI is
			// resolved against the base.
			if (line.startsWith("#EXT-X-KEY:")) {
				keyAttributes = new AttributeMap();
				parseAttributes(line, keyAttributes, "");
				if (keyAttributes.get("URI") != null) {
					keyAttributes.put("URI", resolveUri(keyAttributes.get("URI"), currentBaseUrl));
				}
				continue;
			}
			if (line.startsWith("#EXT-X-MAP:")) {
				mapAttributes = new AttributeMap();
				parseAttributes(line, mapAttributes, "MAP_");
				if (mapAttributes.get("MAP_URI") != null) {
					mapAttributes.put("MAP_URI", resolveUri(mapAttributes.get("MAP_URI"), currentBaseUrl));
				}
				continue;
			}
			if (line.equals("#EXT-X-DISCONTINUITY")) {
				discontinuity = true;
				continue;
			}
			if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:")) {
				programDateTime = line.substring("#EXT-X-PROGRAM-DATE-TIME:".length());
				continue;
			}
			if (line.startsWith("#EXT-X-VERSION:")) {
				version = AppUtils4.parseIntOr(-1, line.substring("#EXT-X-VERSION:".length()));
				continue;
			}
			if (line.startsWith("#EXT-X-TARGETDURATION:")) {
				if (attrs == null) {
					attrs = new AttributeMap();
				}
				attrs.put("TARGET-DURATION", line.substring("#EXT-X-TARGETDURATION:".length()));
				hasVariants = true;
				continue;
			}
			if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
				mediaSequence = AppUtils4.parseIntOr(-1, line.substring("#EXT-X-MEDIA-SEQUENCE:".length()));
				continue;
			}
			if (line.startsWith("#EXT-X-PLAYLIST-TYPE:")) {
				playlistType = line.substring("#EXT-X-PLAYLIST-TYPE:".length());
				continue;
			}
			if (line.equals("#EXT-X-ENDLIST")) {
				endList = true;
				continue;
			}
		}
	}

	/**
	 * Parses everything after the first colon. For example, `BANDWIDTH=1200,CODECS="a,b"` with
	 * prefix "STREAM_" gives STREAM_BANDWIDTH=1200 and STREAM_CODECS=a,b. The prefixed key is
	 * upper-cased, and surrounding quotes are removed from values.
	 */
	public static void parseAttributes(final String line, final AttributeMap attrs,
			final String prefix)
	{
		final String data = line.substring(line.indexOf(':') + 1);
		final Matcher matcher = ATTRIBUTE_PATTERN.matcher(data);
		while (matcher.find())
		{
			final String key = matcher.group(1);
			String value = matcher.group(2);
			if (value.startsWith("\"") && value.endsWith("\""))
			{
				value = StringBuilders.stripEnds(1, 1, value);
			}
			attrs.put(StringBuilders.join(prefix, key).toUpperCase(Locale.ROOT), value);
		}
	}

	public static String resolveUri(String uri, String base) {
		// relative URIs are prefixed with the base URI
		if (uri != null && !uri.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
			return StringBuilders.concat(base, uri);
		}
		return uri;
	}

}
