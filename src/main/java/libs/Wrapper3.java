/*
 * A multi-role wrapper around one Object field, target, whose runtime type depends on the
 * constructor used or on the last method that stored into it. Each method casts target to the type
 * it needs and throws ClassCastException otherwise. Its roles cover DER-style tag and length
 * writing to an OutputStream, fanning out parse events, FTP connection handling over a ServerHost,
 * SVG parsing and sizing, a torrent file picker, signature-entry filtering, Rect interpolation and
 * date formatting. Checked exceptions pass up unwrapped through rethrow.
 */
package libs;

import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.EditText;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

import com.fenbemex.beta.R;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import com.android.apksig.util.DataSource;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class Wrapper3 implements ParseListener, FileActionListener, SelectionListener, EntryFilter, FloatBlender {

    /**
     * Indexed by Calendar.MONTH, which counts from 0 for January.
     */
    public static final java.lang.String[] MONTH_NAMES = {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar counts Sunday as 1.
     */
    public static final java.lang.String[] DAY_NAMES = {
            "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
    };

    /**
     * The constructor fixes its first type, but showTorrentDialog and accepts overwrite it, so a
     * wrapper used for those loses its earlier target.
     */
    public java.lang.Object target;

    /**
     * Kind 12 leaves target null; every other kind stores a new empty Rect, which blend reuses as
     * its result.
     */
    public Wrapper3(byte kind) {
        switch (kind) {
            case 12:
                target = null;
                return;
            default:
                target = new android.graphics.Rect();
                return;
        }
    }

    public Wrapper3(char arbitraryParam) {
    }

    public Wrapper3(java.lang.Object target) {
        this.target = target;
    }

    /**
     * Only a WeakReference is kept, so the wrapper does not hold the task reachable, and
     * getWeakTarget returns null once the task is collected.
     */
    public Wrapper3(ImageLoadTask2 component) {
        target = new WeakReference<>(component);
    }

    /**
     * Shares the other wrapper's target, which must be a ViewBox or null, or the cast throws
     * ClassCastException.
     */
    public Wrapper3(Wrapper3 other) {
        this.target = null;
        target = (ViewBox) other.target;
    }

    /**
     * Pads numbers below 10 with one leading zero: 7 gives "07", and 12 stays "12".
     */
    public static final java.lang.String twoDigits(int number) {
        java.lang.String value = number < 10 ? "0" : "";

        value = value.concat(Integer.toString(number));

        return value;
    }

    /**
     * createByteWriter and openWriter both wrap the OutputStream in target in a new CoreWriter;
     * the only difference is the byte passed, 1 here and 0 there.
     */
    public Wrapper3 createByteWriter() {
        return new CoreWriter((OutputStream) target, (byte) 1);
    }

    public CoreWriter openWriter() {
        return new CoreWriter((OutputStream) target, (byte) 0);
    }

    /**
     * Each event goes to listeners 0 and 1 of the array in target, in that order; the count is
     * fixed at two, so a shorter array throws ArrayIndexOutOfBoundsException. The other four
     * callbacks repeat this pattern.
     */
    @Override
    public void onStart(ParseEvent event) {
        ParseListener[] listeners = (ParseListener[]) target;
        int handlerCount = 2;

        for (int i = 0; i < handlerCount; i++) {
            listeners[i].onStart(event);
        }
    }

    @Override
    public void onElement(ParseEvent args) {
        ParseListener[] listeners = (ParseListener[]) target;
        int handlerCount = 2;

        for (int i = 0; i < handlerCount; i++) {
            listeners[i].onElement(args);
        }
    }

    @Override
    public void onText(ParseEvent event) {
        ParseListener[] listeners = (ParseListener[]) target;
        int handlerCount = 2;

        for (int i = 0; i < handlerCount; i++) {
            listeners[i].onText(event);
        }
    }

    @Override
    public void onDocument(ParseEvent document) {
        ParseListener[] listeners = (ParseListener[]) target;
        int handlerCount = 2;

        for (int i = 0; i < handlerCount; i++) {
            listeners[i].onDocument(document);
        }
    }

    @Override
    public void onEnd(ParseEvent event) {
        ParseListener[] listeners = (ParseListener[]) target;
        int handlerCount = 2;

        for (int i = 0; i < handlerCount; i++) {
            listeners[i].onEnd(event);
        }
    }

    public static char[] getCharBuffer(Wrapper3 wrapper) {
        return (char[]) wrapper.target;
    }

    /**
     * Peeks for gzip, chooses the entity-aware or plain parse, closes the stream in every case,
     * and wraps the resulting SvgDocument in a new Wrapper3.
     */
    public static Wrapper3 parseSvg(InputStream stream) throws SvgParseException {
        try {
            SvgParser parser = new SvgParser();
            // Both peeks below need mark and reset, so a stream without mark support is wrapped in
            // a BufferedInputStream.
            stream = !stream.markSupported() ? new BufferedInputStream(stream) : stream;
            try {
                stream.mark(3);
                // The first byte becomes the low byte and the second the high byte, so the header
                // bytes are compared in file order; reset puts both back for the parser.
                int magic = stream.read() + (stream.read() << 8);
                stream.reset();
                // gzip signature: the stream is a compressed SVG
                if (magic == 35615) {
                    stream = new BufferedInputStream(new GZIPInputStream(stream));
                }
            } catch (IOException ignored) {
            }

            SvgDocument svg;
            try {
                try {
                    // When entitySupport is on, every stream goes to the entity-aware parser
                    // without peeking.
                    if (SvgParser.entitySupport) {
                        parser.parseWithEntities(stream);
                    } else {
                        // The mark limit equals the peek size, so reset stays valid after reading
                        // up to 4096 bytes; an entity declaration past those bytes is not found,
                        // and the plain parser is used.
                        stream.mark(4096);
                        byte[] head = new byte[4096];
                        int read = stream.read(head);
                        java.lang.String text = new java.lang.String(head, 0, read);
                        stream.reset();
                        if (text.contains("<!ENTITY ")) {
                            parser.parseWithEntities(stream);
                        } else {
                            parser.parse(stream);
                        }
                    }
                } catch (IOException e) {
                    // An IOException from the peek or from the first parse is logged, and the
                    // plain parser then runs on the stream as it stands.
                    Log.e("SVGParser",
                            "Error occurred while performing check for entities.  File may not be parsed correctly if it contains entity definitions.",
                            e);
                    parser.parse(stream);
                }
                svg = parser.svg;
            } finally {
                // A failed close is only logged, so it cannot replace the parse result or an
                // exception already in flight.
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e("SVGParser", "Exception thrown closing input stream");
                }
            }
            return new Wrapper3(svg);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Parses the torrent and shows a wide, modal dialog with one entry per contained file, keeping
     * the dialog in target. Any Exception on the way shows a failure toast, is logged and finishes
     * the activity; Errors are not caught.
     */
    public void showTorrentDialog(BrowseActivity activity, FileEntry7 file) {
        try {
            AppLogger.info("DownloadAct", "Uri: " + file.path);

            TorrentInfo torrentInfo = TorrentInfo.parse(file);

            // drawable1 is the icon every entry starts with; both icons are also handed to the
            // selection and cancel listeners.
            Drawable drawable1 = ThemeUtils.getDrawable(IconRes.btn_check_on, false, false);
            Drawable drawable2 = ThemeUtils.getDrawable(IconRes.btn_check_off, false, false);
            ArrayList<ListEntry> entries = new ArrayList<>();

            for (TorrentFile torrentFile : (Iterable<TorrentFile>) torrentInfo.files) {
                java.lang.String entryName = StringUtils2.getFileName(torrentFile.path, false, false);
                ListEntry entry = new ListEntry(0, drawable1, entryName, DisplayUtils.formatSizeDecimal(2, torrentFile.length), new java.lang.Object[]{torrentFile});
                entry.sideIcon = AppImpl.fileTypeRegistry.getIcon(StringUtils2.getExtension(entryName), true);
                entry.mode = 3;
                entries.add(entry);
            }

            OptionDialog dialog = new OptionDialog(activity, ResourceStrings.getString(R.string.choose), describe(torrentInfo));
            dialog.setItems(entries, new SettingsCheckListener(this, entries, drawable1, drawable2, torrentInfo, (byte) 2), false);
            target = dialog;

            dialog.positiveListener = new ClickHandler(torrentInfo, activity, (byte) 27);

            // The cancel button is relabelled with the none string and given its own handler,
            // which receives the same entries and icons.
            java.lang.String actionKey = ResourceStrings.getString(R.string.none);
            ((BaseDialog) target).setCancelText(actionKey);
            ((BaseDialog) target).cancelListener = new DialogClickHandler3(this, torrentInfo, actionKey, entries, drawable1, drawable2, (byte) 5);
            OptionDialog dialog1 = (OptionDialog) target;
            dialog1.dismissOnOk = false;
            dialog1.dismissOnCancel = false;
            dialog1.dismissOnSelect = false;

            dialog1.setOkTextRes(R.string.copy_to);
            dialog1.setWide(true);
            dialog1.setModal(true);

            dialog1.setOnDismissListener(new ActivityDismissListener(activity, (byte) 5));

            ((OptionDialog) target).show();
        } catch (Exception e) {
            // This catch covers parsing and dialog set-up alike, so a bad torrent file and a UI
            // failure both end the activity.
            ToastUtils.show(activity, R.string.failed, 0, false);

            AppLogger.error("DownloadAct", "Reading torrent > " + e);

            activity.finish();
        }
    }

    /**
     * Builds the dialog message: the torrent name, a newline, then the file count from formatCount
     * and the total size in parentheses.
     */
    public static java.lang.String describe(TorrentInfo torrentInfo) {
        java.lang.Object[] params = new java.lang.Object[2];

        android.graphics.Point box = new android.graphics.Point(torrentInfo.files.count, 0);
        params[0] = ResourceStrings.formatCount(box, false);

        java.lang.String format = DisplayUtils.formatSizeDecimal(2, torrentInfo.totalSize);
        params[1] = format;

        format = torrentInfo.name + "\n" + params[0] + " (" + params[1] + ")";

        return format;
    }

    /** The files picked in the torrent dialog: their formatted count and, in parentheses, their size. */
    public static java.lang.String formatSummary(TorrentInfo torrentInfo) {
        // Counts items rather than files, unlike describe, but uses the same totalSize.
        return ResourceStrings.formatCount(new android.graphics.Point(torrentInfo.items.count, 0), false) + " ("
                + DisplayUtils.formatSizeDecimal(2, torrentInfo.totalSize) + ")";
    }

    /**
     * Keeps only files whose lower-cased path ends in .rsa or .dsa and starts with /meta-inf.
     * "/META-INF/CERT.RSA" passes, while "META-INF/CERT.RSA" without the leading slash and
     * "/lib/x.rsa" do not. The path is left in target.
     */
    @Override
    public boolean accepts(ArchiveEntry entry) {
        if (entry.isDirectory) {
            return false;
        }

        target = entry.getPath();
        target = ((java.lang.String) target).toLowerCase(Locale.ROOT);

        // signature block files (.rsa / .dsa) under META-INF
        boolean matches = ((java.lang.String) target).endsWith(".rsa");
        if (!matches) {
            matches = ((java.lang.String) target).endsWith(".dsa");

            if (!matches) {
                return false;
            }
        }

        matches = ((java.lang.String) target).startsWith("/meta-inf");

        return matches;
    }

    /**
     * Each edge moves by start + (end - start) * fraction, truncated toward zero, so left 10 to 50
     * at 0.25 gives 20. Every call writes into and returns the same Rect from target, overwriting
     * the previous result.
     */
    @Override
    public java.lang.Object blend(float fraction, java.lang.Object start, java.lang.Object end) {
        android.graphics.Rect startRect = (android.graphics.Rect) start;
        android.graphics.Rect endRect = (android.graphics.Rect) end;
        int left = startRect.left + (int) ((float) (endRect.left - startRect.left) * fraction);
        int top = startRect.top + (int) ((float) (endRect.top - startRect.top) * fraction);
        int right = startRect.right + (int) ((float) (endRect.right - startRect.right) * fraction);
        int bottom = startRect.bottom + (int) ((float) (endRect.bottom - startRect.bottom) * fraction);
        android.graphics.Rect result = (android.graphics.Rect) target;
        result.set(left, top, right, bottom);

        return result;
    }

    /**
     * Each file goes to the DuplicateGroup in target until its interrupt flag is set; from then on
     * every call runs LongReducer.throwInterrupted instead.
     */
    @Override
    public void onSelect(FileEntry7 file) {
        if (!((DuplicateGroup) target).interruptFlag) {
            ((DuplicateGroup) target).collectFile((FileEntry7) file);
        } else {
            LongReducer.throwInterrupted();
        }
    }

    @Override
    public void onOpen(ScannerDialog scanner) {
    }

    @Override
    public void onRename(ScannerDialog scanner, java.lang.String name) {
    }

    @Override
    public void onAction(ScannerDialog scanner, ListEntry item) {
        StorageDialog dialog = (StorageDialog) target;
        EditText extraField = dialog.optionsInput;
        java.lang.String name = item.getTitle().toString();
        java.lang.String empty = "";
        name = name.replace("\u2726 ", "");
        // Appending an empty string turns a null subtitle into the text "null" instead of
        // throwing.
        java.lang.String address = item.getSubtitle() + "";
        int newline = address.indexOf('\n');
        // A newline at index 0 does not cut, so the whole subtitle is kept.
        if (newline > 0) {
            address = address.substring(0, newline);
        }

        dialog.addressInput.setText(address);
        dialog.labelInput.setText(name);

        if (address.startsWith("smb://")) {
            // Item 0 is written as the mac value and item 1 as the wol value; the block is skipped
            // unless both are present.
            java.lang.Object mac = item.getDataAt(0);
            java.lang.Object wol = item.getDataAt(1);
            if (mac != null && wol != null) {
                java.lang.String config = StringBuilders.append(new StringBuilder("mac=").append(mac).append("\nsmb1=")
                        .append(address.endsWith(":445") ? empty : "yes").append("\nwol=").append(wol).append("\nhostname="),
                        name, "\n");
                ArrayList lines = StringUtils2.splitToList('\n', 0, 0, extraField.getText().toString());
                int size = lines.size();

                // keep the user's other lines, the generated keys are replaced
                for (int i = 0; i < size; i++) {
                    java.lang.String line = (java.lang.String) lines.get(i);
                    // free= and total= lines are dropped too, although the new block does not
                    // write them.
                    if (!line.startsWith("mac=") && !line.startsWith("smb1=") && !line.startsWith("wol=")
                            && !line.startsWith("hostname=") && !line.startsWith("free=") && !line.startsWith("total=")) {
                        config = StringUtils.join(config, line, "\n");
                    }
                }

                extraField.setText(config);
            }
        }
    }

    /**
     * Built on first use and cached in the ServerHost, so later calls return that reader and
     * ignore their charset; startTls clears the cache, so the next call wraps the TLS socket.
     */
    public PushbackLineReader getReader(Charset charset) throws IOException {
        PushbackLineReader reader = ((ServerHost) target).reader;
        if (reader == null) {
            reader = new PushbackLineReader(new InputStreamReader(((ServerHost) target).socket.getInputStream(), charset), 8192);
            ((ServerHost) target).reader = reader;
        }

        return reader;
    }

    /**
     * Same lazy caching as getReader, over the socket's output stream.
     */
    public BufferedWriter getWriter(Charset charset) throws IOException {
        BufferedWriter writer = ((ServerHost) target).writer;
        if (writer == null) {
            writer = new BufferedWriter(new OutputStreamWriter(((ServerHost) target).socket.getOutputStream(), charset));
            ((ServerHost) target).writer = writer;
        }

        return writer;
    }

    /**
     * After startTls, socket is the TLS layer over plainSocket, so both are closed here.
     */
    public void closeConnection() {
        IoUtils.closeQuietly(((ServerHost) target).socket);
        IoUtils.closeQuietly(((ServerHost) target).plainSocket);
    }

    public SessionHandle newSession() {
        return new SessionHandle((DataSource) target);
    }

    /**
     * Returns null once the task has been collected; target must hold the WeakReference set by the
     * ImageLoadTask2 constructor.
     */
    public ImageLoadTask2 getWeakTarget() {
        return (ImageLoadTask2) ((WeakReference) target).get();
    }

    /**
     * canRead, isHidden, isEnabled, canWrite and isCompressed all answer false for every wrapper.
     */
    public boolean canRead() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    @Override
    public void openFolder(FileEntry7 file) {
        ((DuplicateGroup) target).notifyProgress(file.path, "/");
    }

    public boolean canWrite() {
        return false;
    }

    /**
     * setWidth and setHeight need a parsed document in target; createPicture sizes the picture
     * from the values they store.
     */
    public void setWidth(float width) {
        SvgRoot document = (SvgRoot) ((SvgDocument) target).root;
        if (document != null) {
            document.width = new GradientValue(width);
        } else {
            ErrorThrower.fail("SVG document is empty");
        }
    }

    public void setHeight(float height) {
        SvgRoot document = (SvgRoot) ((SvgDocument) target).root;
        if (document != null) {
            document.height = new GradientValue(height);
        } else {
            ErrorThrower.fail("SVG document is empty");
        }
    }

    /**
     * Chooses the picture size in order: the options viewport; else the root width and height when
     * both are set and neither has unit 9; else width with the viewBox aspect ratio; else height
     * with that ratio; else 512 by 512.
     */
    public Picture createPicture(RenderOptions options) {
        SvgDocument svg = (SvgDocument) target;
        SvgRoot document = (SvgRoot) svg.root;
        ViewBox viewBox = document.viewBox;

        ViewBox viewport = (ViewBox) options.viewport;
        if (viewport != null) {
            // Dimensions are rounded up, so a 99.2 by 50 viewport gives a 100 by 50 picture.
            float width = viewport.getWidth();
            float height = ((ViewBox) options.viewport).getHeight();
            return svg.renderToPicture((int) Math.ceil(width), (int) Math.ceil(height), options);
        }

        // sizes in unit 9 are not used to size the picture
        GradientValue width = document.width;
        if (width != null && width.unit != 9) {
            GradientValue height = document.height;
            if (height != null && height.unit != 9) {
                float widthValue = width.floatValue();
                float heightValue = ((SvgRoot) svg.root).height.floatValue();
                return svg.renderToPicture((int) Math.ceil(widthValue), (int) Math.ceil(heightValue), options);
            }
        }

        if (width != null && viewBox != null) {
            float widthValue = width.floatValue();
            // Keeps the viewBox ratio: width 300 with a 200 by 100 viewBox gives height 100 * 300
            // / 200 = 150.
            float heightValue = viewBox.height * widthValue / viewBox.width;
            return svg.renderToPicture((int) Math.ceil(widthValue), (int) Math.ceil(heightValue), options);
        }

        GradientValue height = document.height;
        if (height != null && viewBox != null) {
            float heightValue = height.floatValue();
            // The mirror case: width is worked out from height and the viewBox ratio.
            return svg.renderToPicture((int) Math.ceil(viewBox.width * heightValue / viewBox.height), (int) Math.ceil(heightValue), options);
        }

        return svg.renderToPicture(512, 512, options);
    }

    /**
     * writeByte and writeBytes write straight to the OutputStream in target; an IOException
     * reaches callers unwrapped through rethrow.
     */
    public void writeByte(int value) {
        try {
            ((OutputStream) target).write(value);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void writeBytes(byte[] bytes) {
        try {
            ((OutputStream) target).write(bytes);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Writes a tag byte, the length and then the bytes: tag 4 with three bytes gives 04 03
     * followed by them.
     */
    public void writeBlock(int tag, byte[] bytes) {
        writeTag(tag);
        writeLength(bytes.length);
        writeBytes(bytes);
    }

    /**
     * Lengths up to 127 take one byte. Longer ones start with 0x80 plus the number of length
     * bytes, then those bytes high first, so 300 is written 82 01 2C.
     */
    public void writeLength(int length) {
        if (length > 127) {
            int i = 1;
            int size = length;

            while (true) {
                // Counts the bytes the length needs by shifting out eight bits at a time until
                // nothing is left.
                size >>>= 8;
                if (size == 0) {
                    break;
                }

                ++i;
            }

            writeByte((byte) (i | 128));
            i = (i - 1) * 8;

            while (i >= 0) {
                writeByte((byte) (length >> i));

                i -= 8;
            }
        } else {
            writeByte((byte) length);
        }
    }

    /** Writes a one-byte identifier; Media drops its first. */
    public void writeTag(int tag) {
        writeByte(tag);
    }

    /** Writes the value's primitive; a null value is an IOException. */
    public void writeObject(Asn1Encodable value) {
        // The IOException is thrown unchecked through rethrow, so it reaches callers without a
        // throws clause.
        if (value == null) {
            throw rethrow(new IOException("null object detected"));
        }
        try {
            value.toPrimitive().writeTo(this);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Tag numbers up to 30 are ORed into one identifier byte with the class. From 31 up, the low
     * five bits are all set and the number follows, as one byte below 128 or else as base-128
     * digits: class 0xA0 with number 200 gives BF 81 48.
     */
    public void writeTag(int tagClass, int tagNumber) {
        try {
            if (tagNumber < 31) {
                writeTag(tagClass | tagNumber);
                return;
            }

            writeTag(tagClass | 31);
            if (tagNumber < 128) {
                writeByte(tagNumber);
                return;
            }

            // high tag number: base-128 digits, all but the last with the continuation bit
            byte[] encoded = new byte[5];
            // Digits are filled from the end of the five-byte buffer, enough for any non-negative
            // int, and only the used tail from start is written.
            int start = 4;
            encoded[4] = (byte) (tagNumber & 127);
            do {
                tagNumber >>= 7;
                start--;
                encoded[start] = (byte) (tagNumber & 127 | 128);
            } while (tagNumber > 127);

            ((OutputStream) target).write(encoded, start, 5 - start);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Judged by the current socket's type, so it turns true after startTls.
     */
    public boolean isSecure() {
        boolean secure = ((ServerHost) target).socket instanceof SSLSocket;
        return secure;
    }

    public boolean hasSslContext() {
        boolean present = ((ServerHost) target).sslContext != null;
        return present;
    }

    public SSLSession getSslSession() {
        return ((ServerHost) target).socket instanceof SSLSocket ? ((SSLSocket) ((ServerHost) target).socket).getSession() : null;
    }

    /**
     * Upgrades the connection in place. It wraps plainSocket in an SSLSocket from sslContext with
     * autoClose true, so closing the TLS socket closes the plain one too, and then registers it
     * with the server. Needs sslContext set, which hasSslContext reports.
     */
    public void startTls() throws IOException {
        ServerHost host = (ServerHost) target;
        Socket plain = host.plainSocket;
        java.lang.String remoteAddress = plain.getInetAddress().getHostAddress();

        Socket s = host.sslContext.getSocketFactory().createSocket(plain, remoteAddress, plain.getPort(), true);

        SSLSocket sslSocket = (SSLSocket) s;
        // Server mode, since this side accepted the connection and the peer starts the handshake.
        sslSocket.setUseClientMode(false);
        FtpServer server = host.server;
        SocketFactory2.prepareSocket(sslSocket, remoteAddress, server.requireTls, null);
        server.registerSocket(s);
        host.socket = s;
        // The old reader and writer still wrap the plain streams, so they are dropped and rebuilt
        // over the TLS socket on next use.
        host.reader = null;
        host.writer = null;
    }

    /**
     * Like writeObject, but a null value goes to ErrorThrower.failNull instead of an IOException.
     */
    public void attach(Asn1Encodable engine) {
        if (engine != null) {
            writeObject(engine);
        } else {
            ErrorThrower.failNull("null object detected");
        }

    }

    /**
     * FTP login: the account (server share) whose name and password the session gave with USER
     * and PASS becomes the session's home: its working dir as root and start folder, its
     * read-only and show-hidden flags. A wrong password for an account that has one is refused;
     * any other session may still be let in by a password-free account (applyMatchingEntry).
     */
    public boolean checkLogin(FtpSession session) {
        // The first share whose name equals the user and whose path is non-empty decides: its path
        // must equal the session password. Shares listed later under the same name are not
        // checked.
        for (FileEntry3 account : (java.util.List<FileEntry3>) ((ServerHost) target).server.shares) {
            if (account.name.equals(session.user) && !StringUtils2.isEmpty(account.path)) {
                if (!account.path.equals(session.password)) {
                    return false;
                }
                session.setHome(account.displayName, account.displayName, account.virtual, account.readOnly);
                return true;
            }
        }
        // Reached when no share for that user has a non-empty path.
        return applyMatchingEntry(session);
    }

    /**
     * Picks the first share with an empty path whose name equals rootDir, or the first share with
     * an empty path when rootDir is empty; returns false when none qualifies.
     */
    public boolean applyMatchingEntry(FtpSession connection) {
        for (FileEntry3 entry : (java.util.List<FileEntry3>) ((ServerHost) target).server.shares) {
            java.lang.String path = entry.path;
            java.lang.String name = entry.name;
            if (StringUtils2.isEmpty(path)
                    && (StringUtils2.isEmpty(connection.rootDir) || connection.rootDir.equals(name))) {
                // The share's virtual flag goes in the third setHome argument, as in checkLogin.
                boolean writable = entry.virtual;
                boolean readOnly = entry.readOnly;
                connection.setHome(name, entry.displayName, writable, readOnly);

                return true;
            }
        }

        return false;
    }

    /**
     * The theme writes itself through a Media wrapped around the OutputStream in target.
     */
    public void setOutput(Theme theme) {
        try {
            theme.writeTo(new Media((OutputStream) target));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public boolean isCompressed() {
        return false;
    }

    // RFC 1123 style date, e.g. "Sun, 06 Nov 1994 08:49:37 GMT"
    public java.lang.String formatHttpDate() {
        // Fields are read from the Calendar as set, so it must be in GMT for the suffix to hold.
        // Out-of-range day or month indexes give an empty name instead of throwing, and hour 9
        // with minute 7 prints 09:07.
        Calendar calendar = (Calendar) target;
        StringBuilder builder = new StringBuilder();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        StringBuilder dayPart = builder.append(dayOfWeek >= 0 && dayOfWeek < 7 ? DAY_NAMES[dayOfWeek] : "").append(", ")
                .append(twoDigits(calendar.get(Calendar.DAY_OF_MONTH))).append(" ");
        int month = calendar.get(Calendar.MONTH);
        return dayPart.append(month >= 0 && month < 12 ? MONTH_NAMES[month] : "").append(" ")
                .append(Integer.toString(calendar.get(Calendar.YEAR))).append(" ")
                .append(twoDigits(calendar.get(Calendar.HOUR_OF_DAY))).append(":")
                .append(twoDigits(calendar.get(Calendar.MINUTE))).append(":")
                .append(twoDigits(calendar.get(Calendar.SECOND))).append(" GMT").toString();
    }

    /**
     * The cast to T is erased, so any Throwable is thrown as it is, checked or not; callers write
     * throw rethrow(t) so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
