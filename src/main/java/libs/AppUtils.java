/*
 * Static helpers for unrelated jobs: unsigned arithmetic on little-endian int arrays (7-word
 * values, plus modular folding for 4-word P128 and 12-word P384 values), SCC caption and
 * uncompressed bitmap decoding, ASN.1 conversion and text dumps, ZIP end-record and signing-block
 * lookup, style-map parsing, ringtone setup, search and filter dialogs, and wake-on-LAN. Multiply
 * and square methods build a double-width result in a scratch array and pass it to p128Reduce or
 * p384Reduce, which finish through p128Reduce32 or addAndReduce. dumpAsString drives the mutually
 * recursive dumpAsn1 and dumpApplicationSpecific; parseStyleMap feeds lines to parseStyleLine;
 * setAsRingtone calls insertIntoMediaStore. Checked exceptions are rethrown unwrapped through
 * sneakyThrow.
 */
package libs;

import com.android.apksig.internal.apk.ApkSigningBlockUtils;
import com.android.apksig.internal.asn1.Asn1Class;
import com.android.apksig.internal.asn1.Asn1Type;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

import com.fenbemex.beta.R;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Declared abstract and holding only static members, so callers reach everything through the class
 * name.
 */
public abstract class AppUtils {
    public static Method reflectMethod;
    public static boolean initialized;
    /**
     * Shared zero-length array that convertAsn1Value returns for empty contents instead of
     * allocating a new one; having no elements, it cannot be altered by a caller.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * Four-word modulus, least significant word first, where -1 stands for an all-ones word;
     * addReduce compares a sum against it before correcting.
     */
    public static final int[] P128 = {-1, -1, -1, -3};
    public static final int[] P128_EXT = {1, 0, 0, 4, -2, -1, 3, -4};
    public static final int[] P128_EXT_INV = {-1, -1, -1, -5, 1, 0, -4, 3};
    /**
     * Twelve-word modulus in the same word order, used by addAndReduce to decide whether a reduced
     * value needs one more correction.
     */
    public static final int[] P384 = {-1, 0, 0, -1, -2, -1, -1, -1, -1, -1, -1, -1};
    public static final int[] P384_EXT = {1, -2, 0, 2, 0, -2, 0, 2, 1, 0, 0, 0, -2, 1, 0, -2, -3, -1, -1, -1, -1, -1, -1, -1};
    public static final int[] P384_EXT_INV = {-1, 1, -1, -3, -1, 1, -1, -3, -2, -1, -1, -1, 1, -2, -1, 1, 2};

    /**
     * Squares x repeatedly, writing each reduced result into z and then squaring z again. The
     * first squaring happens before the loop test, so at least one is always done: n = 3 gives the
     * reduced form of x^8, while n = 1, 0 or a negative n give x^2. x and z may be the same array,
     * because x is read in full before z is first written.
     */
    public static void p384SquareN(int n, int[] x, int[] z) {
        // A 24-word scratch buffer holds the double-width square before reduction; it is allocated
        // on each call, so separate calls share no scratch space.
        int[] tt = new int[24];
        FieldElement.squareWide(x, tt);
        p384Reduce(tt, z);
        // Pre-decrement: with n = 2 the body runs once, giving two squarings in total.
        while (--n > 0) {
            FieldElement.squareWide(z, tt);
            p384Reduce(tt, z);
        }
    }

