/*
 * Packs many unrelated behaviours into one class: each instance implements a set of listener,
 * cipher and task interfaces, and the byte kind chosen at construction decides which branch a
 * shared method takes, while target holds the object that method casts to and works on. A method
 * only works when target holds the type it expects, so callers must pair each method with an
 * instance built for it; a target of another type fails at the cast. The static helpers supply
 * IDEA arithmetic and its key schedule, pack and unpack DOS-style timestamps, read a whole zip
 * stream into memory and create SSH subsystems. Cipher use has a fixed order: init replaces target
 * with the 52 subkeys, and only then can processBlock transform 8-byte blocks.
 */
package libs;

import android.text.Selection;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.ContentViewerActivity;
import com.fenbemex.activities.DownloadActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.services.DLNAServerService;
import com.fenbemex.services.FTPServerService;
import com.fenbemex.services.HTTPServerService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;

public final class Init implements ViewerListener, BlockCipher2, Lambda, FindListener, TaskControl, SourceProvider, ExFatVisitor, TouchListener, StreamCipher, FileActionListener {
    /**
     * Selects the branch taken by methods that switch on it and, in the one-argument constructor,
     * what target starts as; it never changes after construction.
     */
    public final byte kind;
    /**
     * The per-kind working object. Most methods cast it to one fixed type, but init for kinds
     * other than 4 overwrites it with the int[] subkey table that processBlock reads.
     */
    public java.lang.Object target;

    /**
     * Kind 11 starts with an empty element list for addNode and writeXml, kind 13 with a command
     * registry for runCommand, kind 25 with nothing, and every other kind with an empty Vector for
     * addCore and getCore.
     */
    public Init(byte kind) {
        this.kind = kind;
        switch (kind) {
            case (byte) 11:
                target = new ElementList();
                return;
            case (byte) 13:
                target = new CommandRegistry(null);
                return;
            case (byte) 25:
                target = null;
                return;
            default:
                target = new Vector<>();
                return;
        }
    }

    /**
     * A missing attribute, a null one and one holding only whitespace all give
     * NullableValue.EMPTY; otherwise the trimmed text is wrapped, so "  a b " becomes "a b".
     */
    public static NullableValue getTrimmed(XmlElement2 item, java.lang.String key) {
        java.lang.Object raw = NullableValue.of(item.attributes.get(key)).value;
        java.lang.String str = ((java.lang.String) (raw == null ? "" : raw)).trim();
        if (StringUtils.isEmpty(str)) {
            return NullableValue.EMPTY;
        }
        return new NullableValue(str);
    }

    /**
     * Builds the 52 16-bit encryption subkeys: six for each of eight rounds plus four for the
     * output step. A key shorter than 16 bytes is right-aligned in a zeroed 16-byte array, so
     * {0x12, 0x34} becomes fourteen zero bytes followed by 0x12, 0x34; bytes past the sixteenth
     * are never read.
     */
    public static int[] expandKey(byte[] userKey) {
        int[] engineKeys = new int[52];
        if (userKey.length < 16) {
            byte[] tmp = new byte[16];
            java.lang.System.arraycopy(userKey, 0, tmp, 16 - userKey.length, userKey.length);
            userKey = tmp;
        }
        // The first eight subkeys are the key's eight big-endian 16-bit words.
        for (int i = 0; i < 8; i++) {
            engineKeys[i] = bytesToWord(i * 2, userKey);
        }
        // Each later group of eight is the previous group's 128 bits rotated left by 25: word j
        // takes the low 7 bits of word j+1 shifted up 9 and the high 9 bits of word j+2. Positions
        // 6 and 7 of a group wrap to the start of the previous group, which is why their source
        // indices jump back to i-14 and i-15. The 0xffff mask keeps each subkey to 16 bits.
        for (int i2 = 8; i2 < 52; i2++) {
            if ((i2 & 7) < 6) {
                engineKeys[i2] = ((engineKeys[i2 - 7] & 0x7f) << 9 | engineKeys[i2 - 6] >> 7) & 0xffff;
            } else if ((i2 & 7) == 6) {
                engineKeys[i2] = ((engineKeys[i2 - 7] & 0x7f) << 9 | engineKeys[i2 - 14] >> 7) & 0xffff;
            } else {
                engineKeys[i2] = ((engineKeys[i2 - 15] & 0x7f) << 9 | engineKeys[i2 - 14] >> 7) & 0xffff;
            }
        }
        return engineKeys;
    }

    // Multiplication modulo 2^16 + 1, where 0 stands for 2^16
    public static int mul(int value1, int value2) {
        // The low-minus-high step works because 2^16 is -1 modulo 65537, and the +1 corrects the
        // wrap when low < high. Worked case: mul(0x8000, 4) has product 0x20000, so low is 0 and
        // high is 2, giving 0 - 2 + 1 = -1, masked to 0xffff; indeed 131072 = 65537 + 65535. A 0
        // operand stands for 65536, which is -1, so the result is 65537 minus the other operand,
        // and a true result of 65536 is masked back to 0.
        int result;
        if (value1 == 0) {
            result = 65537 - value2;
        } else if (value2 == 0) {
            result = 65537 - value1;
        } else {
            // The product of two values below 2^16 can exceed Integer.MAX_VALUE, but its 32-bit
            // pattern stays exact, and the unsigned shift reads the high half without sign
            // extension.
            int product = value1 * value2;
            int low = product & 0xffff;
            int high = product >>> 16;
            result = low - high + (low < high ? 1 : 0);
        }
        return result & 0xffff;
    }

    /**
     * Reads a big-endian 16-bit word: {0x12, 0x34} gives 0x1234. The 0xff00 mask strips the sign
     * extension of a negative byte, so 0x80 contributes 0x8000 rather than a negative number.
     */
    public static int bytesToWord(int offset, byte[] data) {
        return (data[offset] << 8 & 0xff00) + (data[offset + 1] & 0xff);
    }

