/*
 * Runs one of two jobs on this thread, chosen by mode. Mode 0 runs an HTTP server's accept loop
 * and hands each accepted socket to a RequestTask through startRequest. Any other mode loads
 * subtitles for the player's current item: it lists sibling files whose names match the media's
 * base name and a subtitle extension, then takes the first file for the selected track. It detects
 * the charset, parses the file by its extension, stores the document on the item and posts the
 * subtitle ticker to the activity's handler. The target must be an AbstractHttpServer for mode 0
 * and a PlayerActivity for any other mode, or the casts fail.
 */
package libs;

import android.os.Handler;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PlayerActivity;

import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class BackgroundTask extends InterruptibleThread {

    /**
     * Selects the branch in run: 0 is the server accept loop, and every other value is the
     * subtitle load.
     */
    public final byte mode;
    /**
     * Cast in run to AbstractHttpServer or PlayerActivity, depending on mode.
     */
    public final Object target;


    public BackgroundTask(final Object target, final byte mode) {
        super();
        this.mode = mode;
        this.target = target;
    }


    @Override
    public final void run() {

        final byte mode = this.mode;
        final Object target = this.target;

        switch (mode) {


            case 0:
                ((AbstractHttpServer) target).responseFactory.test();
                // Exceptions from accept or socket setup are swallowed by the empty catch, so one
                // failed connection does not end the loop. Only a closed server socket, or the
                // break below, ends it.
                do {
                    try {
                        final Socket socket = ((AbstractHttpServer) target).serverSocket.accept();

                        final int n = ((AbstractHttpServer) target).connectionLimiter.timeout;

                        // A read timeout is set only when the limiter's timeout is above 5000 ms.
                        // For example, 3000 leaves the socket at Java's default of 0, which means
                        // reads wait without limit.
                        if (n > 5000) {
                            socket.setSoTimeout(n);
                        }

                        // Disables Nagle's algorithm so small writes go out without waiting to be
                        // combined.
                        socket.setTcpNoDelay(true);

                        ViewUtils.track(socket);

                        ((AbstractHttpServer) target).responseFactory.test();

                        ((AbstractHttpServer) target).startRequest(new RequestTask((AbstractHttpServer) target, socket));
                    } catch (Throwable t) { }
                    // When the limiter is enabled and a stream handler is active, the loop stops
                    // accepting. Otherwise test() runs again before the next accept.
                    if (((AbstractHttpServer) target).connectionLimiter.isEnabled()) {

                        final TaskControl streamHandler = ((AbstractHttpServer) target).streamHandler;

                        if (streamHandler != null && streamHandler.isActive()) {
                            break;
                        }
                        ((AbstractHttpServer) target).responseFactory.test();
                    }
                } while (!((AbstractHttpServer) target).serverSocket.isClosed());

                // Reads the field again after the loop, so whichever handler is set when the loop
                // ends is cancelled, whether the loop ended by the break or by the socket closing.
                final TaskControl streamHandler2 = ((AbstractHttpServer) target).streamHandler;

                if (streamHandler2 != null) {
                    streamHandler2.cancel();
                }

                // Without this return, case 0 would fall through into the subtitle code.
                return;


            default:

                final PlayerActivity activity = ((PlayerActivity) target);
                final PlayerTicker ticker = activity.subtitleTicker;
                final Handler handler = activity.handler;
                final Thread currentThread = Thread.currentThread();
                final PermissionHelper permissionHelper = AppImpl.permissionHelper;
                // Nothing is loaded when the helper or its current item is null.
                if (permissionHelper != null) {
                    final ThemeParams currentItem = permissionHelper.currentItem;
                    if (currentItem != null) {
                        final AbstractFileSystem fileSystem = EncryptionChecker.get(currentItem.entry.path);
                        // Clears the previous document before loading, so a failed or cancelled
                        // load leaves no stale subtitle on the item.
                        currentItem.subtitle = null;
                        try {
                            // The sibling listing runs only once per item, because the map is
                            // cached on it. The catch at the end sets it back to null so that a
                            // later run lists again.
                            if (currentItem.subtitles == null) {
                                currentItem.subtitles = new LinkedHashMap<>();
                                activity.selectedTrack = null;
                                final String link = currentItem.entry.getParentPath();
                                // Quoting makes regex characters in the base name literal. (?i)
                                // makes only the rest of the pattern case-insensitive. For base
                                // "movie", the pattern matches "movie.srt", "movie.en.srt" and
                                // "movie.eng.SRT", but not "movie.english.srt".
                                final Pattern compile = Pattern.compile(Pattern.quote(currentItem.entry.getBaseName()) + "(\\.[a-zA-Z]{2,3})?\\.(?i)(srt|ass|ssa|scc|stl|ttml|lrc|vtt|smi)$");
                                fileSystem.listFiles(link, new LineHandlerTask(this, currentThread, compile, currentItem, (byte) 1));
                            }
                            AppLogger.infoTagged("PlayerAct", "Subtitles count: " + currentItem.subtitles.size() + " for " + currentItem.entry.path);
                            // With no subtitles, the track is set from currentIndex. Otherwise
                            // index 0 is set, and selectedTrack is read only after that call.
                            if (currentItem.subtitles.isEmpty()) {
                                permissionHelper.setSubtitleTrack(permissionHelper.currentIndex);
                            } else {
                                permissionHelper.setSubtitleTrack(0);
                                final SubtitleTrack track = activity.selectedTrack;
                                final Map map = (Map) currentItem.subtitles.get(track);
                                if (map == null || map.size() <= 0) {
                                    AppLogger.infoTagged("PlayerAct", "No subtitle for " + track);
                                } else {
                                    // Only the first entry the track's inner map yields is loaded.
                                    final FileEntry7 fileEntry7 = (FileEntry7) map.values().iterator().next();
                                    InputStream post = null;
                                    final PeekStream peekStream;
                                    try {
                                        post = fileEntry7.openStream(0L);
                                        // A null stream or a cancelled thread closes whatever was
                                        // opened and returns without parsing or posting the
                                        // ticker.
                                        if (post == null || ThreadUtils.isCancelled(currentThread)) {
                                            IoUtils.closeQuietly(post);
                                            return;
                                        }
                                        // Wrapping with the peek size lets the charset sniff below
                                        // mark and then rewind the stream.
                                        peekStream = new PeekStream(post, fileEntry7.getPeekSize());
                                    } catch (Throwable t4) {
                                        try {
                                            AppLogger.errorWithThrowable("PlayerAct", "SUBTITLE", t4);
                                        } finally {
                                            IoUtils.closeQuietly(post);
                                        }
                                        return;
                                    }
                                    try {
                                        Charset playlistCharset = permissionHelper.playlistCharset;
                                        // A charset already set on the helper skips detection.
                                        // Otherwise the first getPeekSize bytes are read and
                                        // detected, falling back to DEFAULT. The stream is then
                                        // reset so the parser starts at byte 0.
                                        if (playlistCharset == null) {
                                            final int t = fileEntry7.getPeekSize();
                                            peekStream.mark(t);
                                            playlistCharset = Charsets.detect(ThreadUtils.readBytes(peekStream, t, t, false), Charsets.DEFAULT);
                                            peekStream.reset();
                                        }
                                        Charset e;
                                        if ((e = playlistCharset) == null) {
                                            e = Charsets.DEFAULT;
                                        }
                                        // An interrupt after sniffing skips parsing, and the
                                        // stream is closed at the end.
                                        if (!currentThread.isInterrupted()) {
                                            SubtitleDocument documentHandler;
                                            // Locale.ROOT makes "SRT" or "Srt" lowercase to "srt"
                                            // regardless of the device locale. The stl, vtt and
                                            // ttml parsers take no charset.
                                            switch (fileEntry7.extension.toLowerCase(Locale.ROOT)) {
                                                case "srt":
                                                    documentHandler = FieldElement.parseSrt(peekStream, e);
                                                    break;
                                                case "ass":
                                                case "ssa":
                                                    documentHandler = LimbOps.parseAss(peekStream, e);
                                                    break;
                                                case "scc":
                                                    documentHandler = AppUtils.parseScc(peekStream, e);
                                                    break;
                                                case "stl":
                                                    documentHandler = BinaryMath.parseStl(peekStream);
                                                    break;
                                                case "lrc":
                                                    documentHandler = new ConverterPair((byte) 17).parseLrc(peekStream, e);
                                                    break;
                                                case "vtt":
                                                    documentHandler = ByteReader.parseVtt(peekStream);
                                                    break;
                                                case "smi":
                                                    documentHandler = Collectors.parseSmi(peekStream, e);
                                                    break;
                                                case "ttml":
                                                    documentHandler = CryptoMath.parseTtml(peekStream);
                                                    break;
                                                default:
                                                    documentHandler = null;
                                                    AppLogger.wtfTagged("PlayerAct", "Subtitle not supported! " + fileEntry7.getName());
                                                    break;
                                            }
                                            // The helper is checked again because it can be
                                            // cleared while parsing runs. The document is stored
                                            // only if a parser returned one.
                                            if (AppImpl.permissionHelper != null && documentHandler != null) {
                                                documentHandler.target = track.label;
                                                currentItem.subtitle = documentHandler;
                                                if (!currentThread.isInterrupted()) {
                                                    // Removing pending callbacks first keeps this post
                                                    // from queueing the ticker twice.
                                                    handler.removeCallbacks(ticker);
                                                    handler.post(ticker);
                                                }
                                            }
                                        }
                                    } catch (Throwable t3) {
                                        // Any failure while sniffing or parsing is logged, and the
                                        // stream is still closed by the finally.
                                        try {
                                            AppLogger.errorWithThrowable("PlayerAct", "SUBTITLE", t3);
                                        } finally {
                                            IoUtils.closeQuietly(peekStream);
                                        }
                                        return;
                                    }
                                    IoUtils.closeQuietly(peekStream);
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                            // An Exception from listing or track selection drops the cached map,
                            // but only while the helper is still set.
                            if (AppImpl.permissionHelper != null) {
                                currentItem.subtitles = null;
                            }
                        }
                    }
                }

        }
    }
}