    /**
     * Opens one of two filter dialogs for the folder shown in holder. For a content-mix path it
     * lists the current category's extensions with check boxes; for any other path it lists six
     * fixed file categories and offers a reset button. The choice reaches callback through the
     * listener objects attached here.
     */
    public static void showFilterDialog(BrowseGridView holder, BrowseActivity activity, ArgsCallback callback) {
        String path = holder.getIAdapter().path;
        if (FileStateTracker.isContentMixUri(path)) {
            long category = FileStateTracker.categoryOf(path);
            Set extensions;
            // Each category code maps to one extension set; an unrecognised code gets an empty
            // set, and the method then returns without showing a dialog.
            if (category == 16384L) {
                extensions = FileStateTracker.imageExtensions;
            } else if (category == 32768L) {
                extensions = FileStateTracker.audioExtensions;
            } else if (category == 65536L) {
                extensions = FileStateTracker.videoExtensions;
            } else if (category == 131072L) {
                extensions = FileStateTracker.documentExtensions;
            } else if (category == 262144L) {
                extensions = FileStateTracker.archiveExtensions;
            } else if (category == 524288L) {
                extensions = FileStateTracker.apkExtensions;
            } else {
                extensions = new HashSet<>();
            }
            if (extensions.size() == 0) {
                return;
            }
            // Rows are listed alphabetically from a sorted copy, so their order does not depend on
            // the set's iteration order.
            ArrayList sorted = new ArrayList<>(extensions);
            Collections.sort(sorted);
            // The stored selection is searched for the extension with a comma on each side: for a
            // stored string ",jpg,png," the row "jpg" is checked, but a row "jp" is not, even
            // though "jp" occurs inside the text.
            String selected = FileStateTracker.filterExtensions(category);
            Drawable checkedIcon = ThemeUtils.getDrawable(IconRes.btn_check_on, false, false);
            Drawable uncheckedIcon = ThemeUtils.getDrawable(IconRes.btn_check_off, false, false);
            ArrayList items = new ArrayList<>();
            int size = sorted.size();
            for (int i = 0; i < size; i++) {
                String extension = (String) sorted.get(i);
                boolean checked = selected.contains("," + extension + ",");
                Drawable icon = checked ? checkedIcon : uncheckedIcon;
                // Labels are upper-cased with a fixed English locale, so locale-specific case
                // rules cannot change the extension text.
                String label = extension.toUpperCase(Locale.ENGLISH);
                // Each row's tag pairs the raw extension with its initial checked state, for the
                // row click handler and the save action to read.
                Object[] tag = {extension, checked};
                items.add(new ListEntry(i, icon, label, tag));
            }
            String title = LocaleHelper.getString(R.string.filter);
            OptionDialog dialog = new OptionDialog(activity, title, null);
            dialog.setItemsWithAction(items, new ListClickHandler(items, checkedIcon, uncheckedIcon, (byte) 10, false),
                    Dimens2.popup_item_height, null, 0, 0, true, 0, false);
            // Search, auto-dismiss and dismiss-on-select are all turned off, so the dialog stays
            // open while several rows are toggled; the save listener receives the category, the
            // rows and the dialog itself.
            dialog.showSearch = false;
            dialog.autoDismiss = false;
            dialog.setWide(false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.dismissOnSelect = false;
            dialog.setOkTextRes(R.string.save);
            dialog.okListener = new FilterSaveAction(category, items, dialog, callback);
            dialog.show();
            return;
        }
        // Non-content-mix path: six fixed rows in the order text, image, audio, video, archive,
        // APK. Each row has an icon looked up by a sample extension and a tag holding the same
        // category code used in the branch above.
        ArrayList items = new ArrayList<>();
        Drawable textIcon = AppImpl.fileTypeRegistry.getIcon("txt", true);
        String textLabel = FileStateTracker.categoryLabel(131072L);
        Object[] textTag = {131072L};
        items.add(new ListEntry(0, textIcon, textLabel, "", textTag, 0, 0));
        Drawable imageIcon = AppImpl.fileTypeRegistry.getIcon("png", true);
        String imageLabel = FileStateTracker.categoryLabel(16384L);
        Object[] imageTag = {16384L};
        items.add(new ListEntry(1, imageIcon, imageLabel, "", imageTag, 0, 0));
        Drawable audioIcon = AppImpl.fileTypeRegistry.getIcon("mp3", true);
        String audioLabel = FileStateTracker.categoryLabel(32768L);
        Object[] audioTag = {32768L};
        items.add(new ListEntry(2, audioIcon, audioLabel, "", audioTag, 0, 0));
        Drawable videoIcon = AppImpl.fileTypeRegistry.getIcon("mpg", true);
        String videoLabel = FileStateTracker.categoryLabel(65536L);
        Object[] videoTag = {65536L};
        items.add(new ListEntry(3, videoIcon, videoLabel, "", videoTag, 0, 0));
        Drawable archiveIcon = AppImpl.fileTypeRegistry.getIcon("zip", true);
        String archiveLabel = FileStateTracker.categoryLabel(262144L);
        Object[] archiveTag = {262144L};
        items.add(new ListEntry(4, archiveIcon, archiveLabel, "", archiveTag, 0, 0));
        Drawable apkIcon = AppImpl.fileTypeRegistry.getIcon("apk", true);
        String apkLabel = FileStateTracker.categoryLabel(524288L);
        Object[] apkTag = {524288L};
        items.add(new ListEntry(5, apkIcon, apkLabel, "", apkTag, 0, 0));
        String title = LocaleHelper.getString(R.string.filter);
        OptionDialog dialog = new OptionDialog(activity, title, null);
        dialog.setItemsWithAction(items, new ListClickHandler(items, activity, callback, (byte) 9, false),
                Dimens2.popup_item_height, null, 0, 0, true, 0, false);
        BaseDialog base = dialog;
        // The OK label is the reset string formatted with one empty argument and then trimmed, so
        // a placeholder in that string leaves no leading or trailing spaces.
        int reset = R.string.reset;
        Object[] formatArgs = {""};
        base.setOkText(String.format(LocaleHelper.currentLocale, LocaleHelper.getString(reset), formatArgs).trim());
        base.setWide(false);
        base.setCanceledOnTouchOutside(true);
        // The OK button gets its own handler, built from the activity and callback, separate from
        // the row handler.
        base.okListener = new ClickHandler(activity, callback, (byte) 22);
        base.show();
    }

    /**
     * Adds x into the 12-word value z using a fixed word pattern: x is added to words 0, 3 and 4
     * and subtracted from word 1, and carries, which may be negative, move upward through
     * arithmetic shifts. p384Reduce calls this to fold its last carry back in. A carry out of word
     * 4 is rippled through words 5 to 11. If that ripple overflows, or if the top word is all ones
     * and z is not below P384, decrementMod applies the pattern once more.
     */
    public static void addAndReduce(int x, int[] z) {
        long c;
        if (x != 0) {
            // x is widened as an unsigned 32-bit value, so x = -1 counts as 4294967295.
            long xx = x & 0xffffffffL;
            long t = (z[0] & 0xffffffffL) + xx;
            z[0] = (int) t;
            t = (z[1] & 0xffffffffL) - xx + (t >> 32);
            z[1] = (int) t;
            // Word 2 takes part only through the carry: it is touched only when the running carry
            // out of word 1 is nonzero.
            t >>= 32;
            if (t != 0L) {
                t += z[2] & 0xffffffffL;
                z[2] = (int) t;
                t >>= 32;
            }
            t = (z[3] & 0xffffffffL) + xx + t;
            z[3] = (int) t;
            t = (0xffffffffL & z[4]) + xx + (t >> 32);
            z[4] = (int) t;
            c = t >> 32;
        } else {
            c = 0L;
        }
        // Short-circuit order matters. The ripple into words 5–11 runs only when c is nonzero. The
        // full comparison with P384 runs only when the top word is all ones, because P384's top
        // word is all ones, so any smaller top word already puts z below it.
        if (c != 0L && BinaryMath.incrementRange(12, 5, z) != 0 || z[11] == -1 && BinaryMath.isGreaterOrEqual(12, z, P384)) {
            decrementMod(z);
        }
    }

    /**
     * Multiplies two 12-word values into a 24-word scratch product and folds the result into z
     * through p384Reduce. z may be the same array as x or y, because both are read in full before
     * z is written.
     */
    public static void p384Multiply(int[] x, int[] y, int[] z) {
        int[] tt = new int[24];
        FieldElement.multiplyWide(x, y, tt);
        p384Reduce(tt, z);
    }

    /**
     * Converts a 7-word little-endian array into a non-negative BigInteger by writing the words
     * big-endian into 28 bytes.
     */
    public static BigInteger toBigInteger(int[] x) {
        byte[] bytes = new byte[28];
        for (int i = 0; i < 7; i++) {
            int word = x[i];
            if (word != 0) {
                // Shift binds more loosely than minus, so the offset is (6 - i) * 4: word 0 lands
                // in bytes 24–27, the least significant end, and word 6 lands in bytes 0–3. Zero
                // words are skipped because the new array already holds zeros.
                IoUtils.writeIntBigEndian(word, 6 - i << 2, bytes);
            }
        }
        // Signum 1 makes the bytes read as unsigned, so a top word with its high bit set still
        // gives a positive number.
        return new BigInteger(1, bytes);
    }

    /**
     * Renders an application-tagged ASN.1 object for dumpAsn1. A constructed object has its
     * contents reparsed as a sequence; a header line is written, and each child is dumped four
     * spaces deeper. A primitive object prints its tag and its contents in hex on one line.
     */
    public static String dumpApplicationSpecific(String label, String indent, TaggedObject value, String nl) {
        TaggedObject app = value;
        StringBuffer buf = new StringBuffer();
        boolean constructed = app.constructed;
        int tag = app.tag;
        if (constructed) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // If reparsing fails, the exception text is appended in place of the header and
                // children, so the dump still finishes.
                Param sequence = Param.fromObject(app.getEncodedContents());
                buf.append(indent + label + " ApplicationSpecific[" + tag + "]" + nl);
                Enumeration objects = sequence.getObjects();
                while (objects.hasMoreElements()) {
                    dumpAsn1(indent + "    ", (Theme) objects.nextElement(), buf);
                }
            } catch (IOException e) {
                buf.append(e);
            }
            return buf.toString();
        }
        byte[] octets = app.contents;
        // Example: label "DER", tag 3 and two content bytes print as the indent, then "DER
        // ApplicationSpecific[3] (", the four hex digits, ")" and the line separator.
        return StringBuilders.appendAll(new StringBuilder(indent).append(label).append(" ApplicationSpecific[").append(tag).append("] ("),
                new String(HexCodec.encode(0, octets.length, octets)), ")", nl);
    }

    /**
     * Same repeated squaring as p384SquareN for 4-word values: at least one squaring is always
     * done, and an 8-word scratch array holds each double-width square.
     */
    public static void p128SquareN(int n, int[] x, int[] z) {
        int[] tt = new int[8];
        BigIntegerUtils.square(x, tt);
        p128Reduce(tt, z);
        while (--n > 0) {
            BigIntegerUtils.square(z, tt);
            p128Reduce(tt, z);
        }
    }

    /**
     * Builds a search request URI from the folder url and the option values, then passes it to
     * callback as the only element of an argument array. Any query already on url is dropped
     * first, and a slash is appended to the base when missing, so the parameters always follow a
     * directory-style path.
     */
    public static void requestSearch(String url, String text, boolean recursive, boolean caseInsensitive, int mode,
            long type, long before, long after, long bigger, long smaller, boolean content, boolean archive,
            boolean metadata, boolean print, TaskCallback callback) {
        String base = IoUtils.parseUri(url, false).buildUpon().query("").build().toString();
        // Every option becomes a string query parameter: booleans as "true" or "false", numbers in
        // decimal. replace is always sent empty.
        callback.test(new Object[]{IoUtils.parseUri(!base.endsWith("/") ? base.concat("/") : base, false).buildUpon()
                .appendQueryParameter("text", text).appendQueryParameter("replace", "")
                .appendQueryParameter("recursively", String.valueOf(recursive))
                .appendQueryParameter("ins", String.valueOf(caseInsensitive))
                .appendQueryParameter("mode", String.valueOf(mode))
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("before", String.valueOf(before))
                .appendQueryParameter("after", String.valueOf(after))
                .appendQueryParameter("bigger", String.valueOf(bigger))
                .appendQueryParameter("smaller", String.valueOf(smaller))
                .appendQueryParameter("content", String.valueOf(content))
                .appendQueryParameter("archive", String.valueOf(archive))
                .appendQueryParameter("metadata", String.valueOf(metadata))
                .appendQueryParameter("print", String.valueOf(print)).build().toString()});
    }

    /**
     * Reads a Scenarist SCC caption stream into a SubtitleDocument whose captions are keyed by
     * start time. Each non-empty line holds a timecode, a tab and space-separated four-digit hex
     * words. Printable pairs, padding and control codes are handled for channel 1 only. Flags
     * track whether text is being accepted, whether it goes to a pop-on buffer or straight into
     * the caption, and the current colour, underline and italic. The stream is closed on every
     * exit.
     */
    public static SubtitleDocument parseScc(PeekStream in, Charset charset) throws FormatException {
        try {
            SubtitleDocument doc = new SubtitleDocument();
            java.io.BufferedReader reader = new java.io.BufferedReader(new InputStreamReader(in, charset));
            Thread thread = Thread.currentThread();
            // Starts at 1 for the header line and is bumped before each body line is handled, so a
            // warning reports the line being parsed.
            int lineNumber = 1;
            try {
                // The header must equal the format name, ignoring case and surrounding spaces. An
                // empty stream makes readLine return null; the NullPointerException handler below
                // turns that into a warning.
                if (!reader.readLine().trim().equalsIgnoreCase("Scenarist_SCC V1.0")) {
                    throw new FormatException("The fist line should define the file type: \"Scenarist_SCC V1.0\"");
                }
                // Styles are registered before any caption is read, so the colour keys looked up
                // for commands 5–7 are already present.
                addSccStyles(doc);
                doc.warnings = ((String) doc.warnings).concat("Only data from CC channel 1 will be extracted.\n\n");
                String line = reader.readLine();
                String buffer = "";
                Chapter caption = null;
                // active means text words are accepted. popOn sends printable text to buffer
                // instead of caption.text. color, underline and italic hold the attributes last
                // set by a preamble or mid-row code, and are later combined into a style key.
                boolean active = false;
                boolean popOn = true;
                String color = null;
                boolean underline = false;
                boolean italic = false;
                while (line != null) {
                    // Checked once per line: when the thread is interrupted the method returns
                    // null, not a partial document.
                    if (thread.isInterrupted()) {
                        return null;
                    }
                    String trimmed = line.trim();
                    lineNumber++;
                    if (!StringUtils2.isEmpty(trimmed)) {
                        String[] columns = trimmed.split("\t");
                        // The 29.97 frame rate is appended to each timecode before parsing, so
                        // "00:00:01:15" is read as 00:00:01:15/29.97.
                        CommandStatus time = new CommandStatus("h:m:s:f/fps", columns[0] + "/29.97");
                        String[] words = columns[1].split(" ");
                        for (int w = 0; w < words.length; w++) {
                            // Words are parsed as hex with their parity bits kept in code;
                            // textWord clears bit 7 of each byte for the padding test.
                            int code = Integer.parseInt(words[w], 16);
                            int textWord = code & 0x7f7f;
                            // A set bit in 0x6000 (bits 13–14) means the word holds two printable
                            // characters, not a control code. They are written only while active:
                            // straight into the caption in direct mode, or into the buffer in
                            // pop-on mode.
                            if ((code & 0x6000) != 0) {
                                // two printable characters
                                if (active) {
                                    // Parity is stripped with 0x7f before each byte is mapped
                                    // through sccChar.
                                    byte first = (byte) ((code & 0x7f00) >>> 8);
                                    byte second = (byte) (code & 0x7f);
                                    if (!popOn) {
                                        caption.text = caption.text + sccChar(first);
                                        caption.text = caption.text + sccChar(second);
                                    } else {
                                        String text = buffer + sccChar(first);
                                        buffer = text + sccChar(second);
                                    }
                                }
                                continue;
                            }
                            // A word that is zero once parity is removed is padding, and it only
                            // advances this line's time by 1000 / 29.97. The cast truncates after
                            // each addition, so a time of 10 becomes 43, and each padding word
                            // adds exactly 33.
                            if (textWord == 0) {
                                time.time = (int) (time.time + 33.366700033366705);
                                continue;
                            }
                            // control codes are usually sent twice
                            int next = w + 1;
                            // When the next word carries the same code, it is skipped, so the
                            // repeated pair is acted on once; a third identical word would be
                            // handled again.
                            if (next < words.length && words[w].equals(words[next])) {
                                w = next;
                            }
                            // Bit 0x800 marks a second-channel code; intake is switched off, so
                            // the printable words that follow are dropped.
                            if ((code & 0x800) != 0) {
                                // only channel 1 is read
                                active = false;
                                continue;
                            }
                            // Miscellaneous control codes. A code with bit 0x100 set stops intake,
                            // the same as the channel bit; otherwise the low nibble is the
                            // command.
                            if ((code & 0x1670) == 0x1420) {
                                // miscellaneous control codes
                                if ((code & 0x100) != 0) {
                                    active = false;
                                    continue;
                                }
                                int command = code & 0xf;
                                // Command 0 starts pop-on loading: the buffer is emptied, and
                                // later text collects there until command 15 moves it into a new
                                // caption.
                                if (command == 0) {
                                    buffer = "";
                                    active = true;
                                    popOn = true;
                                    continue;
                                }
                                // Command 9 opens a caption at the current time. Control then
                                // reaches the shared tail below, which switches to direct writing
                                // (popOn false).
                                if (command == 9) {
                                    caption = new Chapter();
                                    caption.start = time;
                                } else if (command == 12) {
                                    if (caption != null) {
                                        caption.end = time;
                                        CommandStatus start = caption.start;
                                        if (start != null) {
                                            int key = start.time;
                                            while (((TreeMap) doc.captions).containsKey(key)) {
                                                key++;
                                            }
                                            ((TreeMap) doc.captions).put(key, caption);
                                            caption = new Chapter();
                                        }
                                    }
                                    active = true;
                                    continue;
                                } else if (command == 5 || command == 6 || command == 7) {
                                    if (caption != null) {
                                        caption.end = time;
                                        String styleKey = "" + color;
                                        if (underline) {
                                            styleKey = styleKey + "U";
                                        }
                                        if (italic) {
                                            styleKey = styleKey + "I";
                                        }
                                        caption.style = (Style) ((Hashtable) doc.styles).get(styleKey);
                                        ((TreeMap) doc.captions).put(caption.start.time, caption);
                                    }
                                    caption = new Chapter();
                                    caption.start = time;
                                    buffer = "";
                                } else {
                                    if (command == 14) {
                                        buffer = "";
                                    } else if (command == 15) {
                                        caption = new Chapter();
                                        caption.start = time;
                                        caption.text = caption.text + buffer;
                                    }
                                    active = true;
                                    continue;
                                }
                                // Reached only by commands 5, 6, 7 and 9: intake is on, and later
                                // text goes straight into the caption.
                                active = true;
                                popOn = false;
                                continue;
                            }
                            // The code groups that follow take effect only while intake is on.
                            if (!active) {
                                continue;
                            }
                            // A preamble address code starts a new row. A line break is added to
                            // whichever target already has text, and underline comes from bit 0.
                            // When bit 0x10 is set, the code resets to plain white and is not
                            // italic.
                            if ((code & 0x1040) == 0x1040) {
                                // preamble address code
                                if (popOn && !StringUtils2.isEmpty(buffer)) {
                                    buffer = buffer + "<br />";
                                }
                                if (!popOn && !StringUtils2.isEmpty(caption.text)) {
                                    caption.text = caption.text + "<br />";
                                }
                                underline = (code & 1) == 1;
                                if ((code & 0x10) == 16) {
                                    color = "white";
                                    italic = false;
                                    continue;
                                }
                                // Bits 1–3 choose the colour: 1 green, 2 blue, 3 cyan, 4 red, 5
                                // yellow, 6 magenta, 7 white italic, and 0 plain white.
                                switch ((code & 0xe) >> 1) {
                                    case 1:
                                        color = "green";
                                        italic = false;
                                        break;
                                    case 2:
                                        color = "blue";
                                        italic = false;
                                        break;
                                    case 3:
                                        color = "cyan";
                                        italic = false;
                                        break;
                                    case 4:
                                        color = "red";
                                        italic = false;
                                        break;
                                    case 5:
                                        color = "yellow";
                                        italic = false;
                                        break;
                                    case 6:
                                        color = "magenta";
                                        italic = false;
                                        break;
                                    case 7:
                                        color = "white";
                                        italic = true;
                                        break;
                                    default:
                                        color = "white";
                                        italic = false;
                                        break;
                                }
                                continue;
                            }
                            // group keeps the bits that tell mid-row codes (0x1120) from
                            // special-character codes (0x1130) further down.
                            int group = code & 0x1770;
                            // Mid-row codes use the same colour table as preambles, with two
                            // differences: value 7 turns on italic and keeps the current colour,
                            // and no line break is added.
                            if (group == 0x1120) {
                                // mid-row code
                                underline = (code & 1) == 1;
                                switch ((code & 0xe) >> 1) {
                                    case 0:
                                        color = "white";
                                        italic = false;
                                        break;
                                    case 1:
                                        color = "green";
                                        italic = false;
                                        break;
                                    case 2:
                                        color = "blue";
                                        italic = false;
                                        break;
                                    case 3:
                                        color = "cyan";
                                        italic = false;
                                        break;
                                    case 4:
                                        color = "red";
                                        italic = false;
                                        break;
                                    case 5:
                                        color = "yellow";
                                        italic = false;
                                        break;
                                    case 6:
                                        color = "magenta";
                                        italic = false;
                                        break;
                                    case 7:
                                        italic = true;
                                        break;
                                    default:
                                        break;
                                }
                                continue;
                            }
                            // Tab-offset codes are consumed and change neither the text nor the
                            // time.
                            if ((code & 0x177c) == 0x1720) {
                                // tab offsets are ignored
                                continue;
                            }
                            // Special characters: low nibble 7 gives a musical note, 9 a no-break
                            // space, and any other value the replacement character. The result is
                            // appended to the buffer or to the caption depending on popOn.
                            if (group == 0x1130) {
                                // special characters
                                int charCode = code & 0xf;
                                String special;
                                switch (charCode) {
                                    case 7:
                                        special = "\u266a";
                                        break;
                                    case 9:
                                        special = "\u00a0";
                                        break;
                                    default:
                                        special = "\ufffd";
                                        break;
                                }
                                if (popOn) {
                                    buffer = buffer + special;
                                } else {
                                    caption.text = caption.text + special;
                                }
                                continue;
                            }
                            if ((code & 0x1660) == 0x1220 && !popOn) {
                                // extended characters are not supported
                                String extendedTarget = caption.text;
                            }
                        }
                    }
                    line = reader.readLine();
                }
                // At end of input, the caption still open gets the fixed end timecode 99:59:59:29
                // at 29.97.
                if (caption != null) {
                    caption.end = new CommandStatus("h:m:s:f/fps", "99:59:59:29/29.97");
                }
                // The final caption is stored under the same collision rule as command 12.
                CommandStatus start = caption.start;
                if (start != null) {
                    int key = start.time;
                    while (((TreeMap) doc.captions).containsKey(key)) {
                        key++;
                    }
                    ((TreeMap) doc.captions).put(key, caption);
                }
                // finish runs only on the normal path; the warning path returns the document as
                // collected so far.
                doc.finish();
                return doc;
            } catch (NullPointerException e) {
                doc.warnings = (String) doc.warnings + "unexpected end of file at line " + lineNumber
                        + ", maybe last caption is not complete.\n\n";
                return doc;
            } finally {
                // Runs on every exit, including interruption and the warning path, so the caller
                // does not close in itself.
                IoUtils.closeQuietly(in);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes uncompressed pixel rows into an ARGB_8888 Bitmap. header.exponent is the bit count
     * and header.flags must be zero; header.rawOffset serves as the width and header.rawLength as
     * the height. Rows are stored bottom-up, so y runs from the last row to the first. The 1, 4
     * and 8-bit formats look colours up by index; 24 and 32 bits read blue, green, red and, for 32
     * bits, alpha directly. Any other combination raises an IOException naming both values.
     */
    public static Bitmap readBitmap(Header header, DataReader in, Version[] palette) {
        try {
            short bitCount = header.exponent;
            if (bitCount == 1 && header.flags == 0) {
                int[] reds = new int[palette.length];
                int[] greens = new int[palette.length];
                int[] blues = new int[palette.length];
                splitPaletteChannels(palette, reds, greens, blues);
                Bitmap bitmap = Bitmap.createBitmap(header.rawOffset, header.rawLength, Bitmap.Config.ARGB_8888);
                int width = header.rawOffset;
                // Rows are padded to a multiple of 32 bits. Width 33 needs 33 bits, which round up
                // to 64, so 8 bytes are read per row.
                int rowBytes = (width % 32 != 0 ? (width / 32 + 1) * 32 : width) / 8;
                int[] row = new int[rowBytes];
                for (int y = header.rawLength - 1; y >= 0; y--) {
                    for (int k = 0; k < rowBytes; k++) {
                        row[k] = in.readUnsignedByte();
                    }
                    for (int x = 0; x < header.rawOffset; x++) {
                        // The leftmost pixel is the highest bit: x = 0 reads bit 7 of byte 0, and
                        // x = 9 reads bit 6 of byte 1.
                        int index = row[x / 8] >> 7 - x % 8 & 1;
                        bitmap.setPixel(x, y, Color.rgb(reds[index], greens[index], blues[index]));
                    }
                }
                return bitmap;
            }
            if (bitCount == 4 && header.flags == 0) {
                int[] reds = new int[palette.length];
                int[] greens = new int[palette.length];
                int[] blues = new int[palette.length];
                splitPaletteChannels(palette, reds, greens, blues);
                Bitmap bitmap = Bitmap.createBitmap(header.rawOffset, header.rawLength, Bitmap.Config.ARGB_8888);
                int bits = header.rawOffset * 4;
                // Four bits per pixel, again padded to 32 bits. Width 5 gives 20 bits, which round
                // up to 32, so each row is 4 bytes.
                int rowBytes = (bits % 32 != 0 ? (bits / 32 + 1) * 32 : bits) / 8;
                int[] row = new int[rowBytes];
                for (int y = header.rawLength - 1; y >= 0; y--) {
                    for (int k = 0; k < rowBytes; k++) {
                        row[k] = in.readUnsignedByte();
                    }
                    for (int x = 0; x < header.rawOffset; x++) {
                        int byteIndex = x / 2;
                        int nibble = x % 2;
                        // Even x takes the high nibble and odd x the low one, so x = 3 reads the
                        // low four bits of byte 1.
                        int index = row[byteIndex] >> (1 - nibble) * 4 & 0xf;
                        bitmap.setPixel(x, y, Color.rgb(reds[index], greens[index], blues[index]));
                    }
                }
                return bitmap;
            }
            if (bitCount == 8 && header.flags == 0) {
                splitPaletteChannels(palette, new int[palette.length], new int[palette.length], new int[palette.length]);
                Bitmap bitmap = Bitmap.createBitmap(header.rawOffset, header.rawLength, Bitmap.Config.ARGB_8888);
                // The lookup table holds header.pageSize entries built from the palette, with
                // patch as red, minor as green and major as blue.
                int colorCount = header.pageSize;
                int[] colors = new int[colorCount];
                for (int k = 0; k < colorCount; k++) {
                    Version entry = palette[k];
                    int red = entry.patch;
                    int green = entry.minor;
                    colors[k] = entry.major | (red << 16 | green << 8);
                }
                int width = header.rawOffset;
                // One byte per pixel, with rows padded to 4 bytes. Width 5 rounds up to 8, so 3
                // padding bytes are skipped after each row.
                int padding = (width % 4 != 0 ? (width / 4 + 1) * 4 : width) - width;
                for (int y = header.rawLength - 1; y >= 0; y--) {
                    for (int x = 0; x < header.rawOffset; x++) {
                        int index = in.readUnsignedByte();
                        // Alpha is set to 255 whatever the table entry holds.
                        bitmap.setPixel(x, y, Color.argb(255, Color.red(colors[index]), Color.green(colors[index]),
                                Color.blue(colors[index])));
                    }
                    in.skip(padding);
                }
                return bitmap;
            }
            if (bitCount == 24 && header.flags == 0) {
                Bitmap bitmap = Bitmap.createBitmap(header.rawOffset, header.rawLength, Bitmap.Config.ARGB_8888);
                int rowBytes = header.rawOffset * 3;
                // Three bytes per pixel, padded to 4. Width 3 gives 9 bytes, which round up to 12,
                // so 3 bytes are skipped per row.
                int padding = (rowBytes % 4 != 0 ? (rowBytes / 4 + 1) * 4 : rowBytes) - rowBytes;
                for (int y = header.rawLength - 1; y >= 0; y--) {
                    for (int x = 0; x < header.rawOffset; x++) {
                        // Bytes arrive in blue, green, red order; red is read inside the call,
                        // after green.
                        int blue = in.readUnsignedByte();
                        int green = in.readUnsignedByte();
                        bitmap.setPixel(x, y, Color.rgb(in.readUnsignedByte(), green, blue));
                    }
                    in.skip(padding);
                }
                return bitmap;
            }
            if (bitCount != 32 || header.flags != 0) {
                throw new IOException("Unknown bitmap > bit count=" + (int) header.exponent + ", compression=" + header.flags);
            }
            // 32-bit rows need no padding because every pixel is already 4 bytes; the fourth byte
            // is used as alpha.
            Bitmap bitmap = Bitmap.createBitmap(header.rawOffset, header.rawLength, Bitmap.Config.ARGB_8888);
            for (int y = header.rawLength - 1; y >= 0; y--) {
                for (int x = 0; x < header.rawOffset; x++) {
                    int blue = in.readUnsignedByte();
                    int green = in.readUnsignedByte();
                    int red = in.readUnsignedByte();
                    bitmap.setPixel(x, y, Color.argb(in.readUnsignedByte(), red, green, blue));
                }
            }
            return bitmap;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * True when the low seven words are all zero; words beyond index 6 are never examined.
     */
    public static boolean isZero(int[] x) {
        for (int i = 0; i < 7; i++) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Schoolbook product of two 7-word unsigned values into the 14 words of zz. The first row
     * (x[0] times y) overwrites zz[0..7], so zz need not be cleared beforehand. Each later row
     * adds x[i]·y into zz[i..i+6] and writes its final carry to zz[i+7]. zz must be separate from
     * x, because zz[1..7] are written while x[1..6] are still needed.
     */
    public static void mul224(int[] x, int[] y, int[] zz) {
        long y0 = y[0] & 0xffffffffL;
        long y1 = y[1] & 0xffffffffL;
        long y2 = y[2] & 0xffffffffL;
        long y3 = y[3] & 0xffffffffL;
        long y4 = y[4] & 0xffffffffL;
        long y5 = y[5] & 0xffffffffL;
        long y6 = y[6] & 0xffffffffL;
        long x0 = x[0] & 0xffffffffL;
        // Each step fits in a long read as unsigned: a 32×32-bit product plus two 32-bit addends
        // is at most 2^64 − 1, so >>> rather than >> recovers the carry.
        long c = x0 * y0;
        zz[0] = (int) c;
        c = x0 * y1 + (c >>> 32);
        zz[1] = (int) c;
        c = x0 * y2 + (c >>> 32);
        zz[2] = (int) c;
        c = x0 * y3 + (c >>> 32);
        zz[3] = (int) c;
        c = x0 * y4 + (c >>> 32);
        zz[4] = (int) c;
        c = x0 * y5 + (c >>> 32);
        zz[5] = (int) c;
        c = x0 * y6 + (c >>> 32);
        zz[6] = (int) c;
        zz[7] = (int) (c >>> 32);
        for (int i = 1; i < 7; i++) {
            long xi = x[i] & 0xffffffffL;
            long t = xi * y0 + (zz[i] & 0xffffffffL);
            zz[i] = (int) t;
            t = xi * y1 + (zz[i + 1] & 0xffffffffL) + (t >>> 32);
            zz[i + 1] = (int) t;
            t = xi * y2 + (zz[i + 2] & 0xffffffffL) + (t >>> 32);
            zz[i + 2] = (int) t;
            t = xi * y3 + (zz[i + 3] & 0xffffffffL) + (t >>> 32);
            zz[i + 3] = (int) t;
            t = xi * y4 + (zz[i + 4] & 0xffffffffL) + (t >>> 32);
            zz[i + 4] = (int) t;
            t = xi * y5 + (zz[i + 5] & 0xffffffffL) + (t >>> 32);
            zz[i + 5] = (int) t;
            t = xi * y6 + (zz[i + 6] & 0xffffffffL) + (t >>> 32);
            zz[i + 6] = (int) t;
            zz[i + 7] = (int) (t >>> 32);
        }
    }

    /**
     * Subtracts two 4-word values. On a borrow it subtracts 1 from word 0 and 2 from word 3, with
     * the borrow passing through words 1 and 2; this undoes the adjustment incrementMod makes.
     */
    public static void subtractAndCorrect(int[] x, int[] y, int[] z) {
        if (BigIntegerUtils.subtract(x, y, z) != 0) {
            long c = (z[0] & 0xffffffffL) - 1L;
            z[0] = (int) c;
            c >>= 32;
            // Words 1 and 2 are touched only when word 0 borrowed.
            if (c != 0L) {
                c += z[1] & 0xffffffffL;
                z[1] = (int) c;
                c = (c >> 32) + (z[2] & 0xffffffffL);
                z[2] = (int) c;
                c >>= 32;
            }
            z[3] = (int) ((0xffffffffL & z[3]) - 2L + c);
        }
    }

    /**
     * Parses each line of a style map into one shared Styles accumulator, then builds a
     * ThemeConfig from the ten values it collected. A bad line stops parsing with a
     * MissingFieldException. Its message gives the 1-based line and character, repeats the line,
     * and places a caret under the failing column.
     */
    public static ThemeConfig parseStyleMap(List lines) {
        ThemeConfig defaults = ThemeConfig.DEFAULT;
        Styles styles = new Styles();
        int index = 0;
        while (index < lines.size()) {
            String line = (String) lines.get(index);
            try {
                parseStyleLine(styles, line);
                index++;
            } catch (CodedException e) {
                index++;
                String message = e.getMessage();
                StringBuilder builder = StringBuilders.builderOf("error reading style map at line ", index, ", character ");
                int position = e.code;
                // e.code is a 0-based column within the line: code 4 reports character 5, and the
                // caret follows four spaces.
                StringBuilder details = builder.append(position + 1).append(": ").append(message).append("\n\n")
                        .append(line).append("\n");
                StringBuilder padding = new StringBuilder();
                for (int k = 0; k < position; k++) {
                    padding.append(" ");
                }
                throw new MissingFieldException(details.append(padding.toString()).append("^").toString());
            }
        }
        return new ThemeConfig(styles.titleStyle, styles.linkStyle, styles.footerStyle, styles.headerStyle, styles.bodyStyle,
                styles.codeStyle, styles.pending, styles.ready, styles.active, styles.retired);
    }

    public static void dumpTo(ValueCodec codec, StringBuilder builder) {
        codec.write(new TextBuffer2(builder));
    }

    /**
     * True for exactly two fixed values; checkClusterNumber rejects both as cluster numbers.
     */
    public static boolean isSpecialValue(long value) {
        return value == 4294967295L || value == 4294967287L;
    }

    /**
     * Subtracts two 12-word values. On a borrow it applies −1 to word 0, +1 to word 1 and −1 to
     * words 3 and 4, and lets any remaining borrow run through words 5–11. These are the opposite
     * signs of the pattern decrementMod applies.
     */
    public static void p384Subtract(int[] x, int[] y, int[] z) {
        if (BinaryMath.subtractArrays(12, x, y, z) != 0) {
            long c = (z[0] & 0xffffffffL) - 1L;
            z[0] = (int) c;
            c = (z[1] & 0xffffffffL) + 1L + (c >> 32);
            z[1] = (int) c;
            c >>= 32;
            // Word 2 is visited only when the running carry out of word 1 is nonzero.
            if (c != 0L) {
                c += z[2] & 0xffffffffL;
                z[2] = (int) c;
                c >>= 32;
            }
            c = (z[3] & 0xffffffffL) - 1L + c;
            z[3] = (int) c;
            c = (0xffffffffL & z[4]) - 1L + (c >> 32);
            z[4] = (int) c;
            if (c >> 32 != 0L) {
                BinaryMath.decrementWithBorrow(12, 5, z);
            }
        }
    }

    /**
     * Squares a 7-word value into 14 words and computes each cross product only once. The loop
     * first stores each x[i]^2, for i = 6 down to 1, shifted right one bit into zz[2i..2i+1]; the
     * bit shifted out of each square goes into the top of the next lower word. The cross products
     * x[i]·x[j] are then added once into these halved words. Finally each output word is shifted
     * left one bit, which doubles the cross products and restores the squares.
     */
    public static void square224(int[] x, int[] zz) {
        long x0 = x[0] & 0xffffffffL;
        int j = 14;
        int carry = 0;
        for (int i = 6; i > 0; i--) {
            long xVal = x[i] & 0xffffffffL;
            long p = xVal * xVal;
            zz[--j] = carry << 31 | (int) (p >>> 33);
            zz[--j] = (int) (p >>> 1);
            carry = (int) p;
        }
        long p0 = x0 * x0;
        zz[0] = (int) p0;
        long x1 = x[1] & 0xffffffffL;
        long zz2 = zz[2] & 0xffffffffL;
        long sum1 = x1 * x0 + (p0 >>> 33 | carry << 31 & 0xffffffffL);
        int w1 = (int) sum1;
        zz[1] = (int) (p0 >>> 32) & 1 | w1 << 1;
        long x2 = x[2] & 0xffffffffL;
        long zz3 = zz[3] & 0xffffffffL;
        int zz4 = zz[4];
        long sum2 = x2 * x0 + (zz2 + (sum1 >>> 32));
        int w2 = (int) sum2;
        zz[2] = w2 << 1 | w1 >>> 31;
        long sum3 = x2 * x1 + (sum2 >>> 32) + zz3;
        long x3 = x[3] & 0xffffffffL;
        long zz5 = zz[5] & 0xffffffffL;
        long zz6 = zz[6] & 0xffffffffL;
        long sum4 = x3 * x0 + (sum3 & 0xffffffffL);
        int w3 = (int) sum4;
        zz[3] = w3 << 1 | w2 >>> 31;
        long sum5 = x3 * x1 + (sum4 >>> 32) + ((zz4 & 0xffffffffL) + (sum3 >>> 32));
        long sum6 = x3 * x2 + (sum5 >>> 32) + zz5;
        long x4 = x[4] & 0xffffffffL;
        long zz7 = zz[7] & 0xffffffffL;
        long zz8 = zz[8] & 0xffffffffL;
        long sum7 = x4 * x0 + (sum5 & 0xffffffffL);
        int w4 = (int) sum7;
        zz[4] = w3 >>> 31 | w4 << 1;
        long sum8 = x4 * x1 + (sum7 >>> 32) + (sum6 & 0xffffffffL);
        long sum9 = x4 * x2 + (sum8 >>> 32) + (zz6 + (sum6 >>> 32));
        long sum10 = x4 * x3 + (sum9 >>> 32) + zz7;
        long x5 = x[5] & 0xffffffffL;
        long zz9 = zz[9] & 0xffffffffL;
        long zz10 = zz[10] & 0xffffffffL;
        long sum11 = x5 * x0 + (sum8 & 0xffffffffL);
        int w5 = (int) sum11;
        zz[5] = w4 >>> 31 | w5 << 1;
        long sum12 = x5 * x1 + (sum11 >>> 32) + (sum9 & 0xffffffffL);
        long sum13 = x5 * x2 + (sum12 >>> 32) + (sum10 & 0xffffffffL);
        long sum14 = x5 * x3 + (sum13 >>> 32) + (zz8 + (sum10 >>> 32));
        long sum15 = x5 * x4 + (sum14 >>> 32) + zz9;
        long x6 = x[6] & 0xffffffffL;
        long zz11 = zz[11] & 0xffffffffL;
        long zz12 = 0xffffffffL & zz[12];
        long sum16 = x6 * x0 + (sum12 & 0xffffffffL);
        int w6 = (int) sum16;
        zz[6] = w5 >>> 31 | w6 << 1;
        long sum17 = x6 * x1 + (sum16 >>> 32) + (sum13 & 0xffffffffL);
        long sum18 = x6 * x2 + (sum17 >>> 32) + (sum14 & 0xffffffffL);
        long sum19 = x6 * x3 + (sum18 >>> 32) + (sum15 & 0xffffffffL);
        long sum20 = x6 * x4 + (sum19 >>> 32) + (zz10 + (sum15 >>> 32));
        long sum21 = x6 * x5 + (sum20 >>> 32) + zz11;
        long sum22 = zz12 + (sum21 >>> 32);
        int w7 = (int) sum17;
        zz[7] = w6 >>> 31 | w7 << 1;
        int w8 = (int) sum18;
        zz[8] = w7 >>> 31 | w8 << 1;
        int w9 = (int) sum19;
        zz[9] = w8 >>> 31 | w9 << 1;
        int w10 = (int) sum20;
        zz[10] = w9 >>> 31 | w10 << 1;
        int w11 = (int) sum21;
        zz[11] = w10 >>> 31 | w11 << 1;
        int w12 = (int) sum22;
        zz[12] = w11 >>> 31 | w12 << 1;
        // Word 13 takes bit 31 of word 12 together with its own halved value plus the remaining
        // carry, shifted left once; + binds before << and | last.
        zz[13] = w12 >>> 31 | zz[13] + (int) (sum22 >> 32) << 1;
    }

    /**
     * Subtracts 7-word y from x into z and returns the final borrow: 0 when x ≥ y as unsigned
     * values, otherwise -1 because the carry is shifted arithmetically. For x = 0 and y = 1, z
     * becomes all ones and the result is -1.
     */
    public static int sub224(int[] x, int[] y, int[] z) {
        long c = (x[0] & 0xffffffffL) - (y[0] & 0xffffffffL);
        z[0] = (int) c;
        c = (x[1] & 0xffffffffL) - (y[1] & 0xffffffffL) + (c >> 32);
        z[1] = (int) c;
        c = (x[2] & 0xffffffffL) - (y[2] & 0xffffffffL) + (c >> 32);
        z[2] = (int) c;
        c = (x[3] & 0xffffffffL) - (y[3] & 0xffffffffL) + (c >> 32);
        z[3] = (int) c;
        c = (x[4] & 0xffffffffL) - (y[4] & 0xffffffffL) + (c >> 32);
        z[4] = (int) c;
        c = (x[5] & 0xffffffffL) - (y[5] & 0xffffffffL) + (c >> 32);
        z[5] = (int) c;
        c = (x[6] & 0xffffffffL) - (y[6] & 0xffffffffL) + (c >> 32);
        z[6] = (int) c;
        return (int) (c >> 32);
    }

    /**
     * For a content-mix path, shows a global search dialog with a query field and a numeric field
     * labelled max, preset to 100000. For any other path, passes the query, type, date and size
     * limits to an ActionHandler dialog, whose results reach callback together with the search
     * path.
     */
    public static void showSearchDialog(BrowseActivity activity, BrowseGridView holder, String query, long type,
            long before, long after, long bigger, long smaller, TaskCallback callback) {
        String path = holder.getIAdapter().path;
        if (FileStateTracker.isContentMixUri(path)) {
            // The category is taken from the parsed path and passed to the search action.
            long category = FileStateTracker.categoryOfUri(IoUtils.parseUri(path, false));
            MessageDialog dialog = new MessageDialog(activity, LocaleHelper.getString(R.string.search), null, 0);
            dialog.addInput(R.string.global_search_hint, LocaleHelper.getString(R.string.global_search_hint), true, -1, query, null, null, -1, -1, true, -1, null, true, false);
            dialog.addLengthInput(R.string.max, "100000", true, 7, DisplayUtils.size10 * 10);
            dialog.okListener = new GlobalSearchAction(activity, category, dialog);
            dialog.cancelListener = new ItemRemoveClickListener((byte) 5);
            dialog.setOkTextRes(R.string.go);
            // Auto-dismiss is off, so closing the dialog after OK is left to the action, which
            // receives the dialog.
            dialog.autoDismiss = false;
            dialog.setWide(false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
        }
        // A path inside an archive is normalised before searching; any other path is used as
        // given.
        String searchPath = ItemUtils.indexOfArchive(path) >= 0 ? EncryptionChecker.normalizePath(path) : path;
        boolean inArchive = ItemUtils.isInArchive(path);
        AbstractFileSystem fileSystem = EncryptionChecker.get(path);
        // noIndex is true inside archives and on network file systems. Both flags passed below are
        // false in that case and true otherwise, because noIndex already covers inArchive.
        boolean noIndex = inArchive || fileSystem instanceof NetFileSystem;
        new ActionHandler(activity, query, before, after, bigger, smaller, type, !noIndex && !inArchive, !noIndex,
                new SearchListener(searchPath, callback)).show();
    }

    /**
     * Sends one wake-on-LAN packet as a single UDP datagram to host:port. The address must split
     * into six hex parts: a part that is not hex raises NumberFormatException, and fewer than six
     * parts raise an index error.
     */
    public static void sendWakeOnLan(String mac, int port, String host) throws IOException {
        String[] parts = AddressParser.splitMac(mac);
        byte[] macBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        // magic packet: six 0xFF bytes followed by sixteen copies of the address
        byte[] packetBytes = new byte[102];
        for (int i = 0; i < 6; i++) {
            packetBytes[i] = -1;
        }
        // Offset 96 is the last copy: 96 + 6 = 102 fills the packet exactly, and the loop stops
        // there.
        for (int offset = 6; offset < 102; offset += 6) {
            System.arraycopy(macBytes, 0, packetBytes, offset, 6);
        }
        InetAddress address = InetAddress.getByName(host);
        DatagramPacket packet = new DatagramPacket(packetBytes, 102, address, port);
        // A new socket on any free local port is used, and it is closed in finally even if send
        // fails.
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.send(packet);
        } finally {
            socket.close();
        }
        String part0 = parts[0];
        String part1 = parts[1];
        String part2 = parts[2];
        String part3 = parts[3];
        String part4 = parts[4];
        String part5 = parts[5];
    }

    /**
     * Adds the 14-word product x·y into zz and returns the carry out of zz[13], which is 0 or 1.
     * Unlike mul224, each row also adds the existing zz[i+7] and the carry zc saved from the
     * previous row, because zz already holds data at those positions.
     */
    public static int multiplyAddLimbs(int[] x, int[] y, int[] zz) {
        long y0 = y[0] & 0xffffffffL;
        long y1 = y[1] & 0xffffffffL;
        long y2 = y[2] & 0xffffffffL;
        long y3 = y[3] & 0xffffffffL;
        long y4 = y[4] & 0xffffffffL;
        long y5 = y[5] & 0xffffffffL;
        long y6 = y[6] & 0xffffffffL;
        long zc = 0L;
        for (int i = 0; i < 7; i++) {
            long xi = x[i] & 0xffffffffL;
            long c = (zz[i] & 0xffffffffL) + xi * y0;
            zz[i] = (int) c;
            c = xi * y1 + (zz[i + 1] & 0xffffffffL) + (c >>> 32);
            zz[i + 1] = (int) c;
            c = xi * y2 + (zz[i + 2] & 0xffffffffL) + (c >>> 32);
            zz[i + 2] = (int) c;
            c = xi * y3 + (zz[i + 3] & 0xffffffffL) + (c >>> 32);
            zz[i + 3] = (int) c;
            c = xi * y4 + (zz[i + 4] & 0xffffffffL) + (c >>> 32);
            zz[i + 4] = (int) c;
            c = xi * y5 + (zz[i + 5] & 0xffffffffL) + (c >>> 32);
            zz[i + 5] = (int) c;
            c = xi * y6 + (zz[i + 6] & 0xffffffffL) + (c >>> 32);
            zz[i + 6] = (int) c;
            // zc is the overflow of zz[i+7]. It is added into the next row's top word, and after
            // row 6 it becomes the return value.
            c = zc + (zz[i + 7] & 0xffffffffL) + (c >>> 32);
            zz[i + 7] = (int) c;
            zc = c >>> 32;
        }
        return (int) zc;
    }

    /**
     * Folds an 8-word product back into 4 words. The high words 4–7 are combined into t0, t1 and
     * t2 with repeated doubling and added into words 0–3; the overflow above word 3 then goes to
     * p128Reduce32. The result is not compared with P128 here.
     */
    public static void p128Reduce(int[] xx, int[] z) {
        long x0 = xx[0] & 0xffffffffL;
        long x1 = xx[1] & 0xffffffffL;
        long x2 = xx[2] & 0xffffffffL;
        long x3 = xx[3] & 0xffffffffL;
        int x4 = xx[4];
        long x5 = xx[5] & 0xffffffffL;
        int x6 = xx[6];
        long x7 = xx[7] & 0xffffffffL;
        // Each t doubles the previous one before adding the next word down, so t2 = x4 + 2·x5 +
        // 4·x6 + 8·x7.
        long t0 = (x6 & 0xffffffffL) + (x7 << 1);
        long t1 = x5 + (t0 << 1);
        long t2 = (x4 & 0xffffffffL) + (t1 << 1);
        long c = x0 + t2;
        z[0] = (int) c;
        c = x1 + t1 + (c >>> 32);
        z[1] = (int) c;
        c = x2 + t0 + (c >>> 32);
        z[2] = (int) c;
        c = x3 + x7 + (t2 << 1) + (c >>> 32);
        z[3] = (int) c;
        // The carry out of word 3 is folded back in by p128Reduce32.
        p128Reduce32((int) (c >>> 32), z);
    }

    /**
     * True only for the value 1: word 0 equals 1 and words 1–6 are zero.
     */
    public static boolean isOne(int[] x) {
        if (x[0] == 1) {
            for (int i = 1; i < 7; i++) {
                if (x[i] != 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * One squaring of a 4-word value, reduced through an 8-word scratch array.
     */
    public static void p128Square(int[] x, int[] z) {
        int[] tt = new int[8];
        BigIntegerUtils.square(x, tt);
        p128Reduce(tt, z);
    }

    /**
     * Folds a 24-word product into the 12 words of z. The high words 12–23 are added to and
     * subtracted from the low half in a fixed pattern, using the shared sums t0–t6, and signed
     * carries move up through arithmetic shifts. The carry left above word 11 goes to
     * addAndReduce, which folds it in and makes the final comparison with P384.
     */
    public static void p384Reduce(int[] xx, int[] z) {
        long xx16 = xx[16] & 0xffffffffL;
        long xx17 = xx[17] & 0xffffffffL;
        long xx18 = xx[18] & 0xffffffffL;
        long xx19 = xx[19] & 0xffffffffL;
        long xx20 = xx[20] & 0xffffffffL;
        long xx21 = xx[21] & 0xffffffffL;
        long xx22 = xx[22] & 0xffffffffL;
        long xx23 = xx[23] & 0xffffffffL;
        // t0 carries a −1 that reaches words 0, 1, 3 and 4 with the same signs addAndReduce gives
        // its argument (+, −, +, +). Passing the final carry plus one puts that 1 back, so the net
        // value is unchanged.
        long t0 = (xx[12] & 0xffffffffL) + xx20 - 1L;
        long t1 = (xx[13] & 0xffffffffL) + xx22;
        long t2 = (xx[14] & 0xffffffffL) + xx22 + xx23;
        long t3 = xx17 + xx21;
        long t4 = xx21 - xx23;
        long t5 = xx22 - xx23;
        long t6 = (xx[15] & 0xffffffffL) + xx23;
        long c = (xx[0] & 0xffffffffL) + t0 + t4;
        z[0] = (int) c;
        c = (xx[1] & 0xffffffffL) + xx23 - t0 + t1 + (c >> 32);
        z[1] = (int) c;
        c = (xx[2] & 0xffffffffL) - xx21 - t1 + t2 + (c >> 32);
        z[2] = (int) c;
        c = (xx[3] & 0xffffffffL) + t0 - t2 + t6 + t4 + (c >> 32);
        z[3] = (int) c;
        c = (xx[4] & 0xffffffffL) + xx16 + xx21 + t0 + t1 - t6 + t4 + (c >> 32);
        z[4] = (int) c;
        c = (xx[5] & 0xffffffffL) - xx16 + t1 + t2 + t3 + (c >> 32);
        z[5] = (int) c;
        c = (xx[6] & 0xffffffffL) + xx18 - xx17 + t2 + t6 + (c >> 32);
        z[6] = (int) c;
        c = (xx[7] & 0xffffffffL) + xx16 + xx19 - xx18 + t6 + (c >> 32);
        z[7] = (int) c;
        c = (xx[8] & 0xffffffffL) + xx16 + xx17 + xx20 - xx19 + (c >> 32);
        z[8] = (int) c;
        c = (xx[9] & 0xffffffffL) + xx18 - xx20 + t3 + (c >> 32);
        z[9] = (int) c;
        c = (xx[10] & 0xffffffffL) + xx18 + xx19 - t4 + t5 + (c >> 32);
        z[10] = (int) c;
        c = (xx[11] & 0xffffffffL) + xx19 + xx20 - t5 + (c >> 32);
        z[11] = (int) c;
        addAndReduce((int) ((c >> 32) + 1L), z);
    }

    /**
     * A 4-word product formed in an 8-word scratch array, then reduced into z.
     */
    public static void p128Multiply(int[] x, int[] y, int[] z) {
        int[] tt = new int[8];
        BigIntegerUtils.multiply(x, y, tt);
        p128Reduce(tt, z);
    }

    /**
     * One squaring of a 12-word value, reduced through a 24-word scratch array.
     */
    public static void p384Square(int[] x, int[] z) {
        int[] tt = new int[24];
        FieldElement.squareWide(x, tt);
        p384Reduce(tt, z);
    }

    /**
     * Adds x to word 0 and 2·x to word 3 of z, repeating with any carry out of word 3 until none
     * remains; x = 0 leaves z unchanged. With x = 1 this is the same adjustment incrementMod
     * makes.
     */
    public static void p128Reduce32(int x, int[] z) {
        long c;
        for (; x != 0; x = (int) (c >> 32)) {
            long xx = x & 0xffffffffL;
            long carry = (z[0] & 0xffffffffL) + xx;
            z[0] = (int) carry;
            carry >>= 32;
            // Words 1 and 2 are visited only when word 0 overflowed.
            if (carry != 0L) {
                carry += z[1] & 0xffffffffL;
                z[1] = (int) carry;
                carry = (carry >> 32) + (z[2] & 0xffffffffL);
                z[2] = (int) carry;
                carry >>= 32;
            }
            c = (0xffffffffL & z[3]) + (xx << 1) + carry;
            z[3] = (int) c;
        }
    }

    /**
     * Appends a text tree of an ASN.1 value to buf, with children indented four spaces deeper than
     * their parent. Sequences, sets, tagged objects and External values recurse. Strings, times,
     * integers and booleans print their value in parentheses. Octet and bit strings print only
     * their sizes. Application-tagged objects go through dumpApplicationSpecific. Anything else
     * prints its toString.
     */
    public static void dumpAsn1(String indent, Theme obj, StringBuffer buf) {
        String nl = LineSeparators.NEW_LINE;
        if (obj instanceof Param) {
            Enumeration objects = ((Param) obj).getObjects();
            String tab = indent.concat("    ");
            buf.append(indent);
            // Sequence subclasses are told apart by type so the line reads BER, DER or plain.
            if (obj instanceof SequenceParam) {
                buf.append("BER Sequence");
            } else if (obj instanceof GroupNode) {
                buf.append("DER Sequence");
            } else {
                buf.append("Sequence");
            }
            buf.append(nl);
            while (objects.hasMoreElements()) {
                Object element = objects.nextElement();
                // A missing element or the shared empty marker prints as NULL. An element that is
                // not already a Theme is converted with toPrimitive before recursing.
                if (element != null && !element.equals(EmptyTheme.INSTANCE)) {
                    if (element instanceof Theme) {
                        dumpAsn1(tab, (Theme) element, buf);
                    } else {
                        dumpAsn1(tab, ((Asn1Encodable) element).toPrimitive(), buf);
                    }
                } else {
                    buf.append(tab);
                    buf.append("NULL");
                    buf.append(nl);
                }
            }
        } else if (obj instanceof Height) {
            String tab = indent.concat("    ");
            buf.append(indent);
            if (obj instanceof TreeNodeEncoder) {
                buf.append("BER Tagged [");
            } else {
                buf.append("Tagged [");
            }
            Height tagged = (Height) obj;
            buf.append(Integer.toString(tagged.tagNo));
            buf.append(']');
            // IMPLICIT appears only for implicitly tagged objects; explicit ones show just the tag
            // number.
            if (!tagged.explicit) {
                buf.append(" IMPLICIT ");
            }
            buf.append(nl);
            dumpAsn1(tab, tagged.getObject(), buf);
        } else if (obj instanceof SetElement) {
            // Set items are read straight from the items collection and handled like sequence
            // elements, except that only a null item prints as NULL.
            Enumeration values = java.util.Collections.enumeration(((SetElement) obj).items);
            String tab = indent.concat("    ");
            buf.append(indent);
            if (obj instanceof ChildListNode) {
                buf.append("BER Set");
            } else {
                buf.append("DER Set");
            }
            buf.append(nl);
            while (values.hasMoreElements()) {
                Object element = values.nextElement();
                if (element == null) {
                    buf.append(tab);
                    buf.append("NULL");
                    buf.append(nl);
                } else if (element instanceof Theme) {
                    dumpAsn1(tab, (Theme) element, buf);
                } else {
                    dumpAsn1(tab, ((Asn1Encodable) element).toPrimitive(), buf);
                }
            }
        } else if (obj instanceof OctetString) {
            OctetString octets = (OctetString) obj;
            if (obj instanceof ChunkedOctetString) {
                // Only the byte count is printed, e.g. "DER Octet String[16] ".
                buf.append(BuilderUtils.builderWith(indent, "BER Constructed Octet String[").append(octets.getOctets().length)
                        .append("] ").toString());
            } else {
                buf.append(BuilderUtils.builderWith(indent, "DER Octet String[").append(octets.getOctets().length).append("] ")
                        .toString());
            }
            buf.append(nl);
        } else if (obj instanceof Asn1ObjectIdentifier) {
            buf.append(BuilderUtils.builderWith(indent, "ObjectIdentifier(").append(((Asn1ObjectIdentifier) obj).id).append(")")
                    .append(nl).toString());
        } else if (obj instanceof BooleanValue) {
            buf.append(BuilderUtils.builderWith(indent, "Boolean(").append(((BooleanValue) obj).isTrue()).append(")").append(nl)
                    .toString());
        } else if (obj instanceof Asn1Integer) {
            buf.append(BuilderUtils.builderWith(indent, "Integer(").append(((Asn1Integer) obj).getValue()).append(")").append(nl)
                    .toString());
        } else if (obj instanceof Validity) {
            Validity bits = (Validity) obj;
            // Bit strings show their byte length and pad-bit count, e.g. "DER Bit String[5, 3] ".
            buf.append(BuilderUtils.builderWith(indent, "DER Bit String[").append(bits.getBytes().length).append(", ")
                    .append(bits.padBits).append("] ").toString());
            buf.append(nl);
        } else if (obj instanceof IA5String) {
            buf.append(BuilderUtils.builderWith(indent, "IA5String(").append(LineSeparators.fromBytes(((IA5String) obj).bytes))
                    .append(") ").append(nl).toString());
        } else if (obj instanceof Utf8Bytes) {
            buf.append(BuilderUtils.builderWith(indent, "UTF8String(").append(((Utf8Bytes) obj).getName2()).append(") ").append(nl)
                    .toString());
        } else if (obj instanceof OctetStringValue) {
            buf.append(BuilderUtils.builderWith(indent, "PrintableString(")
                    .append(LineSeparators.fromBytes(((OctetStringValue) obj).bytes)).append(") ").append(nl).toString());
        } else if (obj instanceof VisibleStringValue) {
            buf.append(BuilderUtils.builderWith(indent, "VisibleString(")
                    .append(LineSeparators.fromBytes(((VisibleStringValue) obj).value)).append(") ").append(nl).toString());
        } else if (obj instanceof BmpStringValue) {
            buf.append(BuilderUtils.builderWith(indent, "BMPString(").append(((BmpStringValue) obj).getText()).append(") ")
                    .append(nl).toString());
        } else if (obj instanceof ByteArrayTheme) {
            buf.append(BuilderUtils.builderWith(indent, "T61String(").append(LineSeparators.fromBytes(((ByteArrayTheme) obj).data))
                    .append(") ").append(nl).toString());
        } else if (obj instanceof GraphicStringValue) {
            buf.append(BuilderUtils.builderWith(indent, "GraphicString(")
                    .append(LineSeparators.fromBytes(((GraphicStringValue) obj).value)).append(") ").append(nl).toString());
        } else if (obj instanceof ByteArrayValue2) {
            buf.append(BuilderUtils.builderWith(indent, "VideotexString(")
                    .append(LineSeparators.fromBytes(((ByteArrayValue2) obj).payload)).append(") ").append(nl).toString());
        } else if (obj instanceof UtcTimeValue) {
            buf.append(BuilderUtils.builderWith(indent, "UTCTime(").append(((UtcTimeValue) obj).getTime()).append(") ").append(nl)
                    .toString());
        } else if (obj instanceof FileTag) {
            buf.append(BuilderUtils.builderWith(indent, "GeneralizedTime(").append(((FileTag) obj).getTime())
                    .append(") ").append(nl).toString());
        } else if (obj instanceof BerApplicationSpecific) {
            buf.append(dumpApplicationSpecific("BER", indent, (TaggedObject) obj, nl));
        } else if (obj instanceof PayloadWriter) {
            buf.append(dumpApplicationSpecific("DER", indent, (TaggedObject) obj, nl));
        } else if (obj instanceof Asn1Enumerated) {
            Asn1Enumerated enumerated = (Asn1Enumerated) obj;
            // The enumerated value is printed by reading its encoded bytes as a signed
            // two's-complement BigInteger.
            buf.append(BuilderUtils.builderWith(indent, "DER Enumerated(").append(new BigInteger(enumerated.encoded)).append(")")
                    .append(nl).toString());
        } else if (obj instanceof ExternalValue) {
            ExternalValue external = (ExternalValue) obj;
            Asn1Integer indirect = external.indirectReference;
            Asn1ObjectIdentifier direct = external.directReference;
            // External values list whichever references are present, then the optional descriptor,
            // the encoding and the content, all one level deeper.
            buf.append(new StringBuilder(indent).append("External ").append(nl).toString());
            String tab = indent.concat("    ");
            if (direct != null) {
                buf.append(BuilderUtils.builderWith(tab, "Direct Reference: ").append(direct.id).append(nl).toString());
            }
            if (indirect != null) {
                buf.append(BuilderUtils.builderWith(tab, "Indirect Reference: ").append(indirect.toString()).append(nl).toString());
            }
            Theme descriptor = external.dataValueDescriptor;
            if (descriptor != null) {
                dumpAsn1(tab, descriptor, buf);
            }
            buf.append(BuilderUtils.builderWith(tab, "Encoding: ").append(external.encoding).append(nl).toString());
            Theme content = external.externalContent;
            dumpAsn1(tab, content, buf);
        } else {
            buf.append(new StringBuilder(indent).append(obj.toString()).append(nl).toString());
        }
    }

    /**
     * Adds two 7-word values into z and returns the carry out of word 6, which is 0 or 1. z may be
     * the same array as x or y, because each word is read before it is written.
     */
    public static int addWide(int[] x, int[] y, int[] z) {
        long c = (x[0] & 0xffffffffL) + (y[0] & 0xffffffffL);
        z[0] = (int) c;
        c = (x[1] & 0xffffffffL) + (y[1] & 0xffffffffL) + (c >>> 32);
        z[1] = (int) c;
        c = (x[2] & 0xffffffffL) + (y[2] & 0xffffffffL) + (c >>> 32);
        z[2] = (int) c;
        c = (x[3] & 0xffffffffL) + (y[3] & 0xffffffffL) + (c >>> 32);
        z[3] = (int) c;
        c = (x[4] & 0xffffffffL) + (y[4] & 0xffffffffL) + (c >>> 32);
        z[4] = (int) c;
        c = (x[5] & 0xffffffffL) + (y[5] & 0xffffffffL) + (c >>> 32);
        z[5] = (int) c;
        c = (x[6] & 0xffffffffL) + (y[6] & 0xffffffffL) + (c >>> 32);
        z[6] = (int) c;
        return (int) (c >>> 32);
    }

    /**
     * Adds two 4-word values and brings the sum back down through incrementMod when the addition
     * carries out of word 3 or the sum is at or above P128.
     */
    public static void addReduce(int[] x, int[] y, int[] z) {
        long c = (x[0] & 0xffffffffL) + (y[0] & 0xffffffffL);
        z[0] = (int) c;
        c = (x[1] & 0xffffffffL) + (y[1] & 0xffffffffL) + (c >>> 32);
        z[1] = (int) c;
        c = (x[2] & 0xffffffffL) + (y[2] & 0xffffffffL) + (c >>> 32);
        z[2] = (int) c;
        c = (x[3] & 0xffffffffL) + (y[3] & 0xffffffffL) + (c >>> 32);
        int top = z[3] = (int) c;
        // The quick test on the top word skips the full comparison. If z[3] >>> 1 is below
        // 0x7FFFFFFE, the top word is at most 0xFFFFFFFB, which is smaller than P128's top word
        // (-3, i.e. 0xFFFFFFFD), so the sum is already below P128.
        if ((int) (c >>> 32) == 0 && ((top >>> 1) < 0x7FFFFFFE || !BigIntegerUtils.greaterOrEqual(z, P128))) {
            return;
        }
        incrementMod(z);
    }

    /**
     * Adds x, y and z into z and returns the carry out of word 6, which can be 0, 1 or 2, since
     * three values each below 2^224 sum to less than 3·2^224.
     */
    public static int addThree(int[] x, int[] y, int[] z) {
        long c = (x[0] & 0xffffffffL) + (y[0] & 0xffffffffL) + (z[0] & 0xffffffffL);
        z[0] = (int) c;
        c = (x[1] & 0xffffffffL) + (y[1] & 0xffffffffL) + (z[1] & 0xffffffffL) + (c >>> 32);
        z[1] = (int) c;
        c = (x[2] & 0xffffffffL) + (y[2] & 0xffffffffL) + (z[2] & 0xffffffffL) + (c >>> 32);
        z[2] = (int) c;
        c = (x[3] & 0xffffffffL) + (y[3] & 0xffffffffL) + (z[3] & 0xffffffffL) + (c >>> 32);
        z[3] = (int) c;
        c = (x[4] & 0xffffffffL) + (y[4] & 0xffffffffL) + (z[4] & 0xffffffffL) + (c >>> 32);
        z[4] = (int) c;
        c = (x[5] & 0xffffffffL) + (y[5] & 0xffffffffL) + (z[5] & 0xffffffffL) + (c >>> 32);
        z[5] = (int) c;
        c = (x[6] & 0xffffffffL) + (y[6] & 0xffffffffL) + (z[6] & 0xffffffffL) + (c >>> 32);
        z[6] = (int) c;
        return (int) (c >>> 32);
    }

    /**
     * Adds 1 to word 0 and 2 to word 3, carrying through words 1 and 2 only when word 0 wraps; any
     * carry out of word 3 is dropped. Example: {0xFFFFFFFF, 0, 0, 5} becomes {0, 1, 0, 7}.
     */
    public static void incrementMod(int[] z) {
        long c = (z[0] & 0xffffffffL) + 1L;
        z[0] = (int) c;
        c >>= 32;
        if (c != 0L) {
            c += z[1] & 0xffffffffL;
            z[1] = (int) c;
            c = (c >> 32) + (z[2] & 0xffffffffL);
            z[2] = (int) c;
            c >>= 32;
        }
        z[3] = (int) ((0xffffffffL & z[3]) + 2L + c);
    }

    /**
     * Applies +1 to word 0, −1 to word 1 and +1 to words 3 and 4 of a 12-word value, moving signed
     * carries upward. Word 2 is visited only when needed, and a carry out of word 4 is rippled
     * through words 5–11 by BinaryMath.incrementRange. addAndReduce calls this for its final
     * correction.
     */
    public static void decrementMod(int[] z) {
        long c = (z[0] & 0xffffffffL) + 1L;
        z[0] = (int) c;
        c = (z[1] & 0xffffffffL) - 1L + (c >> 32);
        z[1] = (int) c;
        c >>= 32;
        if (c != 0L) {
            c += z[2] & 0xffffffffL;
            z[2] = (int) c;
            c >>= 32;
        }
        c = (z[3] & 0xffffffffL) + 1L + c;
        z[3] = (int) c;
        c = (0xffffffffL & z[4]) + 1L + (c >> 32);
        z[4] = (int) c;
        if (c >> 32 != 0L) {
            BinaryMath.incrementRange(12, 5, z);
        }
    }

    /**
     * Registers file as an audio media entry and returns its content URI, or null. An existing row
     * with the same data path is updated, and its URI is rebuilt from the queried _id; otherwise a
     * new row is inserted. type 4, 5 and 6 mark the entry as ringtone, notification or alarm, and
     * any other type leaves those flags unset. Every exception is swallowed and gives null.
     */
    public static Uri insertIntoMediaStore(BrowseActivity activity, File file, int type) {
        try {
            // The audio content URI is chosen from the file's path; when the result is null,
            // nothing is written.
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            if (contentUri != null) {
                ContentValues values = new ContentValues();
                values.put("_data", file.getAbsolutePath());
                values.put("title", StringUtils2.stripExtension(file.getName()).replace('_', ' '));
                values.put("mime_type", MimeTypes.getMimeType(StringUtils2.getExtension(file.getName())));
                values.put("_size", Long.valueOf(file.length()));
                values.put("is_music", Boolean.FALSE);
                if (type == 4) {
                    values.put("is_ringtone", Boolean.TRUE);
                } else if (type == 5) {
                    values.put("is_notification", Boolean.TRUE);
                } else if (type == 6) {
                    values.put("is_alarm", Boolean.TRUE);
                }
                String[] selectionArgs = {file.getAbsolutePath()};
                // update returns the number of rows changed. Only when a row changed is the
                // existing id looked up, so a file already in the table is not inserted a second
                // time.
                if (activity.getContentResolver().update(contentUri, values, "_data=?", selectionArgs) > 0) {
                    Cursor cursor = null;
                    long id;
                    try {
                        cursor = activity.getContentResolver()
                                .query(contentUri, new String[]{"_id"}, "_data=?", selectionArgs, null);
                        // No matching row gives 0 and a missing _id column gives -1; in both cases
                        // the method returns null instead of inserting.
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex("_id");
                            if (columnIndex >= 0) {
                                id = cursor.getLong(columnIndex);
                            } else {
                                id = -1L;
                            }
                        } else {
                            id = 0L;
                        }
                    } finally {
                        IoUtils.closeQuietly(cursor);
                    }
                    if (id > 0L) {
                        return ContentUris.withAppendedId(contentUri, id);
                    }
                    return null;
                }
                return activity.getContentResolver().insert(contentUri, values);
            }
        } catch (Throwable e) {
            // any failure means no uri
        }
        return null;
    }

    /**
     * Accepts only little-endian buffers; any other order goes to Errors.invalidArgument.
     */
    public static void requireLittleEndian(ByteBuffer buffer) {
        if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
            return;
        }
        Errors.invalidArgument("ByteBuffer byte order must be little endian");
    }

    /**
     * Makes the audio file at path the default ringtone (type 4), notification sound (type 5) or
     * alarm (any other type). Files above 20971520 bytes (20 MiB) are refused. If the file cannot
     * be registered where it is, a copy is placed in a per-type folder and the copy is registered
     * instead. The system default and the matching settings key are then set. Returns the URI
     * used, or null on any failure.
     */
    public static Uri setAsRingtone(BrowseActivity activity, String path, int type) {
        File file = new File(path);
        if (file.length() > 20971520L) {
            AppLogger.error("SetAs", "Large file: " + file.length());
            return null;
        }
        Uri uri = insertIntoMediaStore(activity, file, type);
        if (uri == null) {
            // copy the file to a media folder and register the copy instead
            File target = null;
            File dir = null;
            // Restricted paths are copied into the system media folder for the type. Other paths
            // are copied into a Ringtones, Notifications or Alarms folder at the root of the
            // file's volume, created if missing. When no volume is found, dir stays null and the
            // method returns null.
            if (AppImpl.volumeRegistry.isRestrictedPath(file.getAbsolutePath(), false)) {
                dir = new File("/system/media/audio/".concat(type == 4 ? "ringtones" : type == 5 ? "notifications" : "alarms"));
            } else {
                CallerInfo storage = AppImpl.volumeRegistry.getVolume(file.getPath());
                if (storage == null) {
                    AppLogger.error("LOG", "StorageInfo null");
                } else {
                    dir = new File(new StringBuilder().append(storage.path).append("/")
                            .append(type == 4 ? "Ringtones" : type == 5 ? "Notifications" : "Alarms").toString());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }
            }
            if (dir != null) {
                target = new File(dir, file.getName());
                try {
                    // An existing file of the same name at the target is reused without copying.
                    // Otherwise the file is written through the target's file system and passed to
                    // FileStateTracker.addMedia. A null result or any exception clears target, so
                    // the method gives up.
                    if (PathUtils.findEntryOrNull(target.getPath()) == null) {
                        FileEntry7 source = SdFileSystem.fromFile(file);
                        SourceStreamOpener provider = new SourceStreamOpener(source, (byte) 4);
                        ContentSource input = new ContentSource(provider);
                        String targetPath = target.getPath();
                        FileEntry7 copied = EncryptionChecker.get(targetPath).writeFile(input, 0L, targetPath, null, null, false);
                        if (copied != null) {
                            FileStateTracker.addMedia(copied, true);
                        } else {
                            target = null;
                        }
                    }
                } catch (Throwable e) {
                    AppLogger.error(e);
                    target = null;
                }
            }
            if (target == null) {
                return null;
            }
            uri = insertIntoMediaStore(activity, target, type);
        }
        if (uri != null) {
            // Type 4 maps to 1, type 5 to 2 and any other type to 4; these are RingtoneManager's
            // ringtone, notification and alarm type constants.
            int ringtoneType = type == 4 ? 1 : type == 5 ? 2 : 4;
            try {
                RingtoneManager.setActualDefaultRingtoneUri(activity, ringtoneType, uri);
                // A failure to write the settings key is only logged; the URI is still returned,
                // because the default has already been set.
                try {
                    Settings.System.putString(activity.getContentResolver(),
                            type == 4 ? "ringtone" : type == 5 ? "notification_sound" : "alarm_alert", uri.toString());
                } catch (Throwable e) {
                    AppLogger.warn("SetAs", "WRITE_SETTINGS", StringUtils.stackTraceOf(e));
                }
                return uri;
            } catch (Throwable e) {
                AppLogger.warn("SetAs", "RINGTONE_URI", StringUtils.stackTraceOf(e));
                activity.requestWriteSettings();
                return null;
            }
        }
        return null;
    }

    /**
     * Accepts cluster numbers from 2 upward, except the two values matched by isSpecialValue. 0,
     * 1, negative numbers and those two values go to Errors.invalidValue, with the number in the
     * message.
     */
    public static void checkClusterNumber(long cluster) {
        if (cluster >= 2L && !isSpecialValue(cluster)) {
            return;
        }
        Errors.invalidValue(StringBuilders.prefixed(cluster, "bad cluster number "));
    }

    /**
     * Also rejects any cluster above clusterCount + 1. With clusterCount 100, the valid numbers
     * are 2 to 101, because numbering starts at 2. A number that is too large raises an
     * IOException, which is rethrown unwrapped.
     */
    public static void checkClusterInRange(long cluster, BlockLayout fat) {
        try {
            checkClusterNumber(cluster);
            long max = fat.clusterCount + 1L;
            if (cluster > max) {
                StringBuilder builder = BuilderUtils.builderAround(cluster, "cluster ", " exceeds maximum of ").append(max);
                throw new IOException(builder.toString());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Converts a parsed ASN.1 element into a Java value of targetType. ByteBuffer, byte[] and
     * OpaqueAsn1Value targets are served from the element's raw buffers, whatever its ASN.1 type.
     * For other targets, the type's ordinal picks a decoder. Any pairing not handled ends in an
     * Asn1ParseException naming both types.
     */
    public static Object convertAsn1Value(Asn1Kind type, Asn1Element element, Class targetType) {
        try {
            if (ByteBuffer.class.equals(targetType)) {
                // slice gives its own position and limit over the same bytes, so reading the
                // result leaves the element's buffer where it was.
                return ((ByteBuffer) element.contents).slice();
            }
            if (byte[].class.equals(targetType)) {
                ByteBuffer contents = ((ByteBuffer) element.contents).slice();
                if (!contents.hasRemaining()) {
                    return EMPTY_BYTES;
                }
                byte[] bytes = new byte[contents.remaining()];
                contents.get(bytes);
                return bytes;
            }
            if (OpaqueAsn1Value.class.equals(targetType)) {
                // Opaque values are built from the element's encoded buffer, not from its
                // contents.
                ByteBuffer encoded = ((ByteBuffer) element.encoded).slice();
                return new OpaqueAsn1Value(encoded);
            }
            ByteBuffer contents = ((ByteBuffer) element.contents).slice();
            int ordinal = type.ordinal();
            switch (ordinal) {
                // Ordinal 1 converts only into classes annotated as CHOICE, and ordinal 5 only
                // into classes annotated as SEQUENCE; any other class falls through to the error.
                case 1: {
                    Asn1Class info = (Asn1Class) targetType.getAnnotation(Asn1Class.class);
                    if (info != null && info.type() == Asn1Type.CHOICE) {
                        return Asn1Decoder.parseChoice(element, targetType);
                    }
                    break;
                }
                case 2:
                    // The value is range-checked before narrowing, so 2147483648 is rejected for
                    // an int target but accepted for a long target.
                    if (int.class.equals(targetType) || Integer.class.equals(targetType)) {
                        BigInteger value = Asn1Decoder.readInteger(contents);
                        if (value.compareTo(BigInteger.valueOf(-2147483648L)) < 0
                                || value.compareTo(BigInteger.valueOf(2147483647L)) > 0) {
                            String message = String.format("INTEGER cannot be represented as int: %1$d (0x%1$x)", value);
                            throw new Asn1ParseException(message);
                        }
                        return value.intValue();
                    }
                    if (long.class.equals(targetType) || Long.class.equals(targetType)) {
                        BigInteger value = Asn1Decoder.readInteger(contents);
                        if (value.compareTo(BigInteger.valueOf(Long.MIN_VALUE)) < 0
                                || value.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {
                            String message = String.format("INTEGER cannot be represented as long: %1$d (0x%1$x)", value);
                            throw new Asn1ParseException(message);
                        }
                        return value.longValue();
                    }
                    if (BigInteger.class.equals(targetType)) {
                        return Asn1Decoder.readInteger(contents);
                    }
                    break;
                case 3:
                    if (String.class.equals(targetType)) {
                        // An empty identifier is rejected before any component is read.
                        if (!contents.hasRemaining()) {
                            throw new Asn1ParseException("Empty OBJECT IDENTIFIER");
                        }
                        // The first component packs two arcs: the top arc is first / 40 capped at
                        // 2, and the second arc is the remainder. 42 gives "1.2" and 85 gives
                        // "2.5"; 120 gives "2.40", because the cap leaves the surplus in the
                        // second arc.
                        long first = Asn1Decoder.readBase128(contents);
                        int arc = (int) Math.min(first / 40L, 2L);
                        StringBuilder builder = new StringBuilder();
                        builder.append(Long.toString(arc));
                        builder.append('.');
                        builder.append(Long.toString(first - arc * 40));
                        while (contents.hasRemaining()) {
                            long component = Asn1Decoder.readBase128(contents);
                            builder.append('.');
                            builder.append(Long.toString(component));
                        }
                        return builder.toString();
                    }
                    break;
                case 5: {
                    Asn1Class info = (Asn1Class) targetType.getAnnotation(Asn1Class.class);
                    if (info != null && info.type() == Asn1Type.SEQUENCE) {
                        return Asn1Decoder.parseSequence(element, targetType, false);
                    }
                    break;
                }
                case 9:
                case 10:
                    if (String.class.equals(targetType)) {
                        byte[] bytes = new byte[contents.remaining()];
                        contents.get(bytes);
                        // Ordinals 9 and 10 decode the bytes with the platform default charset.
                        return new String(bytes);
                    }
                    break;
                case 11:
                    if (boolean.class.equals(targetType)) {
                        // A boolean must be exactly one byte, and any nonzero byte means true.
                        if (contents.remaining() != 1) {
                            String message = "Incorrect encoded size of boolean value: " + contents.remaining();
                            throw new Asn1ParseException(message);
                        }
                        return contents.get() != 0;
                    }
                    break;
                default:
                    break;
            }
            String message = "Unsupported conversion: ASN.1 " + type + " to " + targetType.getName();
            throw new Asn1ParseException(message);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Copies words 0–6 only; any further words of z are left as they were.
     */
    public static void copy224(int[] x, int[] z) {
        z[0] = x[0];
        z[1] = x[1];
        z[2] = x[2];
        z[3] = x[3];
        z[4] = x[4];
        z[5] = x[5];
        z[6] = x[6];
    }

    public static void addSccStyles(SubtitleDocument doc) {
        Style white = new Style("white");
        Style whiteU = StyleTables.putAndCopy((Hashtable) doc.styles, "white", white, "whiteU", white);
        whiteU.underline = true;
        Style whiteUI = StyleTables.putAndCopy((Hashtable) doc.styles, "whiteU", whiteU, "whiteUI", whiteU);
        whiteUI.italic = true;
        Style whiteI = StyleTables.putAndCopy((Hashtable) doc.styles, "whiteUI", whiteUI, "whiteI", whiteUI);
        whiteI.underline = false;
        ((Hashtable) doc.styles).put("whiteI", whiteI);
        Style green = new Style("green");
        green.color = Style.resolveColor("name", "green");
        Style greenU = StyleTables.putAndCopy((Hashtable) doc.styles, green.id, green, "greenU", green);
        greenU.underline = true;
        Style greenUI = StyleTables.putAndCopy((Hashtable) doc.styles, "greenU", greenU, "greenUI", greenU);
        greenUI.italic = true;
        Style greenI = StyleTables.putAndCopy((Hashtable) doc.styles, "greenUI", greenUI, "greenI", greenUI);
        greenI.underline = false;
        ((Hashtable) doc.styles).put("greenI", greenI);
        Style blue = new Style("blue");
        blue.color = Style.resolveColor("name", "blue");
        Style blueU = StyleTables.putAndCopy((Hashtable) doc.styles, blue.id, blue, "blueU", blue);
        blueU.underline = true;
        Style blueUI = StyleTables.putAndCopy((Hashtable) doc.styles, "blueU", blueU, "blueUI", blueU);
        blueUI.italic = true;
        Style blueI = StyleTables.putAndCopy((Hashtable) doc.styles, "blueUI", blueUI, "blueI", blueUI);
        blueI.underline = false;
        ((Hashtable) doc.styles).put("blueI", blueI);
        Style cyan = new Style("cyan");
        cyan.color = Style.resolveColor("name", "cyan");
        Style cyanU = StyleTables.putAndCopy((Hashtable) doc.styles, cyan.id, cyan, "cyanU", cyan);
        cyanU.underline = true;
        Style cyanUI = StyleTables.putAndCopy((Hashtable) doc.styles, "cyanU", cyanU, "cyanUI", cyanU);
        cyanUI.italic = true;
        Style cyanI = StyleTables.putAndCopy((Hashtable) doc.styles, "cyanUI", cyanUI, "cyanI", cyanUI);
        cyanI.underline = false;
        ((Hashtable) doc.styles).put("cyanI", cyanI);
        Style red = new Style("red");
        red.color = Style.resolveColor("name", "red");
        Style redU = StyleTables.putAndCopy((Hashtable) doc.styles, red.id, red, "redU", red);
        redU.underline = true;
        Style redUI = StyleTables.putAndCopy((Hashtable) doc.styles, "redU", redU, "redUI", redU);
        redUI.italic = true;
        Style redI = StyleTables.putAndCopy((Hashtable) doc.styles, "redUI", redUI, "redI", redUI);
        redI.underline = false;
        ((Hashtable) doc.styles).put("redI", redI);
        Style yellow = new Style("yellow");
        yellow.color = Style.resolveColor("name", "yellow");
        Style yellowU = StyleTables.putAndCopy((Hashtable) doc.styles, yellow.id, yellow, "yellowU", yellow);
        yellowU.underline = true;
        Style yellowUI = StyleTables.putAndCopy((Hashtable) doc.styles, "yellowU", yellowU, "yellowUI", yellowU);
        yellowUI.italic = true;
        Style yellowI = StyleTables.putAndCopy((Hashtable) doc.styles, "yellowUI", yellowUI, "yellowI", yellowUI);
        yellowI.underline = false;
        ((Hashtable) doc.styles).put("yellowI", yellowI);
        Style magenta = new Style("magenta");
        magenta.color = Style.resolveColor("name", "magenta");
        Style magentaU = StyleTables.putAndCopy((Hashtable) doc.styles, magenta.id, magenta, "magentaU", magenta);
        magentaU.underline = true;
        Style magentaUI = StyleTables.putAndCopy((Hashtable) doc.styles, "magentaU", magentaU, "magentaUI", magentaU);
        magentaUI.italic = true;
        Style magentaI = StyleTables.putAndCopy((Hashtable) doc.styles, "magentaUI", magentaUI, "magentaI", magentaUI);
        magentaI.underline = false;
        ((Hashtable) doc.styles).put("magentaI", magentaI);
    }

    /**
     * Maps one 7-bit caption byte to text. Zero gives nothing. A few values become accented Latin
     * letters or the replacement character, and 127 becomes a vertical bar. Every other value is
     * the character with that code, so 65 gives "A".
     */
    public static String sccChar(byte b) {
        switch (b) {
            case 0:
                return "";
            case 42:
            case 124:
                return "\ufffd";
            case 92:
                return "\u00e9";
            case 94:
                return "\u00ed";
            case 95:
                return "\u00f3";
            case 96:
                return "\u00fa";
            case 123:
                return "\u00e7";
            case 125:
                return "\u00d1";
            case 126:
                return "\u00f1";
            case 127:
                return "|";
            default:
                return Character.toString((char) b);
        }
    }

    /**
     * Entry point for dumpAsn1: starts with an empty indent and returns the whole tree as one
     * string. A value that is not a Theme is converted with toPrimitive first.
     */
    public static String dumpAsString(Asn1Encodable obj) {
        StringBuffer buf = new StringBuffer();
        if (obj instanceof Theme) {
            dumpAsn1("", (Theme) obj, buf);
        } else {
            if (!(obj instanceof Asn1Encodable)) {
                return "unknown object type " + obj.toString();
            }
            dumpAsn1("", obj.toPrimitive(), buf);
        }
        return buf.toString();
    }

    /**
     * Compares words 6 down to 0 and stops at the first difference.
     */
    public static boolean fieldEquals(int[] x, int[] y) {
        for (int i = 6; i >= 0; i--) {
            if (x[i] != y[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Locates the signing block that sits just before the ZIP central directory and returns its
     * offset and a slice covering it. In order, it checks that the central directory ends exactly
     * where the end record starts, reads the 24-byte footer just before the directory, matches its
     * two marker longs, range-checks the size, and compares that size with the one in the block's
     * first 8 bytes. Each failed check throws AppException with the offending numbers.
     */
    public static ApkSigningBlock findApkSigningBlock(ByteStore apk, ZipSections zip) throws IOException, AppException {
        long cdOffset = zip.centralDirectoryOffset;
        long cdEnd = zip.centralDirectorySize + cdOffset;
        long eocdOffset = zip.eocdOffset;
        if (cdEnd != eocdOffset) {
            throw new AppException(BuilderUtils.builderAround(cdEnd,
                    "ZIP Central Directory is not immediately followed by End of Central Directory. CD end: ",
                    ", EoCD start: ").append(eocdOffset).toString());
        }
        // 32 bytes is the least room for the block's 8-byte leading size plus the 24-byte footer.
        if (cdOffset < 32L) {
            throw new AppException(StringBuilders.prefixed(cdOffset, "APK too small for APK Signing Block. ZIP Central Directory offset: "));
        }
        ByteBuffer footer = apk.readBuffer(24, cdOffset - 24L);
        ByteOrder order = ByteOrder.LITTLE_ENDIAN;
        footer.order(order);
        if (footer.getLong(8) != 2334950737559900225L || footer.getLong(16) != 3617552046287187010L) {
            throw new AppException("No APK Signing Block before ZIP Central Directory");
        }
        // The footer size covers everything after the leading size field, the footer included, so
        // it cannot be below the footer's 24 bytes. The upper bound keeps 8 plus the size within
        // int range, since 2147483639 + 8 is Integer.MAX_VALUE.
        long sizeInFooter = footer.getLong(0);
        if (sizeInFooter < footer.capacity() || sizeInFooter > 2147483639L) {
            throw new AppException(StringBuilders.prefixed(sizeInFooter, "APK Signing Block size out of range: "));
        }
        // Example: a directory at 1000 and a footer size of 100 give a 108-byte block starting at
        // 892.
        long totalSize = (int) (8L + sizeInFooter);
        long blockOffset = cdOffset - totalSize;
        if (blockOffset < 0L) {
            throw new AppException(StringBuilders.prefixed(blockOffset, "APK Signing Block offset out of range: "));
        }
        ByteBuffer header = apk.readBuffer(8, blockOffset);
        header.order(order);
        long sizeInHeader = header.getLong(0);
        if (sizeInHeader != sizeInFooter) {
            throw new AppException(BuilderUtils.builderAround(sizeInHeader, "APK Signing Block sizes in header and footer do not match: ",
                    " vs ").append(sizeInFooter).toString());
        }
        return new ApkSigningBlock((byte) 0, blockOffset, apk.slice(blockOffset, totalSize));
    }

    /**
     * Finds the ZIP end-of-central-directory record by scanning back from the end of source,
     * allowing a trailing comment of up to maxCommentSize bytes. It returns a little-endian slice
     * starting at the record together with the record's absolute offset. It returns null when the
     * source is shorter than the 22-byte minimum or no candidate matches. A maxCommentSize outside
     * 0–65535 goes to Errors.invalidArgument.
     */
    public static Pair findEocd(ByteStore source, int maxCommentSize) throws IOException {
        if (maxCommentSize >= 0 && maxCommentSize <= 65535) {
            long size = source.size();
            if (size >= 22L) {
                // Only the tail that could hold the record is read. For a 1000-byte file with
                // maxCommentSize 65535, that is all 1000 bytes from offset 0; for a 1 MB file with
                // maxCommentSize 100, it is the last 122 bytes.
                int readSize = (int) Math.min(maxCommentSize, size - 22L) + 22;
                long readOffset = size - readSize;
                ByteBuffer buffer = source.readBuffer(readSize, readOffset);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                requireLittleEndian(buffer);
                int capacity = buffer.capacity();
                int eocdPosition = -1;
                if (capacity >= 22) {
                    int maxPosition = capacity - 22;
                    int maxComment = Math.min(maxPosition, 65535);
                    // Candidates are tried from the shortest comment upward. A position counts
                    // only if it holds the record signature and the comment-length field at +20
                    // equals the number of bytes after the record, which rejects signature bytes
                    // that happen to appear inside a comment.
                    for (int commentLength = 0; commentLength <= maxComment; commentLength++) {
                        int position = maxPosition - commentLength;
                        if (buffer.getInt(position) == 101010256 && (buffer.getShort(position + 20) & 0xffff) == commentLength) {
                            eocdPosition = position;
                            break;
                        }
                    }
                }
                if (eocdPosition != -1) {
                    ((Buffer) buffer).position(eocdPosition);
                    ByteBuffer eocd = buffer.slice();
                    eocd.order(ByteOrder.LITTLE_ENDIAN);
                    // The absolute offset is the read offset plus the record's position in the
                    // buffer.
                    Long eocdOffset = readOffset + eocdPosition;
                    return new Pair(eocd, eocdOffset);
                }
            }
            return null;
        }
        Errors.invalidArgument(BuilderUtils.withPrefix(maxCommentSize, "maxCommentSize: "));
        return null;
    }

    /**
     * Splits a non-negative value of at most 224 bits into 7 little-endian words, taking the low
     * 32 bits each round: 2^32 + 5 gives word 0 = 5, word 1 = 1 and zeros above. A negative or
     * wider value goes to Errors.invalidInput.
     */
    public static int[] toFieldArray(BigInteger value) {
        if (value.signum() >= 0 && value.bitLength() <= 224) {
            int[] z = new int[7];
            int i = 0;
            while (value.signum() != 0) {
                z[i] = value.intValue();
                value = value.shiftRight(32);
                i++;
            }
            return z;
        }
        Errors.invalidInput();
        return null;
    }

    /**
     * Parity of the value: bit 0 of the lowest word.
     */
    public static int lowBit(int[] x) {
        return x[0] & 1;
    }

    /**
     * Copies each palette entry into three parallel arrays, each masked to 0–255: patch as red,
     * minor as green and major as blue. The arrays must be at least as long as the palette.
     */
    public static void splitPaletteChannels(Version[] palette, int[] reds, int[] greens, int[] blues) {
        for (int i = 0; i < palette.length; i++) {
            Version entry = palette[i];
            reds[i] = entry.patch & 0xff;
            greens[i] = entry.minor & 0xff;
            blues[i] = entry.major & 0xff;
        }
    }

    /**
     * Signs the digests recorded for one id and appends the result to out. The digest map for id
     * becomes a list of (digest id, bytes) pairs. The list is sorted with the comparator built
     * from DocxValueConverter, encoded as one sequence and signed through the apksig helper. The
     * resulting (algorithm id, signature) pairs are encoded again and added to out, paired with
     * id. An id missing from digests adds nothing.
     */
    public static void collectSortedEntries(int id, HashMap digests, ApkSigningBlockUtils.SignerConfig signer, ArrayList out)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        if (!digests.containsKey(id)) {
            return;
        }
        Map entries = (Map) digests.get(id);
        ArrayList pairs = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
            Integer digestId = ((DigestType) entry.getKey()).id;
            byte[] value = (byte[]) entry.getValue();
            pairs.add(new Pair2(digestId, value));
        }
        // Sorting before encoding makes the signed bytes independent of the map's iteration order.
        Collections.sort(pairs, ComparatorWrapper.fromKeyExtractor(new DocxValueConverter((byte) 10)));
        ArrayList signatures = new ArrayList();
        for (com.android.apksig.internal.util.Pair<Integer, byte[]> signature
                : ApkSigningBlockUtils.generateSignaturesOverData(signer, HtmlBuilder.encodeSequence(pairs))) {
            signatures.add(new Pair2(signature.getFirst(), signature.getSecond()));
        }
        Integer key = id;
        byte[] encoded = HtmlBuilder.encodeSequence(signatures);
        out.add(new Pair2(key, encoded));
    }

    /**
     * Compares two 7-word values as unsigned, from the top word down; equal values give true.
     * Flipping the sign bit turns unsigned order into signed order: 0x80000000 and 0x7FFFFFFF
     * become 0 and -1, so the first stays larger.
     */
    public static boolean fieldGreaterOrEqual(int[] x, int[] y) {
        for (int i = 6; i >= 0; i--) {
            int xi = x[i] ^ 0x80000000;
            int yi = 0x80000000 ^ y[i];
            if (xi < yi) {
                return false;
            }
            if (xi > yi) {
                break;
            }
        }
        return true;
    }

    /**
     * Parses one style-map line of the form element => target and applies it to styles. A line is
     * ignored when it begins with # before trimming, or is blank after trimming. The trimmed line
     * is split into tokens by one combined regex; the element name chooses an action, and the part
     * after => becomes EMPTY, IGNORE or a list of path elements. The CodedException errors raised
     * here carry a 0-based column, which parseStyleMap puts in its message.
     */
    public static void parseStyleLine(Styles styles, String line) {
        if (!line.startsWith("#")) {
            String trimmed = line.trim();
            if (!StringUtils2.isEmpty(trimmed)) {
                TokenType identifier = TokenType.IDENTIFIER;
                PatternHolder identifierRule = CryptoMath.wrapPattern(identifier, "(?:[a-zA-Z\\-_]|\\\\.)(?:(?:[a-zA-Z\\-_]|\\\\.)|[0-9])*");
                TokenType symbol = TokenType.SYMBOL;
                PatternHolder symbolRule = CryptoMath.wrapPattern(symbol, ":|>|=>|\\^=|=|\\(|\\)|\\[|\\]|\\||!|\\.");
                TokenType whitespace = TokenType.WHITESPACE;
                PatternHolder whitespaceRule = CryptoMath.wrapPattern(whitespace, "\\s+");
                TokenType string = TokenType.STRING;
                PatternHolder stringRule = CryptoMath.wrapPattern(string, "'(?:(?:\\\\.|[^'])*)'");
                PatternHolder unterminatedRule = CryptoMath.wrapPattern(TokenType.UNTERMINATED_STRING, "'(?:(?:\\\\.|[^'])*)");
                TokenType integer = TokenType.INTEGER;
                PatternHolder integerRule = CryptoMath.wrapPattern(integer, "[0-9]+");
                PatternHolder[] rules = new PatternHolder[6];
                rules[0] = identifierRule;
                rules[1] = symbolRule;
                rules[2] = whitespaceRule;
                rules[3] = stringRule;
                rules[4] = unterminatedRule;
                rules[5] = integerRule;
                List ruleList = Arrays.asList(rules);
                ArrayList allRules = new ArrayList<>(ruleList);
                // The single-character catch-all rule comes last, so any character no other rule
                // claims becomes an UNKNOWN token instead of stopping the scan.
                allRules.add(CryptoMath.wrapPattern(TokenType.UNKNOWN, "."));
                Dispatcher toPattern = new Dispatcher((byte) 15);
                // Rule order sets precedence in the alternation: a closed string is tried before
                // the unterminated form. Within the symbol rule, "=>" is listed before "=", so the
                // arrow is read as one token.
                Pattern pattern = Pattern.compile(StringUtils2.joinWith("|", HtmlBuilder.mapList(allRules, toPattern)));
                List tokenTypes = HtmlBuilder.mapList(allRules, new Dispatcher((byte) 16));
                Matcher matcher = pattern.matcher(trimmed);
                ArrayList tokens = new ArrayList<>();
                NullableValue option;
                // each rule is one capturing group; the matching group gives the token type
                while (true) {
                    // lookingAt anchors each match at the region start, and after each token the
                    // region moves past it. Tokens are therefore contiguous, and the loop ends
                    // when nothing matches at the remaining start, normally at the end of the
                    // line.
                    boolean lookingAt = matcher.lookingAt();
                    option = NullableValue.EMPTY;
                    if (!lookingAt) {
                        break;
                    }
                    int size = tokenTypes.size();
                    // The token type is found from the first capturing group that took part in the
                    // match; tokenTypes is in the same order as the rules.
                    for (int group = 0; group < size; group++) {
                        Integer groupIndex = group;
                        if (matcher.group(group + 1) != null) {
                            option = new NullableValue(groupIndex);
                            break;
                        }
                    }
                    if (!option.isPresent()) {
                        DispatchFunction.throwRuntime("Could not find group");
                        return;
                    }
                    TokenType tokenType = (TokenType) tokenTypes.get((Integer) option.get());
                    int regionStart = matcher.regionStart();
                    String text = matcher.group();
                    tokens.add(new Token(text, regionStart, tokenType));
                    matcher.region(matcher.end(), trimmed.length());
                }
                int length = trimmed.length();
                TokenType eof = TokenType.EOF;
                // An EOF token placed at the line length ends the token list, so reading past the
                // last real token reports that column.
                Token eofToken = new Token("", length, eof);
                LogEntry parser = new LogEntry(tokens, eofToken);
                Token elementToken = parser.next(identifier);
                String elementName = elementToken.value;
                PairConsumer action;
                switch (elementName) {
                    case "strike":
                        action = new MultiFunction((byte) 20);
                        break;
                    case "b":
                        action = new MultiFunction((byte) 17);
                        break;
                    case "i":
                        action = new MultiFunction((byte) 18);
                        break;
                    case "p": {
                        NullableValue styleId = parser.parseStyleId();
                        NullableValue styleName = parser.parseStyleName();
                        if (parser.tryConsume(":")) {
                            Token listToken = parser.next(identifier);
                            String listType = listToken.value;
                            boolean ordered = false;
                            // A paragraph may end in :ordered-list(n) or :unordered-list(n), and n
                            // is stored one lower, so ordered-list(1) gives level "0". Any other
                            // list name fails at the list token's column.
                            if (!listType.equals("unordered-list")) {
                                if (!listType.equals("ordered-list")) {
                                    String message = "Unrecognised list type: " + listToken;
                                    throw new CodedException(listToken.index, message);
                                }
                                ordered = true;
                            }
                            parser.expect(symbol, "(");
                            String levelText = parser.next(integer).value;
                            String level = new BigInteger(levelText).subtract(BigInteger.ONE).toString();
                            parser.expect(symbol, ")");
                            NameFlagPair numbering = new NameFlagPair(level, ordered);
                            option = new NullableValue(numbering);
                        }
                        Diagnostics5 paragraph = new Diagnostics5(styleId, styleName, option, (byte) 13);
                        action = new MultiCallback(paragraph, (byte) 8);
                        break;
                    }
                    case "r": {
                        NullableValue styleId = parser.parseStyleId();
                        NullableValue styleName = parser.parseStyleName();
                        StyleKey run = new StyleKey(styleId, styleName, (byte) 0);
                        action = new MultiCallback(run, (byte) 9);
                        break;
                    }
                    case "u":
                        action = new MultiFunction((byte) 19);
                        break;
                    case "br": {
                        // A break needs the exact form br[type='…'] with column, line or page; any
                        // other type fails at the string token's column.
                        parser.expect(symbol, "[");
                        parser.expect(identifier, "type");
                        parser.expect(symbol, "=");
                        Token typeToken = parser.next(string);
                        parser.expect(symbol, "]");
                        String breakType = LogEntry.parseString(typeToken);
                        StyleFilter breakKind;
                        switch (breakType) {
                            case "column":
                                breakKind = StyleFilter.COLUMN_BREAK;
                                break;
                            case "line":
                                breakKind = StyleFilter.LINE_BREAK;
                                break;
                            case "page":
                                breakKind = StyleFilter.PAGE_BREAK;
                                break;
                            default: {
                                String message = "Unrecognised break type: ".concat(breakType);
                                throw new CodedException(typeToken.index, message);
                            }
                        }
                        action = new MultiCallback(breakKind, (byte) 11);
                        break;
                    }
                    case "table": {
                        NullableValue styleId = parser.parseStyleId();
                        NullableValue styleName = parser.parseStyleName();
                        StyleKey table = new StyleKey(styleId, styleName, (byte) 1);
                        action = new MultiCallback(table, (byte) 10);
                        break;
                    }
                    case "comment-reference":
                        action = new MultiFunction((byte) 22);
                        break;
                    case "small-caps":
                        action = new MultiFunction((byte) 21);
                        break;
                    default: {
                        String message = "Unrecognised document element: " + elementToken;
                        throw new CodedException(elementToken.index, message);
                    }
                }
                // Whitespace before => is optional. After it, end of line means an empty target
                // and "!" means ignore. For "b => !" the tokens are b, space, =>, space and !, and
                // the bold action receives IGNORE.
                parser.skip(whitespace);
                parser.expect(symbol, "=>");
                Object target;
                if (parser.peek(parser.position).type == eof) {
                    target = StyleValue.EMPTY;
                } else {
                    parser.skip(whitespace);
                    if (parser.tryConsume("!")) {
                        target = StyleValue.IGNORE;
                    } else {
                        ArrayList elements = new ArrayList<>();
                        if (parser.peek(parser.position).type == identifier) {
                            elements.add(parser.parseElement());
                            // More elements follow only when whitespace is followed by ">";
                            // whitespace followed by anything else ends the path and is left for
                            // the final end-of-line step.
                            while (parser.peek(parser.position).type == whitespace) {
                                Token next = parser.peek(parser.position + 1);
                                if (!next.type.equals(symbol) || !next.value.equals(">")) {
                                    break;
                                }
                                parser.skip(whitespace);
                                parser.expect(symbol, ">");
                                parser.skip(whitespace);
                                elements.add(parser.parseElement());
                            }
                        }
                        target = new PathElements(elements);
                    }
                }
                parser.skip(eof);
                // The action runs only after the whole line has parsed, so a line that fails
                // earlier leaves styles untouched.
                action.accept(styles, target);
            }
        }
    }

    /**
     * Rethrows any throwable, checked ones included, without wrapping: T is inferred as
     * RuntimeException at each call site, and the erased cast does nothing at run time. The
     * RuntimeException return type only lets callers write throw sneakyThrow(e); the method never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
