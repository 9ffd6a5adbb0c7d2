/*
 * Per-entry callback: isVpType receives one FileEntry7 at a time, and the kind byte chooses
 * between two jobs, with the four untyped fields cast to whatever that job needs. Kind 0 fills a
 * DLNA browse result. Each entry bumps a counter shared through an int array, folders get a
 * container id recorded in the server's path map, and files become items. Any other kind matches
 * entry names against a regex to group subtitle files by track. Both paths call
 * LongReducer.throwInterrupted instead of working once the supplied thread is interrupted, and
 * both return false.
 */
package libs;

import com.fenbemex.activities.PlayerActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LineHandlerTask extends TypeProbe
{
    /**
     * Selects the behaviour of both overrides: 0 is the browse path, and any other value is the
     * subtitle path.
     */
    public final byte kind;
    /**
     * Untyped so one class serves both kinds: kind 0 expects a DlnaBrowseHandler, and any other
     * kind expects a BackgroundTask whose target is a PlayerActivity.
     */
    public final java.lang.Object context;
    public final Thread thread;
    /**
     * For kind 0 this is an int array whose element 0 is the counter; for other kinds it is a
     * Pattern with at least two groups.
     */
    public final Serializable state;
    /**
     * A BrowseNode for kind 0, a ThemeParams otherwise.
     */
    public final java.lang.Object data;

    public LineHandlerTask(final java.lang.Object context, final Thread thread, final Serializable state, final java.lang.Object data, final byte kind)
    {
        super();
        this.kind = kind;
        this.context = context;
        this.thread = thread;
        this.state = state;
        this.data = data;
    }

    @Override
    public boolean isNotYl()
    {
        // Kind 0 answers false outright; every other kind defers to TypeProbe's answer.
        switch (this.kind)
        {
            case 0:
                return false;
            case 1:
                return super.isNotYl();
        }
        return super.isNotYl();
    }

    @Override
    public boolean isVpType(final FileEntry7 rp)
    {
        final byte kind = this.kind;
        final java.lang.Object context = this.context;
        final Serializable state = this.state;
        final Thread thread = this.thread;
        final java.lang.Object data = this.data;
        switch (kind)
        {
            case 0:
            {
                final BrowseNode enriched = (BrowseNode) data;
                final DlnaServer browse = ((DlnaBrowseHandler) context).server;
                // Held in a one-element array so the count survives across calls; it is
                // incremented before use, so the first entry gets 1.
                final int[] count = (int[]) state;
                if (!thread.isInterrupted())
                {
                    count[0]++;
                    if (rp.isDirectory)
                    {
                        // Example: if the third entry is a folder, the map key is 0$4$3, while the
                        // container itself is added with just 3.
                        final java.lang.String id = "0$4$" + count[0];
                        browse.folderPaths.put(id, rp.path);
                        enriched.addContainer(rp.getName(), java.lang.String.valueOf(count[0]));
                    }
                    else
                    {
                        final SortableItem item = browse.toItem(rp);
                        // toItem may return null, and then the file is skipped even though it has
                        // already used up a counter value.
                        if (item != null)
                        {
                            enriched.addItem(item, browse.baseUrl);
                        }
                    }
                }
                else
                {
                    // Reached only when the thread is interrupted; the entry is not processed.
                    LongReducer.throwInterrupted();
                }
                return false;
            }
            default:
            {
                final ThemeParams base = (ThemeParams) data;
                if (!thread.isInterrupted())
                {
                    final Pattern pattern = (Pattern) state;
                    final Matcher matcher = pattern.matcher(rp.getName());
                    // matches() needs the whole name to fit the pattern; group 1 names the track
                    // and group 2 gives the key within that track.
                    if (matcher.matches())
                    {
                        final SubtitleTrack movie = new SubtitleTrack(matcher.group(1));
                        final PlayerActivity player = (PlayerActivity) ((BackgroundTask) context).target;
                        // Only the first matching file sets the player's selected track; later
                        // matches leave it alone.
                        if (player.selectedTrack == null)
                        {
                            player.selectedTrack = movie;
                        }
                        final java.lang.String key = matcher.group(2);
                        // The cast assumes subtitles holds maps from String to FileEntry7 keyed by
                        // track. A map is created the first time a track is seen and stored back
                        // each time, and a repeated key replaces the earlier file.
                        java.util.Map<java.lang.String, FileEntry7> map = (java.util.Map<java.lang.String, FileEntry7>) base.subtitles.get(movie);
                        if (map == null)
                        {
                            map = new HashMap<>();
                        }
                        map.put(key, rp);
                        base.subtitles.put(movie, map);
                    }
                }
                else
                {
                    LongReducer.throwInterrupted();
                }
                return false;
            }
        }
    }
}