    public static SshSubsystem createSubsystem(java.lang.String subsystemName, ChannelState context) throws ShellException {
        if (subsystemName.equals("sftp")) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // The SFTP account is looked up by the session's user name, and no match ends the
                // request with ShellException. A non-empty displayName becomes the root folder;
                // otherwise the external storage path is used.
                FileEntry3 account = SftpSubsystem.accountOf(context.session.username);
                if (account == null) {
                    throw new ShellException("No SFTP account " + context.session.username);
                }
                // The account's "Read only" box is kept in virtual (readOnly holds "Show hidden").
                SftpSubsystem sftp = new SftpSubsystem(context, new java.io.File(StringUtils2.isEmpty(account.displayName) ? VolumeRegistry.getExternalPath() : account.displayName), account.virtual);
                sftp.init(context, context.session.transport.context);
                return sftp;
            } catch (IOException e) {
                if (LimbOps.isEnabled(2)) {
                    LimbOps.log(2, "Failed to create sftp subsystem", e);
                }
                throw new ShellException("Failed to create sftp subsystem", e);
            }
        }
        if (!subsystemName.equals("publickey") && !subsystemName.equals("publickey@vandyke.com")) {
            throw new ShellException(subsystemName + " is not a supported subsystem");
        }
        try {
            if (false) {
                throw (IOException) null;
            }
            SshSubsystem pk = new PublicKeySubsystem();
            pk.init(context, context.session.transport.context);
            return pk;
        } catch (IOException e1) {
            if (LimbOps.isEnabled(2)) {
                LimbOps.log(2, "Failed to create publickey subsystem", e1);
            }
            throw new ShellException("Failed to create publickey subsystem", e1);
        }
    }

    /**
     * Drains every entry of the zip stream into memory, mapping each entry name to its full bytes,
     * and only afterwards calls handler once with the map, returning its result. A later entry
     * with the same name replaces the earlier bytes, and memory use grows with the total
     * uncompressed size.
     */
    public static java.lang.Object readZipEntries(InputStream stream, ZipContentHandler handler) throws IOException {
        ZipInputStream zipStream = new ZipInputStream(stream);
        HashMap map = new HashMap<>();
        while (true) {
            ZipEntry nextEntry = zipStream.getNextEntry();
            if (nextEntry == null) {
                return handler.apply(new ZipContents(map));
            }
            java.lang.String name = nextEntry.getName();
            GrowableByteStream output = new GrowableByteStream();
            byte[] buffer = new byte[4096];
            while (true) {
                // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                // collects exactly one entry before getNextEntry moves on to the next.
                int read = zipStream.read(buffer);
                if (read == -1) {
                    map.put(name, output.toByteArray());
                    break;
                }
                output.write(buffer, 0, read);
            }
        }
    }

    /**
     * Inverse of bytesToWord: it writes the low 16 bits of value big-endian, so 0x1234 gives 0x12
     * then 0x34. Higher bits, such as a carry from an unmasked addition in processBlock, are
     * dropped.
     */
    public static void wordToBytes(int value, int offset, byte[] data) {
        data[offset] = (byte) (value >>> 8);
        data[offset + 1] = (byte) value;
    }

    /**
     * Reads 17 bytes from the buffer's current position in a fixed order: the create, modify and
     * access time/date pairs as 16-bit words, then the create and modify centisecond bytes, then
     * three UTC offset bytes. The buffer's byte order decides how each word is read, and fewer
     * than 17 remaining bytes raise BufferUnderflowException. The result is a kind 17 instance
     * holding the modified Date, which is null when that timestamp doesn't decode.
     */
    public static Init readEntryTimes(ByteBuffer buffer) {
        int createTime = buffer.getShort() & 0xffff;
        int createDate = buffer.getShort() & 0xffff;
        int modifyTime = buffer.getShort() & 0xffff;
        int modifyDate = buffer.getShort() & 0xffff;
        int accessTime = buffer.getShort() & 0xffff;
        int accessDate = 0xffff & buffer.getShort();
        int createCentiseconds = buffer.get() & 0xff;
        int modifyCentiseconds = buffer.get() & 0xff;
        int createOffset = buffer.get() & 0xff;
        int modifyOffset = buffer.get() & 0xff;
        int accessOffset = buffer.get() & 0xff;
        decodeDosTime(createDate, createTime, createCentiseconds, createOffset);
        Date modified = decodeDosTime(modifyDate, modifyTime, modifyCentiseconds, modifyOffset);
        decodeDosTime(accessDate, accessTime, 0, accessOffset);
        return new Init(modified, (byte) 17);
    }

    /**
     * Packs millis, read in TimeSettings.ZONE, into the 32-bit layout that decodeDosTime unpacks:
     * the low 16 bits hold hours << 11, minutes << 5 and seconds / 2, and the high 16 bits hold
     * day, month + 1 << 5 and year - 1980 << 9. An odd second loses one second, and milliseconds
     * are dropped.
     */
    public static int toDosTime(long millis) {
        Calendar calendar = Calendar.getInstance(TimeSettings.ZONE);
        calendar.setTimeInMillis(millis);
        return calendar.get(11) << 11 | (calendar.get(12) << 5 | calendar.get(13) / 2)
                | (calendar.get(5) | calendar.get(2) + 1 << 5 | calendar.get(1) - 1980 << 9) << 16;
    }

    // Multiplicative inverse modulo 2^16 + 1
    public static int mulInv(int value) {
        // Runs extended Euclid against 65537, keeping only the coefficients reduced to 16 bits. 0
        // and 1 are returned unchanged: 1 is its own inverse, and so is 0, which stands for 65536,
        // that is -1. Worked case: for 2, t0 is 32768 and the remainder is already 1, so the loop
        // is skipped and 1 - 32768 masks to 32769; check 2 * 32769 = 65538 = 65537 + 1.
        if (value < 2) {
            return value;
        }
        int t0 = 65537 / value;
        int remainder = 65537 % value;
        int t1 = 1;
        // The two coefficient chains alternate. When value reaches 1, the inverse is t1 directly;
        // when remainder reaches 1, it is the negation of t0, taken after the loop.
        while (remainder != 1) {
            int quotient = value / remainder;
            value %= remainder;
            t1 = quotient * t0 + t1 & 0xffff;
            if (value == 1) {
                return t1;
            }
            int nextQuotient = remainder / value;
            remainder %= value;
            t0 = nextQuotient * t1 + t0 & 0xffff;
        }
        return 1 - t0 & 0xffff;
    }

    // Additive inverse modulo 2^16
    public static int addInv(int value) {
        // Returns the 16-bit value that adds to value to give 0 modulo 2^16: 1 gives 0xffff and 0
        // gives 0.
        return 0 - value & 0xffff;
    }

    /**
     * Turns packed date and time words into a UTC Date, then shifts it by the offset byte. In the
     * date word, bits 0-4 hold the day, bits 5-8 the month and bits 9-15 the year minus 1980; in
     * the time word, bits 0-4 count two-second units, bits 5-10 hold minutes and the bits from 11
     * up hold hours. A zero day, a month outside 1-12, or an out-of-range hour, minute or
     * two-second field gives null. A centiseconds value above 199 throws inside the try, which
     * logs it and also returns null.
     */
    public static Date decodeDosTime(int date, int time, int centiseconds, int utcOffset) {
        try {
            GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            // Resetting to the epoch zeroes the time and millisecond fields, so after set(year,
            // month, day) the calendar sits at midnight UTC of that day and only the decoded parts
            // are added.
            calendar.setTimeInMillis(0L);
            int day = date & 0x1f;
            int offsetStep = 15;
            int month = date >> 5 & 0xf;
            int year = (date >> 9 & 0x7f) + 1980;
            if (day != 0 && month > 0 && month <= 12) {
                int negativeFlag = 1;
                calendar.set(year, month - 1, day);
                int seconds = time & 0x1f;
                int minutes = time >> 5 & 0x3f;
                int hours = time >> 11;
                // Example: time (13 << 11) | (45 << 5) | 10 gives 13 hours, 45 minutes and 20
                // seconds. A two-second field of 30 or more would mean 60 seconds or more, so it
                // is rejected.
                if (hours <= 23 && minutes <= 59 && seconds <= 29) {
                    if (centiseconds > 199) {
                        throw new IllegalStateException("bad centiseconds value");
                    }
                    calendar.add(11, hours);
                    calendar.add(12, minutes);
                    calendar.add(13, seconds * 2);
                    // Centiseconds add up to 1.99 extra seconds at 10 ms each, refining the
                    // two-second resolution.
                    calendar.setTimeInMillis(calendar.getTimeInMillis() + centiseconds * 10);
                    // The low 6 bits count 15-minute steps, and bit 0x40 makes them negative: 0x44
                    // subtracts 60 minutes and 0x08 adds 120. Bit 0x80 isn't read.
                    calendar.add(12, (utcOffset & 0x3f) * (((utcOffset & 0x40) == 0 ? 0 : negativeFlag) != 0 ? -15 : offsetStep));
                    return calendar.getTime();
                }
            }
            return null;
        } catch (Exception e) {
            Logger3.logException("EntryTimes", "Error getting entry times", e);
            return null;
        }
    }

    /**
     * A missing key gives false. Otherwise Boolean.parseBoolean returns true only for "true" in
     * any letter case, so "yes" and "1" both give false.
     */
    public boolean getBoolean(java.lang.String key) {
        java.lang.String stringValue = getValue(key);
        if (stringValue == null) {
            return false;
        }
        return Boolean.parseBoolean(stringValue);
    }

    /**
     * Replaces the selected range with the clipboard text; when both selection ends coincide, the
     * range is empty and the text is inserted there. The ends can come in either order, so min and
     * max form the range: start 10 and end 4 replace 4 to 10. mergeAllowed is true only while
     * replace runs, and both undo filter flags are cleared afterwards.
     */
    public void paste() {
        EditorView editorView = (EditorView) target;
        UndoInputFilter undoInputFilter = editorView.inputConnection.inputState;
        undoInputFilter.mergeAllowed = true;
        EditableText editableText = editorView.editor.getText();
        java.lang.String valueOf = java.lang.String.valueOf(ViewUtils.getClipboardText(true));
        int start = editableText.getSpanStart(Selection.SELECTION_START);
        int end = editableText.getSpanStart(Selection.SELECTION_END);
        editableText.replace(Math.min(start, end), Math.max(start, end), valueOf, 0, valueOf.length());
        undoInputFilter.mergeAllowed = false;
        undoInputFilter.pendingUndo = false;
    }

    /**
     * Scans linearly for the first pair whose name equals name and returns its value as a String,
     * or null when none matches. getBoolean and getLong build on it, and target must be a
     * NameValuePair array like the one the int constructor creates.
     */
    public java.lang.String getValue(java.lang.String name) {
        NameValuePair[] values = (NameValuePair[]) target;
        int n = values.length;
        NameValuePair option = null;
        int i = 0;
        while (i < n) {
            NameValuePair o = values[i];
            if (((java.lang.String) o.name).equals(name)) {
                option = o;
                break;
            }
            i++;
        }
        if (option == null) {
            return null;
        }
        return (java.lang.String) option.value;
    }

    /**
     * Kind 10 reads a Diffie-Hellman public value; every other kind reads an elliptic-curve point.
     * Errors are reported through ErrorThrower.throwIoMessage.
     */
    public BaseFilter readPublicKey(InputStream input) throws IOException {
        switch (kind) {
            case (byte) 10:
                {
                    DhDomainParams domain = (DhDomainParams) target;
                    // The value is exactly as many bytes as p needs, read as unsigned big-endian:
                    // a 2048-bit p takes (2048 + 7) / 8 = 256 bytes, and a 1025-bit p takes 129.
                    int length = (domain.p.bitLength() + 7) / 8;
                    byte[] bytes = new byte[length];
                    IoUtils3.readRange(input, bytes, 0, length);
                    return new DhPublicKey(new BigInteger(1, bytes), domain);
                }
            default:
                {
                    EcDomainSpec domain = (EcDomainSpec) target;
                    // The first byte is the point's encoding tag and sets how many bytes follow. 0
                    // is rejected, and so is any unknown tag, including -1 at end of stream. Tags
                    // 2 and 3 carry one field-sized coordinate, while 4, 6 and 7 carry two; for a
                    // 256-bit field that is 33 or 65 bytes in total, tag included.
                    int read = input.read();
                    EcPublicKey publicKey = null;
                    if (read != 0) {
                        byte[] bytes;
                        if (read != 2 && read != 3) {
                            if (read != 4 && read != 6 && read != 7) {
                                ErrorThrower.throwIoMessage("Sender's public key has invalid point encoding 0x" + Integer.toString(read, 16));
                                return publicKey;
                            }
                            bytes = new byte[(domain.curve.getFieldSize() + 7) / 8 * 2 + 1];
                        } else {
                            bytes = new byte[(domain.curve.getFieldSize() + 7) / 8 + 1];
                        }
                        // The tag is stored back at index 0 so decodePoint receives the whole
                        // encoding, tag first.
                        bytes[0] = (byte) read;
                        IoUtils3.readRange(input, bytes, 1, bytes.length - 1);
                        publicKey = new EcPublicKey(domain.curve.decodePoint(bytes), domain);
                    } else {
                        ErrorThrower.throwIoMessage("Sender's public key invalid.");
                    }
                    return publicKey;
                }
        }
    }

    /**
     * Returns the element at index from the Vector target; an index outside 0 to size - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Asn1Encodable getCore(int index) {
        return (Asn1Encodable) ((Vector) this.target).elementAt(index);
    }

    /**
     * Acts only while the popup is showing. reshowPopup becomes true only when cancel is
     * requested, the editor still has a selection and the popup wasn't already dismissed; in every
     * other showing case it is reset to false.
     */
    public void dismissPopup(boolean cancel) {
        EditorView editorView = (EditorView) target;
        EditorPopup editorPopup = editorView.popup;
        if (editorPopup != null && editorPopup.isShowing()) {
            editorView.reshowPopup = cancel && editorView.hasSelection() && !editorPopup.dismissed;
            editorPopup.dismiss();
        }
    }

    /**
     * Maps editor key codes to CodeEditorActivity actions and returns whether the key was
     * consumed. Code 4 is never handled. Codes 27 and 84 hide the soft keyboard and toggle search,
     * leaving search mode if it is on and opening the find dialog otherwise. Code 82 leaves search
     * mode, or opens the overflow menu when that button's visibility is 0. With Ctrl held, 44
     * prints when printing is supported, 47 saves, 34 opens find, 35 opens go-to, and 46 or 36
     * open replace. Code 122 and unlisted codes return false.
     */
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        CodeEditorActivity activity = (CodeEditorActivity) target;
        CodeEditorView editor = activity.currentEditor;
        if (keyCode != 4) {
            if (keyCode != 27) {
                if (keyCode == 44) {
                    if (ViewUtils.isCtrlPressed(event) && FeatureFlags2.supportsPrinting()) {
                        activity.printDocument(editor);
                        return true;
                    }
                    return false;
                }
                if (keyCode == 82) {
                    if (activity.searchMode) {
                        activity.exitSearchMode(editor);
                        return true;
                    }
                    if (activity.overflowButton.getVisibility() == 0) {
                        activity.showOverflowMenu(editor);
                        return true;
                    }
                    return false;
                }
                if (keyCode != 84) {
                    if (keyCode != 122) {
                        if (keyCode != 46) {
                            if (keyCode == 47) {
                                if (ViewUtils.isCtrlPressed(event)) {
                                    // Ctrl alone saves in the background, but holding Shift or
                                    // working in an untitled editor opens the save-as dialog
                                    // instead.
                                    if (!event.isShiftPressed() && !editor.untitled) {
                                        activity.saveInBackground(editor, false);
                                        return true;
                                    }
                                    activity.showSaveAsDialog(editor, false);
                                    return true;
                                }
                                return false;
                            }
                            switch (keyCode) {
                                case 34:
                                    if (ViewUtils.isCtrlPressed(event)) {
                                        activity.showFindDialog(editor);
                                        return true;
                                    }
                                    return false;
                                case 35:
                                    if (ViewUtils.isCtrlPressed(event)) {
                                        activity.showGoToDialog(editor);
                                        return true;
                                    }
                                    return false;
                                case 36:
                                    // Code 36 leaves the switch and reaches the replace branch it
                                    // shares with code 46.
                                    break;
                                default:
                                    return false;
                            }
                        }
                        if (ViewUtils.isCtrlPressed(event)) {
                            activity.showReplaceDialog(editor);
                            return true;
                        }
                    }
                    return false;
                }
            }
            editor.editorView.inputConnection.hideSoftInput();
            if (activity.searchMode) {
                activity.exitSearchMode(editor);
                return true;
            }
            activity.showFindDialog(editor);
            return true;
        }
        return false;
    }

    /**
     * Appends to the element list that writeXml emits; this requires a kind 11 instance.
     */
    public void addNode(XmlElementNode element) {
        ((ElementList) this.target).add(element);
    }

    /**
     * A "0x" prefix switches to base 16, so "0x1F" and "31" both give 31; only the lowercase
     * prefix is recognised. A missing key gives null, and text that isn't a valid long throws
     * NumberFormatException.
     */
    public Long getLong(java.lang.String key) {
        java.lang.String p = getValue(key);
        if (p == null) {
            return null;
        }
        if (p.startsWith("0x")) {
            return Long.valueOf(Long.parseLong(p.substring(2), 16));
        }
        return Long.valueOf(Long.parseLong(p));
    }

    /**
     * Replays the newest redo group belonging to this editor's owner and moves it back onto the
     * undo stack. count starts at 1, so at most one group is handled per call, and nothing happens
     * when none matches. Calling it during an active update raises IllegalStateException through
     * ErrorThrower.
     */
    public void redo() {
        EditorView editorView = (EditorView) target;
        ViewOwner[] viewOwnerArray = new ViewOwner[]{editorView.owner};
        SpanController ownerRegistry = editorView.spanController;
        ArrayList pendingOperations = ownerRegistry.redoStack;
        if (ownerRegistry.activeUpdate == null) {
            ownerRegistry.applying = true;
            int count = 1;
            int index = -1;
            while (count > 0 && (index = SpanController.findLast(pendingOperations, viewOwnerArray, index)) >= 0) {
                UndoGroup operation = (UndoGroup) pendingOperations.remove(index);
                ArrayList subOperations = operation.operations;
                int subCount = subOperations.size();
                for (int i = 0; i < subCount; i++) {
                    // Operations replay in recorded order: each puts newText back over the range
                    // from start to its old end and restores the cursor recorded after that edit.
                    TextEditOperation group = (TextEditOperation) subOperations.get(i);
                    TextEditOperation.replaceRange(((EditorView) group.owner.host).editor.getText(), group.start, group.getOldEnd(), group.newText, group.start, group.newCursor);
                }
                ownerRegistry.undoStack.add(operation);
                count--;
            }
            ownerRegistry.applying = false;
            return;
        }
        ErrorThrower.throwIllegalState("Can't be called during an update");
    }

    /**
     * An empty command line throws ShellException, and a CommandNotFoundException from the
     * registry lookup becomes a ShellException naming the command. Every throwable, checked or
     * not, leaves through sneakyThrow, so the method declares no exceptions.
     */
    public void runCommand(java.lang.String[] commandLine) {
        try {
            if (commandLine.length == 0) {
                throw new ShellException("No arguments provided");
            }
            try {
                if (false) {
                    throw (CommandNotFoundException) null;
                }
                if (((CommandRegistry) target).find(commandLine[0]) != null) {
                    throw new java.lang.ClassCastException();
                }
            } catch (CommandNotFoundException e) {
                throw new ShellException(StringUtils2.concat("Command ", commandLine[0], " not found"));
            }
            throw null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reverses the newest undo group belonging to this editor's owner and moves it onto the redo
     * stack, at most one group per call. The group still being recorded is marked closed first.
     * Calling it during an active update raises IllegalStateException through ErrorThrower.
     */
    public void undo() {
        EditorView editorView = (EditorView) target;
        ViewOwner[] viewOwnerArray = new ViewOwner[]{editorView.owner};
        SpanController ownerRegistry = editorView.spanController;
        ArrayList pendingUndos = ownerRegistry.undoStack;
        if (ownerRegistry.activeUpdate == null) {
            ownerRegistry.applying = true;
            UndoGroup currentUndo = ownerRegistry.currentGroup();
            if (currentUndo != null) {
                currentUndo.closed = true;
            }
            int count = 1;
            int index = -1;
            while (count > 0 && (index = SpanController.findLast(pendingUndos, viewOwnerArray, index)) >= 0) {
                UndoGroup undo = (UndoGroup) pendingUndos.remove(index);
                ArrayList operations = undo.operations;
                // Operations are undone last to first because each later edit's positions assume
                // the earlier ones were applied. Each one restores oldText over the range from
                // start to its new end and puts back the cursor from before the edit.
                for (int i = operations.size() - 1; i >= 0; i--) {
                    TextEditOperation operation = (TextEditOperation) operations.get(i);
                    TextEditOperation.replaceRange(((EditorView) operation.owner.host).editor.getText(), operation.start, operation.getNewEnd(), operation.oldText, operation.start, operation.oldCursor);
                }
                ownerRegistry.redoStack.add(undo);
                count--;
            }
            ownerRegistry.applying = false;
            return;
        }
        ErrorThrower.throwIllegalState("Can't be called during an update");
    }

    public void copySelection() {
        // Copies the selected text to the clipboard under the label "Code Editor".
        ViewUtils.copyToClipboard("" + ((EditorView) target).editor.getText().getSelectedText(), "Code Editor");
    }

    /**
     * Writes an XML declaration, then a root element named and attributed by a new
     * DidlLiteDocument, then each list element one level deep, then the closing tag. An empty list
     * still produces an empty root element.
     */
    public void writeXml(PrintWriter writer) {
        writer.print("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        XmlElement root = new DidlLiteDocument();
        java.lang.String type = root.name;
        writer.print("<" + type);
        root.writeAttributes(writer);
        writer.println(">");
        ElementList elements = (ElementList) target;
        int elementCount = elements.size();
        for (int i = 0; i < elementCount; i++) {
            ((XmlElementNode) elements.get(i)).write(writer, 1, false);
        }
        writer.println("</" + type + ">");
    }

    /**
     * Does nothing when nothing is selected. Otherwise it copies the selection without a label and
     * deletes it, ordering the two selection ends with min and max as paste does.
     */
    public void cut() {
        CodeEditorView editor = ((EditorView) target).editor;
        java.lang.String selectedText = editor.getText().getSelectedText();
        if (!StringUtils.isEmpty(selectedText)) {
            ViewUtils.copyToClipboard(selectedText, null);
            EditableText editable = editor.getText();
            int start = editable.getSpanStart(Selection.SELECTION_START);
            int end = editable.getSpanStart(Selection.SELECTION_END);
            editable.replace(Math.min(start, end), Math.max(start, end), "", 0, "".length());
        }
    }

    /**
     * Kind 4 passes straight through to the wrapped mode. Any other kind acts as the raw block
     * cipher: params must be an AesKey, whose key bytes feed expandKey, and any other type is
     * rejected with an illegal-argument error. The 52 resulting subkeys replace target, so
     * processBlock works only after init.
     */
    @Override
    public void init(boolean encrypting, Marker3 params) {
        switch (kind) {
            case (byte) 4:
                ((ModeWrapper) target).init(encrypting, params);
                return;
            default:
                if (params instanceof AesKey) {
                    byte[] userKey = ((AesKey) params).key;
                    int[] keys;
                    if (encrypting) {
                        keys = expandKey(userKey);
                    } else {
                        // Decryption subkeys are the inverses of the encryption subkeys in reverse order
                        int[] encryptKeys = expandKey(userKey);
                        // The output is filled from the end: rounds are walked forward through the
                        // encryption keys while slots are written backward from index 51.
                        // Decryption slots 48 to 51 come from encryption keys 0 to 3, with the
                        // multiplicative keys inverted by mulInv and the additive ones by addInv.
                        keys = new int[52];
                        int first = mulInv(encryptKeys[0]);
                        int round = 1;
                        int second = addInv(encryptKeys[1]);
                        int third = addInv(encryptKeys[2]);
                        keys[51] = mulInv(encryptKeys[3]);
                        keys[50] = third;
                        keys[49] = second;
                        int out = 48;
                        keys[48] = first;
                        int in = 4;
                        // For rounds 1 to 7, each step reads six encryption keys starting at in
                        // and fills the six slots ending at out - 1. The two mixing keys are
                        // copied unchanged, while the two additive keys are inverted and swapped:
                        // in + 3 goes to out - 4 and in + 4 to out - 5. After the seventh step, in
                        // is 46 and out is 6.
                        for (; round < 8; round++) {
                            int t1 = encryptKeys[in];
                            keys[out - 1] = encryptKeys[in + 1];
                            keys[out - 2] = t1;
                            int t2 = mulInv(encryptKeys[in + 2]);
                            int t3 = addInv(encryptKeys[in + 3]);
                            int lastIndex = in + 5;
                            int t4 = addInv(encryptKeys[in + 4]);
                            in += 6;
                            keys[out - 3] = mulInv(encryptKeys[lastIndex]);
                            keys[out - 4] = t3;
                            keys[out - 5] = t4;
                            out -= 6;
                            keys[out] = t2;
                        }
                        // The last step maps encryption keys 46 to 51 onto slots 0 to 5 without
                        // the swap, so key 49 lands in slot 1 and key 50 in slot 2.
                        int t1 = encryptKeys[in];
                        keys[out - 1] = encryptKeys[in + 1];
                        keys[out - 2] = t1;
                        int t2 = mulInv(encryptKeys[in + 2]);
                        int fourthIndex = in + 4;
                        int t3 = addInv(encryptKeys[in + 3]);
                        in += 5;
                        int t4 = addInv(encryptKeys[fourthIndex]);
                        keys[out - 3] = mulInv(encryptKeys[in]);
                        keys[out - 4] = t4;
                        keys[out - 5] = t3;
                        out -= 6;
                        keys[out] = t2;
                    }
                    this.target = keys;
                } else {
                    ErrorThrower.throwIllegalArgumentMessage(StringUtils.describeParam(params, "invalid parameter passed to IDEA init - "));
                }
                return;
        }
    }

    @Override
    public java.lang.String getAlgorithmName() {
        // Kind 4 reports the wrapped cipher's name; every other kind is the raw block cipher and
        // reports "IDEA".
        switch (kind) {
            case (byte) 4:
                return ((ModeWrapper) target).getUnderlyingCipher().getAlgorithmName();
            default:
                return "IDEA";
        }
    }

    @Override
    public int doFinal(int outOff, byte[] out) throws BadPaddingException {
        try {
            // Finishes the wrapped mode's output at outOff and returns the byte count. A
            // CipherTextException from the mode is rethrown as BadPaddingException with the same
            // message.
            return ((ModeWrapper) target).doFinal(outOff, out);
        } catch (CipherTextException e) {
            throw new BadPaddingException(e.getMessage());
        }
    }

    @Override
    public int processBytes(int inOff, int len, int outOff, byte[] in, byte[] out) {
        // Delegates to the wrapped mode and requires a kind 4 instance, as do the other
        // ModeWrapper-casting methods.
        return ((ModeWrapper) target).processBytes(inOff, len, outOff, in, out);
    }

    @Override
    public StreamCipher getUnderlyingCipher() {
        return ((ModeWrapper) target).getUnderlyingCipher();
    }

    @Override
    public int getOutputSize(int length) {
        return ((ModeWrapper) target).getOutputSize(length);
    }

    @Override
    public boolean isActive() {
        // Stops the server service held in target, chosen by kind (12, 19 or any other), and
        // always reports false.
        switch (this.kind) {
            case (byte) 12:
                ((DLNAServerService) this.target).stopSelfSafely();
                return false;
            case (byte) 19:
                ((FTPServerService) this.target).stopSelfSafely();
                return false;
            default:
                ((HTTPServerService) this.target).stopSelfSafely();
                return false;
        }
    }

    @Override
    public int getUpdateOutputSize(int length) {
        return ((ModeWrapper) target).getUpdateOutputSize(length);
    }

    @Override
    public int getBlockSize() {
        // The block is 64 bits, matching the 8 bytes processBlock reads and writes.
        return 8;
    }

    @Override
    public void onDownload(FileEntry file) {
    }

    @Override
    public void onSearchResult(java.lang.String pathOrUri, java.lang.String keyword) {
        try {
            android.content.Intent intent = new android.content.Intent(AppContext.context, DownloadActivity.class);
            intent.setPackage(AppContext.packageName());
            java.lang.String decoded = IoUtils.decode(pathOrUri);
            java.lang.String path = StringUtils.normalizePath(IoUtils.hasPrefix(decoded, "file://") ? decoded.substring(7) : decoded);
            ViewUtils.putUri(intent,
                    path.startsWith("/") && FeatureFlags2.supportsContentUris() ? FileProvider.buildUri(FileUtils.entryForPath(path)) : IoUtils.parseUri(IoUtils.encode(path), false), keyword,
                    true);
            intent.addFlags(268435456);
            ViewUtils.startActivity(AppContext.context, intent, null);
            return;
        } catch (Throwable e) {
            Logger3.logFailure("ContentViewerAct", "DOWNLOAD_C", StringUtils.errorMessage(e));
            return;
        }
    }

    @Override
    public void onLoadUrl(java.lang.String url) {
    }

    @Override
    public void onSearchCancelled() {
        ContentViewerActivity activity = (ContentViewerActivity) target;
        if (activity.contentContainer.getVisibility() != 0) {
            activity.showTopBarBriefly();
        }
    }

    @Override
    public void registerTab(DirectoryEntry2 info) {
        DirectoryEntry2 location = info;
        java.lang.String name = location == null ? null : location.name;
        // Adds a child ExFatFile under a key made by the volume's upcase table, so names differing
        // only in letter case share one key and a later entry replaces an earlier one.
        DirectoryEntry directoryEntry = (DirectoryEntry) target;
        java.lang.String key = directoryEntry.upcaseTable.toUpperCase(name);
        directoryEntry.children.put(key, new ExFatFile(directoryEntry.root, new EntryLocation((FsVolume) directoryEntry.root.second, info), directoryEntry, directoryEntry.getPath2()));
    }

    @Override
    public void onFindDone(int count) {
        ((ContentViewerActivity) target).findBox.setEnabled(true);
        // With zero matches, the current toast is cancelled before the not-found toast is shown.
        if (count == 0) {
            ToastUtils.cancel();
            ToastUtils.show(R.string.not_found);
        }
    }

    @Override
    public boolean onKeyUp2(KeyEvent k) {
        return ((ContentViewerActivity) target).onKeyUp(k.getKeyCode(), k);
    }

    @Override
    public boolean onTouch(MotionEvent e) {
        // target is either a GestureDetector or, for kind 23 built with framework gestures, a
        // nested kind 22 Init whose onTouch forwards to its own detector, so the recursion ends
        // after one level.
        return target instanceof Init ? ((Init) target).onTouch(e) : ((GestureDetector) target).onTouchEvent(e);
    }

    @Override
    public boolean requiresPadding() {
        // Padding is required unless target is an unpadded ModeWrapper.
        return ((ModeWrapper) target).requiresPadding();
    }

    @Override
    public int processBlock(int inOff, int outOff, byte[] in, byte[] out) {
        // Transforms one 8-byte block with the subkeys init stored; the direction depends only on
        // which key table was loaded. A null table, or fewer than 8 bytes after inOff or outOff,
        // is reported as an error and 0 is returned; success returns 8.
        int[] keys = (int[]) target;
        int round = 0;
        if (keys != null) {
            if (inOff + 8 <= in.length) {
                if (outOff + 8 <= out.length) {
                    int x1 = bytesToWord(inOff, in);
                    int x2 = bytesToWord(inOff + 2, in);
                    int x3 = bytesToWord(inOff + 4, in);
                    int x4 = bytesToWord(inOff + 6, in);
                    int keyIndex = 0;
                    // Each of the eight rounds uses six subkeys. It multiplies x1 and x4, adds to
                    // x2 and x3, then a multiply-add stage mixes p1 ^ p3 and p2 ^ p4 with keys 4
                    // and 5, and the outputs t1 and t2 are folded back in. The new x2 and x3 are
                    // built from each other's old partner, which swaps the middle words.
                    while (round < 8) {
                        int p1 = mul(x1, keys[keyIndex]);
                        int p2 = x2 + keys[keyIndex + 1] & 0xffff;
                        int p3 = x3 + keys[keyIndex + 2] & 0xffff;
                        int p4 = mul(x4, keys[keyIndex + 3]);
                        int lastIndex = keyIndex + 5;
                        int t0 = mul(p3 ^ p1, keys[keyIndex + 4]);
                        keyIndex += 6;
                        int t1 = mul((p2 ^ p4) + t0 & 0xffff, keys[lastIndex]);
                        int t2 = 0xffff & t0 + t1;
                        x1 = p1 ^ t1;
                        x4 = p4 ^ t2;
                        round++;
                        x3 = p2 ^ t2;
                        x2 = p3 ^ t1;
                    }
                    // After 48 keys, the output step uses keys 48 to 51. x3 goes to bytes 2-3 and
                    // x2 to bytes 4-5, undoing the last round's swap. The additions aren't masked
                    // because wordToBytes keeps only the low 16 bits.
                    wordToBytes(mul(x1, keys[keyIndex]), outOff, out);
                    int thirdIndex = keyIndex + 2;
                    wordToBytes(x3 + keys[keyIndex + 1], outOff + 2, out);
                    keyIndex += 3;
                    wordToBytes(x2 + keys[thirdIndex], outOff + 4, out);
                    wordToBytes(mul(x4, keys[keyIndex]), outOff + 6, out);
                    return 8;
                }
                DataLengthErrors.raise("output buffer too short");
                return 0;
            }
            DataLengthErrors.raise("input buffer too short");
            return 0;
        }
        ErrorThrower.throwIllegalState("IDEA engine not initialised");
        return 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public void run() {
        // Sends the queued packet through its owner's transport. A TransferException escapes
        // unchecked through sneakyThrow because run can't declare it.
        PendingPacket imageLoadTask = (PendingPacket) target;
        try {
        ((ChannelOutputStream) imageLoadTask.owner).transport.send((SshPacket) imageLoadTask.payload);
        } catch (TransferException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void processAAD(int inOff, int len, byte[] in) {
        throw new java.lang.UnsupportedOperationException("AAD is not supported in the current mode.");
    }

    @Override
    public void onProgress(DirectoryReader reader, long transferId, long processedBytes, long totalBytes) {
    }

    @Override
    public java.lang.String toString() {
        // Kind 5 renders an opening tag with the element's name and id, such as <rect id="a">, or
        // "" when target is null. Kind 11 renders the whole document through writeXml into a UTF-8
        // buffer; the flush pushes text held by PrintWriter and OutputStreamWriter into the buffer
        // before it is read. Other kinds use Object's default.
        switch (this.kind) {
            case (byte) 5:
                {
                    AbstractBinding args = (SvgElement) target;
                    return args != null ? StringBuilders.concat("<", args.getName(), " id=\"", ((SvgElement) target).id, "\">") : "";
                }
            case (byte) 11:
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    OutputStreamWriter osw = new OutputStreamWriter(baos, "UTF-8");
                    PrintWriter pw = new PrintWriter(osw);
                    writeXml(pw);
                    pw.flush();
                    return baos.toString();
                } catch (UnsupportedEncodingException e) {
                    ActionLogger.report(e);
                    return "";
                }
            default:
                return super.toString();
        }
    }

    @Override
    public void onTextChanged(java.lang.String url) {
        ContentViewerActivity contentViewerActivity = (ContentViewerActivity) target;
        if (!StringUtils.isEmpty(url) && !"about:blank".equalsIgnoreCase(url)) {
            java.lang.String decoded = IoUtils.urlDecode(url);
            contentViewerActivity.currentPage = decoded.startsWith("file:///") ? decoded.substring(8) : decoded;
        }
        if (contentViewerActivity.scrollPosition > 0) {
            contentViewerActivity.webView.scrollTo(0, contentViewerActivity.scrollPosition);
            contentViewerActivity.scrollPosition = 0;
        }
    }

    @Override
    public void cancel() {
        // Every kind logs the same stop message under the MiXService tag and does nothing else.
        switch (this.kind) {
            case (byte) 12:
                Logger3.debugTagged("MiXService", "Server stopped!");
                return;
            case (byte) 19:
                Logger3.debugTagged("MiXService", "Server stopped!");
                return;
            default:
                Logger3.debugTagged("MiXService", "Server stopped!");
                return;
        }
    }

    @Override
    public void onProgressUpdate(long downloadedBytes, long totalBytes) {
    }

    @Override
    public ConverterPair getSource() {
        // Kind 16 generates a Diffie-Hellman style key pair from p, g and the optional private
        // length l held in bitLength, which is 0 when unset. Every other kind generates a key pair
        // over the DsaDomain's p, q and g. Both draw the private exponent x from the SecureRandom
        // in target and compute y = g^x mod p; the first ConverterPair argument holds y and the
        // second holds x.
        switch (kind) {
            case (byte) 16:
                {
                    BigInteger one = BigInteger.ONE;
                    CurvePoint2 params = (CurvePoint2) ((RandomizedParams) target).parameters;
                    BigInteger p = params.yValue;
                    BigInteger g = params.xValue;
                    int limit = params.bitLength;
                    // bits is the minimum exponent size: 160 by default, or l when l is set and
                    // smaller.
                    int bits = 160;
                    if (limit != 0 && limit < 160) {
                        bits = limit;
                    }
                    ConverterPair pair;
                    if (limit != 0) {
                        int bitLengthP = p.bitLength();
                        pair = null;
                        if (limit > bitLengthP) {
                            ErrorThrower.throwIllegalArgumentMessage("when l value specified, it must satisfy 2^(l-1) <= p");
                            return pair;
                        }
                        if (limit < bits) {
                            ErrorThrower.throwIllegalArgumentMessage("when l value specified, it may not be less than m value");
                            return pair;
                        }
                    }
                    SecureRandom random = ((RandomizedParams) target).random;
                    BigInteger x;
                    // With l set, x has exactly l bits because the top bit is forced on; without
                    // l, x is drawn between 2^(bits-1) and p - 2. Either way, candidates are
                    // redrawn until their non-adjacent-form weight reaches a quarter of the bit
                    // length, for example at least 64 when l is 256.
                    if (limit != 0) {
                        int minWeight = limit >>> 2;
                        do {
                            x = new BigInteger(limit, random).setBit(limit - 1);
                        } while (LimbOps.nafWeight(x) < minWeight);
                    } else {
                        BigInteger two = BigIntegerConstants.TWO;
                        BigInteger min = bits != 0 ? BigInteger.ONE.shiftLeft(bits - 1) : two;
                        BigInteger max = p.subtract(two);
                        int minWeight = max.bitLength() >>> 2;
                        do {
                            x = BigIntUtil.createRandomInRange(min, max, random);
                        } while (LimbOps.nafWeight(x) < minWeight);
                    }
                    BigInteger y = g.modPow(x, p);
                    pair = new ConverterPair(new BigIntegerParams(y, params), new DsaPublicKey(x, params), false, (byte) 3);
                    return pair;
                }
            default:
                {
                    RandomizedParams keyParams = (RandomizedParams) target;
                    DsaDomain params2 = (DsaDomain) keyParams.parameters;
                    SecureRandom random2 = keyParams.random;
                    BigInteger q = params2.q;
                    BigInteger p2 = params2.p;
                    BigInteger generator = params2.g;
                    BigInteger x2;
                    // x is a 256-bit random value, redrawn until 1 <= x < q and its
                    // non-adjacent-form weight is at least 64.
                    do {
                        x2 = new BigInteger(256, random2);
                    } while (x2.signum() < 1 || x2.compareTo(q) >= 0 || LimbOps.nafWeight(x2) < 64);
                    BigInteger y2 = generator.modPow(x2, p2);
                    return new ConverterPair(new BigIntegerParams2(y2, params2), new GostPrivateParams(x2, params2), false, (byte) 3);
                }
        }
    }

    /** Kind 2, the analyze scanner's walk: entering a folder needs nothing. */
    @Override
    public void openFolder(FileEntry7 folder) {
    }

    @Override
    public void onSelect(FileEntry7 file) {
        // Counts each scanned file, posts its path through the result dialog's handler, hashes it
        // and records it under the hash. The byte count passed to computeHashes is the file length
        // clamped to the range 1 to 65536, so a 10-byte file gives 10, an empty file 1 and a 1 MB
        // file 65536.
        AnalyzeScannerTask task = (AnalyzeScannerTask) target;
        task.totalSize += 1L;
        java.lang.String path = file.path;
        ResultSink treeHolder = task.resultSink;
        treeHolder.dialog.handler.post(new UiTask2(treeHolder, path, (byte) 29));
        java.lang.String[] hash = HashUtils.computeHashes(file.openStream(0L), (int) Math.max(1L, Math.min(file.getLength(), 65536L)), "MD5");
        if (hash == null) {
            Logger3.warnTagged("Analyze_Scanner", "Hash null!");
            return;
        }
        java.lang.String md5 = hash[0];
        // The list for the hash must already exist in cache. The file is appended, and from the
        // second file onward the log line carries the " [Analyze]" marker.
        java.util.List items = (java.util.List) task.cache.get(md5);
        items.add(file);
        java.lang.String marker = items.size() > 1 ? " [Analyze]" : "";
        Logger3.infoTagged("Analyze_Scanner", "#" + task.totalSize + marker + file.getDisplayPath() + " - " + DisplayUtils.formatSize(2, file.size) + " > \n   md5:" + md5 + " ");
    }

    /**
     * Appends to the Vector target that getCore indexes, keeping insertion order.
     */
    public void addCore(Asn1Encodable core) {
        ((Vector) this.target).addElement(core);
    }

    /**
     * Wraps an existing object as target for the given kind without building anything.
     */
    public Init(java.lang.Object holder, byte kind) {
        this.kind = kind;
        this.target = holder;
    }

    /**
     * Kind 3: an array of parameterCount empty slots that getValue scans; the slots must be filled
     * before any lookup reaches them.
     */
    public Init(int parameterCount) {
        this.kind = 3;
        this.target = new NameValuePair[parameterCount];
    }

    /**
     * Leaves target null.
     */
    public Init(byte kind, boolean valid) {
        this.kind = kind;
    }

    public Init(android.content.Context context, GestureDetector.OnGestureListener listener) {
        // Kind 22 wraps a GestureDetector built with a null handler, and onTouch forwards to it.
        this.kind = (byte) 22;
        this.target = new GestureDetector(context, listener, null);
    }

    public Init(android.content.Context context, GestureDetector.SimpleOnGestureListener listener) {
        // Kind 23 chooses by FeatureFlags2.useFrameworkGestures between a nested kind 22 Init and
        // a direct GestureDetector; onTouch handles both shapes.
        this.kind = (byte) 23;
        if (FeatureFlags2.useFrameworkGestures()) {
            target = new Init(context, (GestureDetector.OnGestureListener) listener);
        } else {
            this.target = new GestureDetector(context, listener);
        }
    }

    public Init(StreamCipher cipher) {
        // Kind 4 around cipher with the default padding helper; every method that casts target to
        // ModeWrapper uses this wrapped mode.
        this.kind = (byte) 4;
        this.target = new PaddedModeWrapper(cipher, new TypedHelper((byte) 29, false));
    }

    public Init(StreamCipher cipher, PaddingMode padding) {
        // Kind 4 around cipher with the caller's padding mode.
        this.kind = (byte) 4;
        this.target = new PaddedModeWrapper(cipher, padding);
    }

    /**
     * The cast to an erased type variable lets any throwable, checked or not, be rethrown without
     * a throws clause, since T is inferred as RuntimeException at call sites. The return type only
     * lets callers write throw sneakyThrow(e) so the compiler sees that branch end; the method
     * never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
