/*
 * Holds a one-byte kind tag and two untyped slots, first and second, and reuses that pair for many
 * unrelated roles. Each constructor fills the slots for one role. Each interface method casts the
 * slots to the types that role expects, switching on kind where one method serves more than one
 * role. The roles include a port-forwarding registry, a two-level string-keyed map, PEM output,
 * LRC subtitle parsing, signature and Diffie-Hellman engines, a fingerprint stub, e-book reader
 * callbacks, progress-reporting sinks and inset merging for a view pager. A method is valid only
 * on an instance built for its role, and the crypto roles need init or initAgreement before use.
 */
package libs;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.EBookReaderActivity;
import com.fenbemex.addons.Reader$ReaderListener;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiViewPager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class ConverterPair implements DataSink, SelectionCallback, FingerprintBackend, ReportSink, Reader$ReaderListener, Signer2, SourceProvider, BigIntegerConstants2, ItemConsumer, AgreementEngine {
    /**
     * Role selector; methods that serve several roles branch on it, for example 12 for the curve
     * signer and 8 or 11 for the listener roles.
     */
    public byte kind;
    /**
     * Untyped slot whose meaning depends on the role; every reader casts it, so a wrong role fails
     * with ClassCastException.
     */
    public Object first;
    /**
     * Second untyped slot, interpreted per role just like first.
     */
    public Object second;

    private final void logError(Throwable e) {
    }

    public ConverterPair(RecordBuffer recordStore) {
        this.kind = (byte) 22;
        this.first = recordStore;
    }

    /**
     * Kind 18 sets up the forwarding registry: first maps each connection to its address keys, and
     * second maps each address key to its forwarder through a synchronized map. Kind 27 sets up
     * the two-level map used by putValue and getEntry. Any kind not listed falls into the LRC
     * parser setup, where first collects metadata tags and second is the digit pattern for minute
     * fields.
     */
    public ConverterPair(byte b) {
        this.kind = b;
        switch (this.kind) {
            case 18:
                this.first = new HashMap();
                this.second = Collections.synchronizedMap(new HashMap());
                return;
            case 20:
                this.second = new RecordBuffer();
                return;
            case 26:
                this.kind = (byte) 26;
                this.second = new Hashtable();
                return;
            case 27:
                this.first = new Hashtable();
                this.second = new Hashtable();
                return;
            default:
                this.first = new Hashtable();
                this.second = Pattern.compile("[0-9]+");
                return;
        }
    }

    /**
     * Records the constructing thread so that onError can log its name later.
     */
    public ConverterPair(InfoDialog infoDialog) {
        this.kind = (byte) 23;
        this.second = infoDialog;
        this.first = Thread.currentThread();
    }

    /**
     * Keeps the application context and the callback that checkFingerprintSupport reports to.
     */
    public ConverterPair(AppImpl appImpl, LoadCallback loadCallback) {
        this.kind = (byte) 24;
        this.first = appImpl.getApplicationContext();
        this.second = loadCallback;
    }

    /**
     * The Rect is scratch space that applyInsets reuses on every call.
     */
    public ConverterPair(MiViewPager miViewPager) {
        this.kind = (byte) 25;
        this.second = miViewPager;
        this.first = new Rect();
    }

    /**
     * Leaves both slots null; the caller must fill them before any role method runs.
     */
    public ConverterPair(byte b, boolean z) {
        this.kind = b;
    }

    /**
     * The argument order is crossed here: obj goes into second and obj2 into first. The
     * four-argument form below keeps them in order.
     */
    public ConverterPair(Object obj, Object obj2, byte b) {
        this.kind = b;
        this.second = obj;
        this.first = obj2;
    }

    public ConverterPair(Object obj, Object obj2, boolean z, byte b) {
        this.kind = b;
        this.first = obj;
        this.second = obj2;
    }

    public ConverterPair(ContainerSupplier containerSupplier, PairConsumer pairConsumer) {
        this.kind = (byte) 6;
        new MultiFunction((byte) 11);
        this.first = containerSupplier;
        this.second = pairConsumer;
    }

    /**
     * Looks up the entry for this context, or creates and registers it in both the map and the
     * list, so repeated construction for the same context shares one entry.
     */
    public ConverterPair(ActionRegistry registry, ActionContext actionContext) {
        this.kind = (byte) 0;
        this.second = registry;
        this.first = (ActionEntry) registry.entriesByKey.get(actionContext);
        if (this.first == null) {
            this.first = new ActionEntry(actionContext);
            registry.entriesByKey.put(actionContext, (ActionEntry) this.first);
            registry.entries.add((ActionEntry) this.first);
        }
    }

    public ConverterPair(EBookReaderActivity eBookReaderActivity) {
        this.kind = (byte) 11;
        this.second = eBookReaderActivity;
        // This runnable is the debounced task that onChanged reschedules.
        this.first = new LayoutRunnable(eBookReaderActivity, (byte) 1);
    }

    // Derives keySize bytes from the password and the first 8 salt bytes with MD5
    public static byte[] deriveKey(String password, byte[] salt, int keySize) {
        try {
            byte[] passwordBytes;
            if (password == null) {
                passwordBytes = new byte[0];
            } else {
                try {
                    passwordBytes = password.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IOException("Mandatory US-ASCII character encoding is not supported by the VM");
                }
            }
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            byte[] derivedKey = new byte[keySize];
            // The output length is rounded up to whole 16-byte MD5 blocks; keySize 24 gives 32,
            // that is two blocks, and only the first 24 bytes are copied out.
            int derivedKeyLength = (keySize + 15) & ~15;
            byte[] md5Result = new byte[derivedKeyLength];
            int offset = 0;
            while (offset + 16 <= derivedKeyLength) {
                int passwordLength = passwordBytes.length;
                MessageDigest messageDigest = md5Digest;
                MessageDigest messageDigest2 = md5Digest;
                messageDigest.update(passwordBytes, 0, passwordLength);
                // Only the first 8 salt bytes are hashed, so the salt must be at least 8 bytes
                // long or update throws.
                messageDigest2.update(salt, 0, 8);
                // digest() resets the MessageDigest, so the update that follows seeds the next
                // block: block n is MD5 of block n-1, then the password, then the salt.
                byte[] digest = messageDigest2.digest();
                System.arraycopy(digest, 0, md5Result, offset, digest.length);
                offset += digest.length;
                messageDigest2.update(digest, 0, digest.length);
            }
            System.arraycopy(md5Result, 0, derivedKey, 0, keySize);
            return derivedKey;
        } catch (Throwable e) {
            // WrappedException is turned into StorageErrorException; anything else is rethrown
            // unchanged but unchecked.
            if (e instanceof WrappedException) {
                throw sneakyThrow(new StorageErrorException(false, false));
            }
            throw sneakyThrow(e);
        }
    }

    /**
     * Synchronized together with isPortInUse and stopListening, so the two registry maps change
     * together. A port of 0 or less skips the in-use check, and bind then decides the port, which
     * this method returns.
     */
    public synchronized int startListening(String address, int port, EventDispatcher2 eventDispatcher2, PortForwarder forwarder) throws WrappedException {
        int i = port;
        if (i > 0 && isPortInUse(i)) {
            throw new WrappedException("Port " + i + " already in use", null);
        }
        try {
            SshConnection handler = eventDispatcher2.handler;
            i = forwarder.bind(address, i, handler);
            String addressKey = address + ":" + i;
            ((java.util.Map) this.second).put(addressKey, forwarder);
            if (!((HashMap) this.first).containsKey(eventDispatcher2)) {
                ((HashMap) this.first).put(eventDispatcher2, new ArrayList());
            }
            ((List) ((HashMap) this.first).get(eventDispatcher2)).add(addressKey);
            EventService eventBus = EventService.getInstance();
            // Announces the new tunnel entrance; stopListening fires the matching event code when
            // the tunnel is closed.
            Event event = new Event(this, -16777168, true);
            event.extras.put("CONNECTION", eventDispatcher2);
            String statusMessage = address + ":" + i;
            event.extras.put("FORWARDING_TUNNEL_ENTRANCE", statusMessage);
            eventBus.fire(event);
            if (LimbOps.isLoggable(5)) {
                LimbOps.info("Listening for new connections on " + address + ":" + i);
            }
            return i;
        } catch (IOException e) {
            if (LimbOps.isLoggable(5)) {
                LimbOps.log(5, "Exception caught on socket bind", e);
            }
        } catch (Throwable th) {
            if (LimbOps.isLoggable(5)) {
                LimbOps.log(5, "Could not instantiate remote forwarding channel factory", th);
            }
        }
        // Both failure branches end here. The message shows the requested port, or the bound port
        // if the failure came after bind.
        throw new WrappedException("Failed to start listening socket on " + address + ":" + i, null);
    }

    public Object removeEntry(String key) {
        // Looks up the original spelling through the normalized key, then removes the value stored
        // under that spelling; the mapping from normalized to original key is removed as well.
        String storedKey = (String) ((Hashtable) this.second).remove(key == null ? null : LineSeparators.normalize(key));
        if (storedKey == null) {
            return null;
        }
        return ((Hashtable) this.first).remove(storedKey);
    }

    /**
     * Writes a PEM block: the label held in first, "Key: value" header lines from second, a blank
     * line only when headers exist, then the Base64 body. Hashtable enumeration order is
     * unspecified, so header order can vary.
     */
    public void writePem(StringWriter stringWriter, byte[] bArr) {
        PrintWriter printWriter = new PrintWriter(stringWriter, true);
        printWriter.println("-----BEGIN " + ((String) this.first) + "-----");
        Hashtable hashtable = (Hashtable) this.second;
        if (!hashtable.isEmpty()) {
            Enumeration keys = hashtable.keys();
            while (keys.hasMoreElements()) {
                String str = (String) keys.nextElement();
                String str2 = (String) hashtable.get(str);
                printWriter.print(str + ": ");
                // Headers longer than 75 characters are folded. The first line carries 73 minus
                // the key length value characters, and each further line carries 75, with a
                // backslash on every line but the last. A 10-character key with a 100-character
                // value gives 63 characters and then 37.
                if ((str.length() + str2.length()) + 2 > 75) {
                    int max = Math.max(73 - str.length(), 0);
                    printWriter.println(str2.substring(0, max).concat("\\"));
                    while (max < str2.length()) {
                        int i = 75 + max;
                        if (i >= str2.length()) {
                            printWriter.println(str2.substring(max));
                        } else {
                            printWriter.println(str2.substring(max, i).concat("\\"));
                        }
                        max = i;
                    }
                } else {
                    printWriter.println(str2);
                }
            }
            printWriter.println();
        }
        printWriter.println(ThreadUtils.encodeBase64(0, bArr));
        printWriter.println("-----END " + ((String) this.first) + "-----");
    }

    /**
     * Builds two texts for the dialog: the first argument plus an optional newline and third
     * argument, and the second argument. The flag appends an ellipsis to both to mark work in
     * progress. The values are stored even when their views are not bound.
     */
    public void setStatus(String str, String str2, String str3, boolean z) {
        String str4;
        InfoDialog infoDialog = (InfoDialog) this.second;
        StringBuilder append = new StringBuilder(str);
        String str6 = "";
        if (str3.length() > 0) {
            str4 = "\n".concat(str3);
        } else {
            str4 = "";
        }
        str4 = append.append(str4).append(z ? "…" : "").toString();
        infoDialog.totalSizeValue = str4;
        if (infoDialog.totalSizeView != null) {
            infoDialog.totalSizeView.setText(str4);
        }
        str6 = str2.concat(z ? "…" : str6);
        infoDialog.totalUsedValue = str6;
        if (infoDialog.totalUsedView != null) {
            infoDialog.totalUsedView.setText(str6);
        }
    }

    /**
     * Reads the stream line by line and feeds trimmed lines to parseLine. It then derives end
     * times, so this instance must be built with the LRC setup. Interruption returns null, and any
     * other exception is appended to the warnings while the partial document is returned.
     */
    public SubtitleDocument parseLrc(PeekStream peekStream, Charset charset) {
        SubtitleDocument document = new SubtitleDocument();
        PushbackLineReader reader = new PushbackLineReader(new InputStreamReader(peekStream, charset));
        Thread currentThread = Thread.currentThread();
        try {
            // The byte order mark is stripped from the first line
            for (String readLine = reader.readLine().replace("\ufeff", ""); readLine != null; readLine = reader.readLine()) {
                if (currentThread.isInterrupted()) {
                    return null;
                }
                parseLine(readLine.trim(), document);
            }
            // TreeMap values come back in ascending start order, which makes the next element the
            // following caption.
            ArrayList chapters = new ArrayList(((TreeMap) document.captions).values());
            int size = chapters.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (i < size - 1) {
                        // Each caption ends 1 ms before the next one starts, and the last one
                        // lasts 10 seconds. Starts at 1000 and 5000 give ends of 4999 and 15000.
                        long end = ((Chapter) chapters.get(i + 1)).start.time - 1;
                        ((Chapter) chapters.get(i)).end = new CommandStatus(end);
                    }
                }
                int i2 = size - 1;
                Chapter last = (Chapter) chapters.get(i2);
                last.end = new CommandStatus((long) (last.start.time + 10000));
            }
            return document;
        } catch (Exception e) {
            document.warnings = document.warnings + e.toString() + "\n\n";
            return document;
        } finally {
            IoUtils.closeQuietly(peekStream);
            IoUtils.closeQuietly(reader);
        }
    }

    public synchronized boolean isPortInUse(int port) {
        return ((java.util.Map) this.second).containsKey(String.valueOf(port)) || ((java.util.Map) this.second).containsKey("0.0.0.0:" + port) || ((java.util.Map) this.second).containsKey("::" + port);
    }

    /**
     * Returns true whenever the address is registered, even when its forwarder belongs to another
     * connection and nothing is removed. A failure to close the socket is logged, and removal goes
     * on.
     */
    public synchronized boolean stopListening(String address, EventDispatcher2 eventDispatcher2) {
        if (LimbOps.isLoggable(5)) {
            LimbOps.info("Forwarding cancelled for address ".concat(address));
        }
        if (((java.util.Map) this.second).containsKey(address)) {
            PortForwarder requestedForwarder = (PortForwarder) ((java.util.Map) this.second).get(address);
            SshConnection handler = eventDispatcher2.handler;
            SshConnection owner = requestedForwarder.owner;
            if (owner != null && owner.equals(handler)) {
                try {
                    requestedForwarder.serverSocket.close();
                } catch (Throwable th) {
                    LimbOps.log(2, "Error closing listening socket", th);
                }
                ((List) ((HashMap) this.first).get(eventDispatcher2)).remove(address);
                ((java.util.Map) this.second).remove(address);
                EventService eventBus = EventService.getInstance();
                Event event = new Event(this, -16777167, true);
                event.extras.put("CONNECTION", eventDispatcher2);
                event.extras.put("FORWARDING_TUNNEL_ENTRANCE", address);
                eventBus.fire(event);
                if (LimbOps.isLoggable(5)) {
                    LimbOps.info("Stopped listening on ".concat(address));
                }
            }
            return true;
        }
        if (LimbOps.isLoggable(5)) {
            LimbOps.info("Failed to stop listening on ".concat(address));
        }
        return false;
    }

    /**
     * Peels one leading bracket tag at a time, so "[00:01.00][00:05.00]hi" adds two captions with
     * the text "hi". A ConfigException marks the end of the tags or a malformed tag and ends the
     * line quietly.
     */
    public void parseLine(String str, SubtitleDocument document) {
        TreeMap captions = (TreeMap) document.captions;
        try {
            while (true) {
                String[] parts = parseTimestamp(str);
                String timestamp = parts[0];
                str = parts[1];
                // A tag whose first field is not digits is metadata. For example, "[ar:Name]"
                // stores "Name" under "ar" in first, and the rest of the line is dropped.
                if (!((Pattern) this.second).matcher(timestamp).matches()) {
                    ((Hashtable) this.first).put(timestamp, str);
                    return;
                }
                Chapter chapter = new Chapter();
                chapter.start = new CommandStatus(Long.parseLong(timestamp));
                int startTime = chapter.start.time;
                // Equal start times are moved forward 1 ms at a time until a free key is found,
                // and a warning is added. The caption's own start field keeps the original time.
                while (captions.containsKey(startTime)) {
                    startTime++;
                }
                if (startTime != chapter.start.time) {
                    document.warnings = document.warnings + "caption with same start time found...\n\n";
                }
                chapter.text = str;
                captions.put(startTime, chapter);
            }
        } catch (ConfigException e) {
            return;
        }
    }

    /**
     * Gives the view a chance to handle the insets first, where the platform supports it. When the
     * holder reports isVisible, the insets are returned without touching the children.
     */
    public WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        MiViewPager miViewPager = (MiViewPager) this.second;
        if (DeviceInfo.hasWindowInsets()) {
            WindowInsets windowInsets = windowInsetsCompat.toWindowInsets();
            if (windowInsets != null) {
                WindowInsets applied = InsetsHelper.onApplyInsets(view, windowInsets);
                if (!applied.equals(windowInsets)) {
                    windowInsetsCompat = WindowInsetsCompat.wrap(view, applied);
                }
            }
        }
        InsetsHolder impl = windowInsetsCompat.impl;
        if (impl.isVisible()) {
            return windowInsetsCompat;
        }
        // Starts from the pager's system insets and lowers each side to the smallest value any
        // child leaves. If the top is 50 and two children return 0 and 50, the pager reports a top
        // of 0.
        Rect rect = (Rect) this.first;
        rect.left = impl.getSystemInsets().left;
        rect.top = impl.getSystemInsets().top;
        rect.right = impl.getSystemInsets().right;
        rect.bottom = impl.getSystemInsets().bottom;
        int childCount = miViewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = miViewPager.getChildAt(i);
            WindowInsetsCompat childInsets = windowInsetsCompat;
            if (DeviceInfo.hasWindowInsets()) {
                WindowInsets windowInsets = windowInsetsCompat.toWindowInsets();
                if (windowInsets != null) {
                    WindowInsets dispatched;
                    if (DeviceInfo.sdkInt() >= 30) {
                        dispatched = InsetsHelper30.dispatchApplyWindowInsets(childAt, windowInsets);
                    } else {
                        dispatched = InsetsHelper.dispatchInsets(childAt, windowInsets);
                    }
                    if (!dispatched.equals(windowInsets)) {
                        childInsets = WindowInsetsCompat.wrap(childAt, dispatched);
                    }
                }
            }
            InsetsHolder childImpl = childInsets.impl;
            rect.left = Math.min(childImpl.getSystemInsets().left, rect.left);
            rect.top = Math.min(childImpl.getSystemInsets().top, rect.top);
            rect.right = Math.min(childImpl.getSystemInsets().right, rect.right);
            rect.bottom = Math.min(childImpl.getSystemInsets().bottom, rect.bottom);
        }
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        int sdkInt = Build.VERSION.SDK_INT;
        UpcaseTable upcaseTable;
        // The insets builder is chosen by SDK level, with the newest branch taken first; every
        // branch receives the same merged rectangle.
        if (sdkInt >= 34) {
            upcaseTable = new ConfigBase(windowInsetsCompat);
        } else if (sdkInt >= 30) {
            upcaseTable = new Insets30(windowInsetsCompat);
        } else if (sdkInt >= 29) {
            upcaseTable = new Insets29(windowInsetsCompat);
        } else if (sdkInt >= 20) {
            upcaseTable = new Insets20(windowInsetsCompat);
        } else {
            upcaseTable = new UpcaseTable(windowInsetsCompat);
        }
        upcaseTable.setSystemWindowInsets(Rect2.of(left, top, right, bottom));
        return upcaseTable.build();
    }

    /**
     * Stores the value under the original spelling and maps the normalized key to that spelling. A
     * second put whose key normalizes the same first removes the older value, so each normalized
     * key has at most one value.
     */
    public void putValue(Object obj, String str) {
        Hashtable values = (Hashtable) this.first;
        Hashtable keys = (Hashtable) this.second;
        String normalizedKey;
        if (str == null) {
            normalizedKey = null;
        } else {
            normalizedKey = LineSeparators.normalize(str);
        }
        String previousKey = (String) keys.get(normalizedKey);
        if (previousKey != null) {
            values.remove(previousKey);
        }
        keys.put(normalizedKey, str);
        values.put(str, obj);
    }

    @Override
    public void init(boolean z, Marker3 parameters) {
        switch (this.kind) {
            case 12:
                if (z) {
                    if (parameters instanceof RandomizedParams) {
                        RandomizedParams randomizedParams = (RandomizedParams) parameters;
                        this.second = randomizedParams.random;
                        this.first = (BigIntegerKeyParameters) randomizedParams.parameters;
                    } else {
                        this.second = new SecureRandom();
                        this.first = (BigIntegerKeyParameters) parameters;
                    }
                } else {
                    this.first = (EcPublicKeyParameters) parameters;
                }
                return;
            default:
                if (z) {
                    if (parameters instanceof RandomizedParams) {
                        RandomizedParams randomizedParams2 = (RandomizedParams) parameters;
                        this.second = randomizedParams2.random;
                        this.first = (GostPrivateParams) randomizedParams2.parameters;
                    } else {
                        this.second = new SecureRandom();
                        this.first = (GostPrivateParams) parameters;
                    }
                } else {
                    this.first = (BigIntegerParams2) parameters;
                }
                return;
        }
    }

    @Override
    public void authenticate(CancelableSignal cancellationSignal, TaggedHolder callback) {
        checkFingerprintSupport();
        TaggedHolder.logFingerprint(5, "fingerprint_error_hw_not_available");
    }

    @Override
    public BigInteger[] splitSignature(byte[] bArr) {
        switch (this.kind) {
            case 12: {
                int length = bArr.length;
                byte[] reversed = new byte[length];
                for (int i = 0; i != length; i++) {
                    reversed[i] = bArr[length - 1 - i];
                }
                BigInteger message = new BigInteger(1, reversed);
                AbstractParamWrapper key = (AbstractParamWrapper) this.first;
                KeyParametersHolder params = key.params;
                BigInteger order = params.order;
                BigInteger privateValue = ((BigIntegerKeyParameters) key).value;
                Collectors multiplier = new Collectors((byte) 0);
                while (true) {
                    BigInteger k = new BigInteger(order.bitLength(), (SecureRandom) this.second);
                    BigInteger zero = BigIntegerConstants2.ZERO;
                    if (!k.equals(zero)) {
                        CurvePoint point = multiplier.multiply(params.generator, k).normalize();
                        point.checkNormalized();
                        BigInteger r = point.x.toBigInteger().mod(order);
                        if (!r.equals(zero)) {
                            BigInteger s = k.multiply(message).add(privateValue.multiply(r)).mod(order);
                            if (!s.equals(zero)) {
                                return new BigInteger[]{r, s};
                            }
                        }
                    }
                }
            }
            default: {
                int length = bArr.length;
                byte[] reversed = new byte[length];
                for (int i2 = 0; i2 != length; i2++) {
                    reversed[i2] = bArr[length - 1 - i2];
                }
                BigInteger message = new BigInteger(1, reversed);
                DsaDomain params = (DsaDomain) ((KeyParams) this.first).params;
                BigInteger q;
                BigInteger k;
                do {
                    // k is drawn with the bit length of q and redrawn until it is below q.
                    k = new BigInteger((q = params.q).bitLength(), (SecureRandom) this.second);
                } while (k.compareTo(q) >= 0);
                // r = (g^k mod p) mod q and s = (k·m + x·r) mod q, where the private x is read
                // from first.
                BigInteger r = params.g.modPow(k, params.p).mod(q);
                return new BigInteger[]{r, k.multiply(message).add(((GostPrivateParams) this.first).x.multiply(r)).mod(q)};
            }
        }
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void logInfo(String str, String str2, String str3) {
        // Kind 8 shows the label from second, or the third argument when the label is empty,
        // followed by the first argument in parentheses. Other kinds write the final status
        // without an ellipsis and mark the size as computed.
        switch (this.kind) {
            case 8:
                TextView textView = (TextView) this.first;
                StringBuilder append = new StringBuilder();
                String str4 = (String) this.second;
                if (str4.length() <= 0) {
                    str4 = str3;
                }
                textView.setText(append.append(str4).append(" (").append(str).append(")").toString());
                break;
            default:
                setStatus(str, str2, str3, false);
                ((InfoDialog) this.second).sizeComputed = true;
                break;
        }
    }

    @Override
    public boolean verifySignature(BigInteger bigInteger, BigInteger bigInteger2, byte[] bArr) {
        boolean z = false;
        switch (this.kind) {
            case 12: {
                byte[] bArr2 = new byte[bArr.length];
                for (int i2 = 0; i2 != bArr2.length; i2++) {
                    bArr2[i2] = bArr[bArr2.length - 1 - i2];
                }
                BigInteger bigInteger4 = new BigInteger(1, bArr2);
                BigInteger order = ((AbstractParamWrapper) this.first).params.order;
                BigInteger one = BigIntegerConstants2.ONE;
                if (bigInteger.compareTo(one) >= 0 && bigInteger.compareTo(order) < 0 && bigInteger2.compareTo(one) >= 0 && bigInteger2.compareTo(order) < 0) {
                    BigInteger modInverse = bigInteger4.modInverse(order);
                    BigInteger mod = bigInteger2.multiply(modInverse).mod(order);
                    BigInteger mod2 = order.subtract(bigInteger).multiply(modInverse).mod(order);
                    AbstractParamWrapper key = (AbstractParamWrapper) this.first;
                    CurvePoint p = Collectors.sumOfTwoMultiplies(key.params.generator, mod, ((EcPublicKeyParameters) key).point, mod2).normalize();
                    if (!p.isInfinity()) {
                        p.checkNormalized();
                        z = p.x.toBigInteger().mod(order).equals(bigInteger);
                    }
                }
                return z;
            }
            default: {
                byte[] bArr3 = new byte[bArr.length];
                for (int i2 = 0; i2 != bArr3.length; i2++) {
                    bArr3[i2] = bArr[bArr3.length - 1 - i2];
                }
                BigInteger bigInteger5 = new BigInteger(1, bArr3);
                DsaDomain params = (DsaDomain) ((KeyParams) this.first).params;
                BigInteger zero = BigInteger.valueOf(0L);
                if (zero.compareTo(bigInteger) < 0) {
                    BigInteger q = params.q;
                    BigInteger p = params.p;
                    if (q.compareTo(bigInteger) > 0 && zero.compareTo(bigInteger2) < 0 && q.compareTo(bigInteger2) > 0) {
                        // Computes the inverse of m as m^(q−2) mod q, which relies on q being
                        // prime. The signature holds when (g^z1 · y^z2 mod p) mod q equals r.
                        BigInteger modPow = bigInteger5.modPow(q.subtract(new BigInteger("2")), q);
                        BigInteger mod3 = bigInteger2.multiply(modPow).mod(q);
                        BigInteger mod4 = q.subtract(bigInteger).multiply(modPow).mod(q);
                        z = params.g.modPow(mod3, p).multiply(((BigIntegerParams2) this.first).y.modPow(mod4, p)).mod(p).mod(q).equals(bigInteger);
                    }
                }
                return z;
            }
        }
    }

    /**
     * The dialog is dismissed before the selection is passed to the predicate.
     */
    @Override
    public void onItemsSelected(LinkedHashSet set) {
        ((ChoiceDialog) this.first).dismiss();
        ((VarargsPredicate) this.second).test(set);
    }

    @Override
    public int getFieldSize() {
        // Rounds the modulus bit length up to whole bytes: 2048 bits gives 256 and 1025 gives 129.
        return (((DhPublicKey) this.first).params.p.bitLength() + 7) / 8;
    }

    @Override
    public void logWarning(String str, String str2, String str3) {
        // The in-progress counterpart of logInfo: kind 8 appends an ellipsis, and other kinds
        // write the status with ellipses.
        switch (this.kind) {
            case 8:
                ((TextView) this.first).setText(str3 + " (" + str + ")…");
                break;
            default:
                setStatus(str, str2, str3, true);
                break;
        }
    }

    @Override
    public void write(ByteBuffer byteBuffer) throws IOException {
        ((DataSink) this.first).write(byteBuffer);
        long length = byteBuffer.array().length;
        ForwardingProgressListener progressListener = ((TransferJob) this.second).progressListener;
        try {
            progressListener.onProgress(length, -1L);
        } catch (Throwable th) {
            // Progress failures are recast as IO errors so that callers see only IOException:
            // interruption becomes InterruptedIOException, and anything else a plain IOException.
            if (th instanceof InterruptedException) {
                throw new InterruptedIOException();
            }
            throw new IOException();
        }
    }

    @Override
    public void offer(ListEntry item) {
        ((ItemConsumer) this.first).offer(item);
    }

    /**
     * Requires initAgreement first. The peer must share the stored domain parameters, and the
     * result is the peer's value raised to the stored key's value mod p. The null return is
     * reached only if ErrorThrower returns.
     */
    @Override
    public BigInteger calculateAgreement(BaseFilter keyParameters) {
        DhPublicKey peerKey = (DhPublicKey) keyParameters;
        if (peerKey.params.equals((DhDomainParams) this.second)) {
            return peerKey.publicValue.modPow(((DhPublicKey) this.first).publicValue, ((DhDomainParams) this.second).p);
        }
        ErrorThrower.throwIllegalArgumentMessage("Diffie-Hellman public key has wrong parameters.");
        return null;
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        checkFingerprintSupport();
        return false;
    }

    @Override
    public void writeRange(int i, int i2, byte[] bArr) throws IOException {
        ((DataSink) this.first).writeRange(i, i2, bArr);
        long length = i2;
        ForwardingProgressListener progressListener = ((TransferJob) this.second).progressListener;
        try {
            progressListener.onProgress(length, -1L);
        } catch (Throwable th) {
            if (th instanceof InterruptedException) {
                throw new InterruptedIOException();
            }
            throw new IOException();
        }
    }

    @Override
    public void onItemSelected(ListEntry item) {
        ((ChoiceDialog) this.first).dismiss();
        ((VarargsPredicate) this.second).test(item);
    }

    @Override
    public boolean onAction(int i, Object obj) {
        return false;
    }

    /**
     * Shows the "from - to" text and schedules the layout task. Removing any pending post before
     * posting again with a 100 ms delay means rapid changes run the task only once, after they
     * stop.
     */
    @Override
    public void onChanged(int i, int i2) {
        EBookReaderActivity eBookReaderActivity = (EBookReaderActivity) this.second;
        eBookReaderActivity.pendingPage = i2;
        String str = i + " - " + i2;
        eBookReaderActivity.detailsView.setText(str);
        LayoutRunnable layoutTask = (LayoutRunnable) this.first;
        layoutTask.result = str;
        ((EBookReaderActivity) layoutTask.payload).showTopBarBriefly();
        Handler handler = eBookReaderActivity.mainHandler;
        handler.removeCallbacks(layoutTask);
        handler.postDelayed(layoutTask, 100L);
    }

    @Override
    public void onCheckPassword() {
        AppLogger.debugTagged("EBookReaderAct", "Get Password…");
        ((EBookReaderActivity) this.second).runOnUiThread(new ErrorPoster(this, (byte) 8));
    }

    @Override
    public void onError(Throwable th) {
        // Kind 8 ignores errors. Kind 11 closes the reader and picks the "corrupted" toast when
        // the message contains "corrupt"; lowercasing with Locale.US keeps that match independent
        // of the device locale. Other kinds log with the recorded thread name and skip
        // interruptions.
        switch (this.kind) {
            case 8:
                break;
            case 11: {
                String message = th.toString();
                AppLogger.errorTagged("EBookReaderAct", message);
                ((EBookReaderActivity) this.second).finish();
                ToastUtils.cancel();
                ToastUtils.show(message.toLowerCase(Locale.US).contains("corrupt") ? R.string.corrupted : R.string.failed);
                break;
            }
            default:
                if (!ThreadUtils.isInterruption(th)) {
                    AppLogger.debugFormat("InfoDialog", ((Thread) this.first).getName(), StringUtils2.describeError(th));
                }
                return;
        }
    }

    @Override
    public void onFindDone(int i) {
        ((EBookReaderActivity) this.second).searchField.setEnabled(true);
        // A count of zero means no match, so the user is told; the search field is re-enabled in
        // either case.
        if (i == 0) {
            ToastUtils.cancel();
            ToastUtils.show(R.string.not_found);
        }
    }

    @Override
    public boolean onKeyUp2(KeyEvent keyEvent) {
        return ((EBookReaderActivity) this.second).onKeyUp(keyEvent.getKeyCode(), keyEvent);
    }

    /**
     * Swaps the loading view for the content and then builds the table-of-contents menu. This part
     * runs only when a bridge exists.
     */
    @Override
    public void onLoaded(View view) {
        String str;
        ((EBookReaderActivity) this.second).loadingView.hide();
        ((EBookReaderActivity) this.second).loadingView.setVisibility(8);
        ((EBookReaderActivity) this.second).mainView.addView(view);
        EBookReaderActivity eBookReaderActivity2 = (EBookReaderActivity) this.second;
        if (eBookReaderActivity2.bridge == null) {
            return;
        }
        List toc = eBookReaderActivity2.bridge.getToc(eBookReaderActivity2.readerObject);
        ArrayList arrayList = new ArrayList();
        try {
            int color = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");
            str = LocaleHelper.getString(R.string.go_to) + "…";
            // The leading "Go to…" entry carries -1 as its target index. TOC entries use
            // sequential ids starting at 0 and carry their own index.
            Object[] objArr = new Object[]{Integer.valueOf(-1), ""};
            ListEntry appEntry = new ListEntry(-1, null, str, "", objArr);
            appEntry.enabled = true;
            arrayList.add(appEntry);
            Iterator it = toc.iterator();
            int i2 = 0;
            while (it.hasNext()) {
                Object[] tocEntry = (Object[]) it.next();
                Object entryIndex = tocEntry[0];
                int intValue = (Integer) entryIndex;
                String name = String.valueOf(tocEntry[1]);
                // Each TOC array holds the index, the name, an optional subtitle and an optional
                // extra. The label shows the index plus one, so index 0 appears as "(1)".
                SpannableStringBuilder append = new SpannableStringBuilder(name).append(AppUtils2.colorText(color, " (" + (intValue + 1) + ")"));
                String subtitle;
                // Exportable books show an empty subtitle; otherwise a missing third element gives
                // null.
                if (eBookReaderActivity2.exportable) {
                    subtitle = "";
                } else if (tocEntry.length < 3 || tocEntry[2] == null) {
                    subtitle = null;
                } else {
                    subtitle = "" + tocEntry[2];
                }
                String str2;
                if (tocEntry.length < 4 || tocEntry[3] == null) {
                    str2 = "";
                } else {
                    str2 = "" + tocEntry[3];
                }
                Object[] objArr2 = new Object[]{Integer.valueOf(intValue), str2};
                ListEntry tocItem = new ListEntry(i2, null, append, subtitle, objArr2);
                tocItem.enabled = true;
                arrayList.add(tocItem);
                i2++;
            }
        } catch (Throwable th) {
            AppLogger.errorFormat("EBookReaderAct", "TOC", StringUtils.stackTraceOf(th));
        }
        if (arrayList.size() > 0) {
            Drawable background = ThemeUtils.tintDrawable(-1, ThemeUtils.getDrawable(IconRes.spinner_default, false, false));
            ViewUtils.setBackground((ViewGroup) eBookReaderActivity2.detailsView.getParent(), background);
            ((ViewGroup) eBookReaderActivity2.detailsView.getParent()).setPadding(0, 0, 0, 0);
        }
        MenuItemAdapter menuAdapter = new MenuItemAdapter(eBookReaderActivity2, arrayList, Dimens2.popup_item_height, 0);
        eBookReaderActivity2.rootLayout.setOnClickListener(new ClickHandler(eBookReaderActivity2, menuAdapter, (byte) 5));
    }

    @Override
    public void onTapView(boolean z) {
    }

    @Override
    public void onTouched() {
        EBookReaderActivity eBookReaderActivity = (EBookReaderActivity) this.second;
        // 0 is View.VISIBLE, so the top bar is shown only while the root layout is hidden.
        if (eBookReaderActivity.rootLayout.getVisibility() != 0) {
            eBookReaderActivity.showTopBarBriefly();
        }
    }

    @Override
    public boolean isHardwareDetected() {
        checkFingerprintSupport();
        return false;
    }

    @Override
    public void initAgreement(BaseFilter keyParameters) {
        // Accepts only DhPublicKey and keeps both the key and its domain parameters for
        // calculateAgreement.
        if (keyParameters instanceof DhPublicKey) {
            DhKeyParameters key = (DhPublicKey) keyParameters;
            this.first = key;
            this.second = key.params;
            return;
        }
        ErrorThrower.throwIllegalArgumentMessage("DHEngine expects DHPrivateKeyParameters");
    }

    /**
     * Hands the request to the shared cache manager along with the pending MIME filter from
     * BrowseActivity; the NoTitle variant below passes null in place of str2.
     */
    public void dispatchAction(int i, String str, AbstractFileSystem fileSystem, String str2, Properties properties) {
        ActionNames actions = AppImpl.cacheManager;
        actions.setTarget(i, str, 0L, fileSystem, str2, null, null, properties, BrowseActivity.pendingMimeFilter);
    }

    public void dispatchActionNoTitle(int i, String str, AbstractFileSystem fileSystem, Properties properties) {
        ActionNames actions = AppImpl.cacheManager;
        actions.setTarget(i, str, 0L, fileSystem, null, null, null, properties, BrowseActivity.pendingMimeFilter);
    }

    /**
     * Parses one leading "[a:b]" tag. Numeric minutes give milliseconds and the rest of the line,
     * so "[01:02.5]x" yields 62500 and "x". A non-numeric first field returns the two raw fields.
     */
    public String[] parseTimestamp(String str) throws ConfigException {
        Pattern pattern = (Pattern) this.second;
        if (!(str.length() >= 3 && "[".equals(str.substring(0, 1)))) {
            throw new ConfigException(str);
        }
        int indexOf = str.indexOf("]");
        // Rejects a missing "]" and an empty body such as "[]".
        if (indexOf < 2) {
            throw new ConfigException(str);
        }
        String[] split = str.substring(1, indexOf).split("\\:", 2);
        if (split.length < 2) {
            throw new ConfigException(str);
        }
        String[] result = new String[2];
        if (pattern.matcher(split[0]).matches()) {
            double parseDouble;
            try {
                parseDouble = Double.parseDouble(split[1]);
            } catch (NumberFormatException e) {
                throw new ConfigException(split[1]);
            }
            double minutes = Integer.parseInt(split[0]) * 60;
            result[0] = new StringBuilder().append(Math.round((minutes + parseDouble) * 1000.0d)).append("").toString();
            result[1] = str.substring(indexOf + 1);
            return result;
        }
        if (!pattern.matcher(split[0]).matches()) {
            return split;
        }
        return result;
    }

    /**
     * Reports to the callback from second. A null system service is forced into the error path
     * through ClassCastException. NoClassDefFoundError, which arises where the platform lacks
     * FingerprintManager, is treated as success.
     */
    public void checkFingerprintSupport() {
        LoadCallback callback = (LoadCallback) this.second;
        try {
            if (((android.content.Context) this.first).getSystemService(android.hardware.fingerprint.FingerprintManager.class) == null) {
                throw new ClassCastException();
            }
            callback.onSuccess();
        } catch (Exception e) {
            callback.onError("Could not get fingerprint system service on API that should support it.", e);
        } catch (NoClassDefFoundError e2) {
            callback.onSuccess();
        }
    }

    public Object getEntry(String key) {
        // Resolves the normalized key to the original spelling and then reads the value stored
        // under that spelling.
        String storedKey = (String) ((Hashtable) this.second).get(key == null ? null : LineSeparators.normalize(key));
        if (storedKey == null) {
            return null;
        }
        return ((Hashtable) this.first).get(storedKey);
    }

    /**
     * The PointF in first holds the target width and height, truncated to int. Rendering failures
     * are logged and give null.
     */
    public Bitmap renderPage(int i) {
        try {
            return ((EBookReaderActivity) this.second).bridge.getPageBitmap(((EBookReaderActivity) this.second).readerObject, ((EBookReaderActivity) this.second).getBookSource(), i, (int) ((PointF) this.first).x, (int) ((PointF) this.first).y);
        } catch (Throwable th) {
            AppLogger.errorFormat("EBookReaderAct", "PRINT_IDX", StringUtils.stackTraceOf(th));
            return null;
        }
    }

    @Override
    public ConverterPair getSource() {
        // Draws private k in [2, n) with a non-adjacent-form weight of at least a quarter of the
        // order's bit length, for example 64 for a 256-bit order. It returns a kind-3 pair with
        // public point kG in first and k in second.
        BigInteger order = ((KeyParametersHolder) this.first).order;
        int bitLength = order.bitLength();
        int minWeight = bitLength >>> 2;
        BigInteger k;
        do {
            k = new BigInteger(bitLength, (SecureRandom) this.second);
        } while (k.compareTo(BigIntegerConstants2.TWO) < 0 || k.compareTo(order) >= 0 || LimbOps.nafWeight(k) < minWeight);
        CurvePoint point = new Collectors((byte) 0).multiply(((KeyParametersHolder) this.first).generator, k);
        return new ConverterPair(new EcPublicKeyParameters(point, (KeyParametersHolder) this.first), new BigIntegerKeyParameters(k, (KeyParametersHolder) this.first), false, (byte) 3);
    }

    @Override
    public void put(ListEntry item) throws InterruptedException {
        ((ItemConsumer) this.first).put(item);
        // The optional list in second records each item after the wrapped consumer accepts it; a
        // null list turns recording off.
        List items = (List) this.second;
        if (items != null) {
            items.add(item);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
