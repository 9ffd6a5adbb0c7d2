/*
 * Drives the dialog that collects archive options and turns them into a ConnectionSettings request
 * for a background archive job. The constructor reads the last-used format position and that
 * format's saved "|"-separated option string. It then builds the format list, restores each
 * control and calls updateVisibility to show only the controls that suit the selected format.
 * Picking a format runs onItemClick, which clears the option cache, stores the new position and
 * re-runs updateVisibility and updateNameExtension. On OK, onClick validates the input, maps the
 * chosen format to a numeric code and file suffix, and posts a runnable built from the task's
 * fields. The static helpers getCodecs, buildOptions, getDictSizes and normalizeMethod build the
 * same kind of settings without the dialog, keyed by extension or method name.
 */
package libs;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Dialog for configuring and creating archives.
 * 
 * <p>
 * The user can choose:
 * <ul>
 * <li><b>Format:</b> Zip, 7z, Tar, Gzip, BZip2, XZ, Lizard, LZ4, etc.</li>
 * <li><b>Encryption:</b> ZipCrypto or AES-256.</li>
 * <li><b>Compression Level</b></li>
 * <li><b>Parameters:</b> Dictionary size, word size, and method-specific settings.</li>
 * </ul>
 * 
 * <p>
 * It also offers comment, password, multi-volume splitting and source deletion options.
 */
public final class ArchiveDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    /** The default archive format index to be used. */
    public static final int DEFAULT_TYPE = 0;
    public final MiCombo formatCombo; // Dropdown for primary archive format
    public final MiCombo encryptionCombo; // Dropdown for encryption mode
    public final MiCombo levelCombo; // Dropdown for compression level
    public final MiCombo methodCombo; // Dropdown for compression method (codec)
    public final MiCombo dictSizeCombo; // Dropdown for dictionary size
    public final MiCombo wordSizeCombo; // Dropdown for word size
    public final MiCombo solidSizeCombo; // Dropdown for solid block size
    public final MiCombo splitUnitCombo; // Dropdown for split volume unit
    public final TextView dictSizeLabel;
    public final TextView wordSizeLabel;
    public final TextView blockSizeLabel;
    public final EditText nameInput;
    public final EditText commentInput;
    public final EditText splitLengthInput;
    public final EditText keyInput;
    public final EditText keyReenterInput;
    public final CheckBox rememberCheck;
    public final CheckBox separatelyCheck;
    public final CheckBox encryptNamesCheck;
    public final CheckBox deleteSourceCheck;
    /**
     * Extension that updateNameExtension adds to the name for stream formats (item id 4 and up)
     * and strips for the others; an empty or null value turns that behaviour off.
     */
    public final String extension;
    /**
     * When false, the split length and unit controls stay hidden, because updateVisibility only
     * shows them while this flag is set.
     */
    public final boolean splitEnabled;
    /**
     * Source of the owner handler and the job arguments that onClick posts; if it is null when OK
     * is pressed, the dereference throws, the exception text is shown as a toast and the dialog
     * stays open.
     */
    public TableRebuildTask task;
    /**
     * Working state of the dialog, reusing connection fields: port is the position in the format
     * list (not the item id), retries the level code, timeout the encryption index, secure the
     * encrypt-names flag, maxSize the block size index and hidden the remember flag.
     */
    public final ConnectionSettings settings;

    /** Cached saved settings for the currently selected format. */
    public String[] cachedSettings;

    /**
     * Initializes the Archive Dialog.
     * 
     * @param context The context used to initialize the dialog.
     * @param defName The default name for the archive.
     * @param ext The extension kept on the name for single-stream formats.
     * @param isMulti Together with {@code separate}, decides whether stream formats such as Gzip are offered.
     * @param splits Enables volume splitting and the 7z and Tar formats.
     * @param separate Indicates if the "separately" option should be offered.
     */
    public ArchiveDialog(final Context context, final String defName, final String ext, final boolean isMulti, final boolean splits, final boolean separate) {
        super(context, true, true);
        setContentView(ResourceIds.dialog_archive);
        setTitleRes(R.string.archive);

        extension = ext;
        splitEnabled = splits;

        // Sanitised before it reaches the input, so the name the user starts from already fits the
        // file name filters set below.
        final String safeName = StringUtils2.toSafeFileName(defName);

        settings = new ConnectionSettings();
        // Holds the list position of the last chosen format, stored as text; a missing or
        // unparsable value falls back to DEFAULT_TYPE, which is Zip.
        final String savedFormat = AppImpl.storage.getCustomKey("ARCHIVE--FORMAT", null);

        settings.port = AppUtils4.parseIntOr(DEFAULT_TYPE, savedFormat);

        formatCombo = (MiCombo) findViewById(R.id.archive_format);
        // Must run before any getSetting call, because it clamps settings.port to the list built
        // here and getSetting builds its storage key from that port. Stream formats are listed
        // only when there are several sources and the "separately" option is not offered.
        populateFormats(splits, !separate && isMulti);

        // Each of these reads one positional field of the saved option string for the clamped
        // format, using the given default when the field is missing or unparsable.
        settings.retries = MiscUtils.mapLevelToCode(getCompressionLevel());
        settings.timeout = AppUtils4.parseIntOr(0, getSetting("encryption", "0"));
        settings.secure = Boolean.parseBoolean(getSetting("encrypt", "false"));
        // Default 12 is a position in the 19-entry block size list built below, where position 12
        // is "2 GB".
        settings.maxSize = AppUtils4.parseIntOr(12, getSetting("block_size", "12"));
        settings.hidden = Boolean.parseBoolean(getSetting("remember", "false"));

        nameInput = (EditText) findViewById(R.id.archive_name);
        nameInput.setHint(LocaleHelper.getString(R.string.enter_name));
        nameInput.setFilters(BaseDialog.fileNameFilters());
        nameInput.setOnEditorActionListener(getEditorActionListener());
        nameInput.setText(safeName);
        // Selecting the whole prefilled name lets the first keystroke replace it; an empty name
        // has nothing to select.
        if (!StringUtils2.isEmpty(safeName)) {
            nameInput.setSelection(0, nameInput.getText().length());
        }
        // Runs after the name is set and the formats are filled, so a stream format chosen last
        // time gets its extension added at once.
        updateNameExtension();

        commentInput = (EditText) findViewById(R.id.archive_comment);
        commentInput.setHint(LocaleHelper.getString(R.string.meta_comment));
        commentInput.setOnEditorActionListener(getEditorActionListener());
        commentInput.setText("");
        commentInput.setMinLines(1);

        keyInput = (EditText) findViewById(R.id.archive_key);
        keyInput.setHint(LocaleHelper.getString(R.string.enter_key));
        keyInput.setOnEditorActionListener(getEditorActionListener());
        String defaultKey = "";
        // The saved password is restored only when "remember" was on for this format; a stored
        // non-empty value is decrypted before it fills both key fields, so the match check in
        // onClick passes unchanged.
        if (settings.hidden) {
            defaultKey = AppImpl.storage.getCustomKey("DEF_PASS_REM", "");
            if (!StringUtils2.isEmpty(defaultKey)) {
                defaultKey = AppUtils3.decryptWithDefault(defaultKey, true);
            }
            keyInput.setText(defaultKey);
        }

        keyReenterInput = (EditText) findViewById(R.id.archive_key_reenter);
        keyReenterInput.setHint(LocaleHelper.getString(R.string.reenter));
        keyReenterInput.setOnEditorActionListener(getEditorActionListener());
        if (settings.hidden) {
            keyReenterInput.setText(defaultKey);
        }

        rememberCheck = (CheckBox) findViewById(R.id.remember);
        rememberCheck.setTypeface(ThemeUtils.typeface);
        // Shrinks the inherited text size by a factor of 1.2, so for example 24 px becomes 20 px.
        rememberCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, rememberCheck.getTextSize() / 1.2f);
        rememberCheck.setButtonDrawable(ThemeUtils.getCheckBackground());
        rememberCheck.setText(LocaleHelper.getString(R.string.remember));
        rememberCheck.setChecked(settings.hidden);
        rememberCheck.setOnCheckedChangeListener(new ToggleListener(this, (byte) 0));

        separatelyCheck = (CheckBox) findViewById(R.id.separately);
        // Without the separately option the checkbox is hidden, so isChecked stays at its layout
        // default when onClick reads it.
        if (separate) {
            separatelyCheck.setTypeface(ThemeUtils.typeface);
            separatelyCheck.setButtonDrawable(ThemeUtils.getCheckBackground());
            separatelyCheck.setText(LocaleHelper.getString(R.string.archive_files_separately));
            separatelyCheck.setOnClickListener(new SearchClickListener(this, splits, isMulti));
        } else {
            separatelyCheck.setVisibility(View.GONE);
        }

        deleteSourceCheck = (CheckBox) findViewById(R.id.delete_source);
        deleteSourceCheck.setTypeface(ThemeUtils.typeface);
        deleteSourceCheck.setButtonDrawable(ThemeUtils.getCheckBackground());
        deleteSourceCheck.setText(LocaleHelper.getString(R.string.delete_source));

        splitLengthInput = (EditText) findViewById(R.id.archive_split_length);
        splitUnitCombo = (MiCombo) findViewById(R.id.archive_split_unit);
        // Without splitting the controls are hidden here as well as in updateVisibility; the split
        // text then stays empty, and onClick treats empty text as no splitting.
        if (splits) {
            splitLengthInput.setHint(LocaleHelper.getString(R.string.archive_split_length));
            splitLengthInput.setOnEditorActionListener(getEditorActionListener());
            splitUnitCombo.setItemArray(DisplayUtils.getSizeUnitsShort(), null);
            // Position 1 of the short size unit list is the unit selected when the dialog opens.
            splitUnitCombo.setSelection(1);
        } else {
            splitLengthInput.setVisibility(View.GONE);
            splitUnitCombo.setVisibility(View.GONE);
        }

        encryptNamesCheck = (CheckBox) findViewById(R.id.archive_encrypt_filenames);
        encryptNamesCheck.setButtonDrawable(ThemeUtils.getCheckBackground());
        encryptNamesCheck.setText(LocaleHelper.getString(R.string.encrypt_file_names));
        encryptNamesCheck.setTextColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
        encryptNamesCheck.setChecked(settings.secure);
        encryptNamesCheck.setOnCheckedChangeListener(new ToggleListener(this, (byte) 1));

        encryptionCombo = (MiCombo) findViewById(R.id.archive_encryption);
        // Each combo gets the same listener class with its own byte tag, 0 to 5.
        encryptionCombo.setListener(new ComboListener(this, (byte) 0));

        levelCombo = (MiCombo) findViewById(R.id.archive_level);
        levelCombo.setListener(new ComboListener(this, (byte) 1));
        levelCombo.setItemArray(MiscUtils.getLevelNames(), null);
        // The level code restored above is turned back into a list position for the combo.
        levelCombo.setSelection(MiscUtils.mapLevelReverse(settings.retries));

        dictSizeLabel = setPlainTextOf(R.id.archive_dict_size_label, R.string.dictionary_size);
        dictSizeCombo = (MiCombo) findViewById(R.id.archive_dict_size);
        dictSizeCombo.setListener(new ComboListener(this, (byte) 2));

        wordSizeLabel = setPlainTextOf(R.id.archive_word_size_label, R.string.word_size);
        wordSizeCombo = (MiCombo) findViewById(R.id.archive_word_size);
        wordSizeCombo.setListener(new ComboListener(this, (byte) 3));

        methodCombo = (MiCombo) findViewById(R.id.archive_method);
        methodCombo.setListener(new ComboListener(this, (byte) 4));

        blockSizeLabel = setPlainTextOf(R.id.archive_block_size_label, R.string.block_size);
        solidSizeCombo = (MiCombo) findViewById(R.id.archive_solid_size);
        solidSizeCombo.setListener(new ComboListener(this, (byte) 5));

        // Position 0 is "64 KB", positions 1 to 17 double from "1 MB" to "64 GB", and position 18
        // is "Solid"; settings.maxSize stores a position in this list.
        final String[] blockSizes = new String[19];
        for (int i = 0; i < 19; i++) {
            String s = null;
            switch (i) {
                case 0:
                    s = "64 KB";
                    break;
                case 1:
                    s = "1 MB";
                    break;
                case 2:
                    s = "2 MB";
                    break;
                case 3:
                    s = "4 MB";
                    break;
                case 4:
                    s = "8 MB";
                    break;
                case 5:
                    s = "16 MB";
                    break;
                case 6:
                    s = "32 MB";
                    break;
                case 7:
                    s = "64 MB";
                    break;
                case 8:
                    s = "128 MB";
                    break;
                case 9:
                    s = "256 MB";
                    break;
                case 10:
                    s = "512 MB";
                    break;
                case 11:
                    s = "1 GB";
                    break;
                case 12:
                    s = "2 GB";
                    break;
                case 13:
                    s = "4 GB";
                    break;
                case 14:
                    s = "8 GB";
                    break;
                case 15:
                    s = "16 GB";
                    break;
                case 16:
                    s = "32 GB";
                    break;
                case 17:
                    s = "64 GB";
                    break;
                case 18:
                    s = "Solid";
                    break;
            }
            blockSizes[i] = s;
        }
        solidSizeCombo.setItemArray(blockSizes, null);
        // Restores the saved block size position, by default 12, which is "2 GB".
        solidSizeCombo.setSelection(settings.maxSize);

        // Runs last because it reads or hides every control assigned above; called earlier it
        // would meet null fields.
        updateVisibility(((ListEntry) formatCombo.getSelectedItem()).itemId);

        nameInput.requestFocus();
        setWide(true);
    }

    /**
     * Returns a list of available compression methods for the given archive format.
     * 
     * @param index The index of the selected archive type.
     * @return A non-null ArrayList of compression method names.
     */
    public static ArrayList getCodecs(final int index) {
        // The index is a format item id: 1 (7z) yields 14 methods with LZMA2 first, the stream ids
        // 4 to 11 yield one method each or four Lizard variants, and any other id, Tar (2)
        // included, yields an empty list.
        final ArrayList list = new ArrayList();
        switch (index) {
            case 0: // ZIP
                list.add("Deflate");
                break;
            case 1: // 7Z
                list.add("LZMA2");
                list.add("LZMA");
                list.add("Zstandard");
                list.add("Brotli");
                list.add("LZ4");
                list.add("LZ5");
                list.add("Lizard_FastLZ4");
                list.add("Lizard_LIZv1");
                list.add("Lizard_FastLZ4_Huffman");
                list.add("Lizard_LIZv1_Huffman");
                list.add("PPMd");
                list.add("Deflate");
                list.add("Deflate64");
                list.add("BZip2");
                break;
            case 5: // BZ2
                list.add("BZip2");
                break;
            case 6: // XZ
                list.add("LZMA2");
                break;
            case 4: // GZ
                list.add("Deflate");
                break;
            case 7: // LIZ (Lizard)
                list.add("Lizard_FastLZ4");
                list.add("Lizard_LIZv1");
                list.add("Lizard_FastLZ4_Huffman");
                list.add("Lizard_LIZv1_Huffman");
                break;
            case 8: // LZ4
                list.add("LZ4");
                break;
            case 9: // LZ5
                list.add("LZ5");
                break;
            case 10: // ZST (ZStd)
                list.add("Zstandard");
                break;
            case 11: // Brotli (BR)
                list.add("Brotli");
                break;
        }
        return list;
    }

    /**
     * Populates the connection settings based on the selected archive format and metadata.
     * 
     * @param extension The archive extension without a dot (e.g., "zip"); 7z when empty.
     * @param file The source file entry being archived.
     * @param label The archive password, may be empty.
     * @return The populated ConnectionSettings object.
     */
    public static ConnectionSettings buildOptions(String extension, final FileEntry7 file, final String label) {
        final ConnectionSettings conn = new ConnectionSettings();
        try {
            // An empty or null extension is treated as 7z, so both switches below find a match.
            if (StringUtils2.isEmpty(extension)) {
                extension = "7z";
            }

            // Tar, 7z and Zip hold several entries and take their name from getItem; the stream
            // formats take theirs from getDefaultPrefix. Both comparisons ignore case.
            String host = ("tar".equalsIgnoreCase(extension) || "7z".equalsIgnoreCase(extension) || "zip".equalsIgnoreCase(extension)) //
                    ? file.getItem()
                    : file.getDefaultPrefix();

            conn.label = label;
            // Encryption is switched on exactly when a non-empty password label is given.
            conn.secure = !StringUtils2.isEmpty(label);
            conn.timeout = 0;
            conn.lastModified = 0;
            conn.host = host + '.' + extension; // Output host name includes extension

            // Map extension to integer type
            switch (extension.toLowerCase(Locale.ROOT)) {
                case "brotli":
                    conn.port = 2;
                    break;
                case "gz":
                    conn.port = 16;
                    break;
                case "xz":
                    conn.port = 48;
                    break;
                case "bz2":
                    conn.port = 3;
                    break;
                case "liz":
                    conn.port = 20;
                    break;
                case "lz4":
                    conn.port = 22;
                    break;
                case "lz5":
                    conn.port = 23;
                    break;
                case "tar":
                    conn.port = 38;
                    break;
                case "wim":
                    conn.port = 46;
                    break;
                case "zip":
                    conn.port = 50;
                    break;
                case "zstd":
                    conn.port = 51;
                    break;

                default:
                    conn.port = 35;
                    break;
            }

            // The comment text is left empty for archives built here.
            conn.user = "";

            // Turns the extension into a format item id for getCodecs, e.g. "XZ" lowercased is
            // "xz", which gives 6, so the method becomes "LZMA2".
            int codecIndex = 0;
            switch (extension.toLowerCase(Locale.ROOT)) {
                case "zip":
                    codecIndex = 0;
                    break;
                case "7z":
                    codecIndex = 1;
                    break;
                case "tar":
                    codecIndex = 2;
                    break;
                case "bz2":
                    codecIndex = 5;
                    break;
                case "xz":
                    codecIndex = 6;
                    break;
                case "gz":
                    codecIndex = 4;
                    break;
                case "liz":
                    codecIndex = 7;
                    break;
                case "lz4":
                    codecIndex = 8;
                    break;
                case "lz5":
                    codecIndex = 9;
                    break;
                case "zstd":
                    codecIndex = 10;
                    break;
                case "brotli":
                    codecIndex = 11;
                    break;
                case "wim":
                    codecIndex = 3;
                    break;

                default:
                    // An extension with no id lands here; the catch below logs it, and the caller
                    // still gets conn with host, label, port and the encryption fields already
                    // set.
                    throw new RuntimeException("AD?");
            }

            final ArrayList list = getCodecs(codecIndex);
            // Tar (id 2) and wim (id 3) have no codecs, so their method stays unset.
            if (!list.isEmpty()) {
                conn.encryption = (String) list.get(0);
            }

            conn.retries = 5;
            // Against the dialog's block size list, position 7 is "64 MB" and position 12 is "2
            // GB".
            conn.maxSize = (conn.port == 48) // XZ
                    ? 7
                    : 12; // Block size index

            // Uses the same "<number>m" form that onClick produces from the dictionary combo.
            conn.password = "16m"; // Dictionary size
            conn.flags = 32; // Word size

        } catch (final Throwable th) {
            // Failures are logged under the "ARC_DATA" tag and not rethrown, so callers always get
            // a settings object back, possibly filled only in part.
            AppLogger.errorTagged("ARC_DATA", StringUtils2.toStackString(th));
        }
        return conn;
    }

    /** Generates a list of standard dictionary sizes. */
    public static ArrayList getDictSizes(final boolean isPpmd) {
        // Without PPMd the list has 22 entries, from "64 KB" to "1536 MB"; with PPMd the two ends
        // are dropped, leaving 20 entries from "1 MB" to "1024 MB". updateDictAndWordSizes picks
        // from this list by position, so the two lists map the same index to different sizes.
        final ArrayList list = new ArrayList();
        if (!isPpmd) {
            list.add("64 KB");
        }
        list.add("1 MB");
        list.add("2 MB");
        list.add("3 MB");
        list.add("4 MB");
        list.add("6 MB");
        list.add("8 MB");
        list.add("12 MB");
        list.add("16 MB");
        list.add("24 MB");
        list.add("32 MB");
        list.add("48 MB");
        list.add("64 MB");
        list.add("96 MB");
        list.add("128 MB");
        list.add("192 MB");
        list.add("256 MB");
        list.add("384 MB");
        list.add("512 MB");
        list.add("768 MB");
        list.add("1024 MB");
        if (!isPpmd) {
            list.add("1536 MB");
        }
        return list;
    }

    /** Normalizes the compression method name to match standard identifiers. */
    public static String normalizeMethod(final String method) {
        String result = null;
        // Null or empty input returns null. Any other input is matched without regard to case, so
        // "deflate64" gives "Deflate64" and "zstd" gives "Zstandard"; unknown names become
        // "LZMA2".
        if (!StringUtils2.isEmpty(method)) {
            switch (method.toUpperCase(Locale.ROOT)) {
                case "LZMA":
                    result = "LZMA";
                    break;
                case "DEFLATE":
                    result = "Deflate";
                    break;
                case "BZIP2":
                    result = "BZip2";
                    break;
                case "ZSTD":
                    result = "Zstandard";
                    break;
                case "PPMD":
                    result = "PPMd";
                    break;
                case "LIZARD":
                    result = "Lizard_FastLZ4";
                    break;
                case "DEFLATE64":
                    result = "Deflate64";
                    break;
                case "BROTLI":
                    result = "Brotli";
                    break;
                case "LZ4":
                    result = "LZ4";
                    break;
                case "LZ5":
                    result = "LZ5";
                    break;
                default:
                    result = "LZMA2";
                    break;
            }
        }
        return result;
    }

    /** Retrieves the saved compression level index. */
    public final int getCompressionLevel() {
        // The default is the list position for level code 5, written as text so it can double as
        // getSetting's fallback.
        final int defLevel = MiscUtils.mapLevelReverse(5);
        final long val = AppUtils4.parseIntOr(defLevel, getSetting("level", defLevel + ""));
        MiscUtils.getLevelNames();
        // Keeps the result in positions 0 to 5 of the level list, so a stored "9" becomes 5.
        return (int) AppUtils4.clampInt(0, 5, val);
    }

    /** Saves the current dialog state for future sessions. */
    public final void saveSettings() {
        // Stores the list position, not a format code, which is what the constructor reads back.
        AppImpl.storage.setCustomKey("ARCHIVE--FORMAT", settings.port + "");

        final SettingsStore settings2 = AppImpl.storage;
        final StringBuilder settingsBuilder = new StringBuilder();
        final String formattedValue = StringUtils.formatValue(settings.timeout, "", settingsBuilder);
        // The fields must keep this order: getSetting reads method at 0, level 1, encryption 2,
        // encrypt 3, dictionary 4, word 5, block 6, thread count 7 (saved empty) and remember 8.
        // The new array also replaces the cache, so later reads see these values without parsing
        // storage again.
        settings2.setCustomKey("ARCHIVE-" + settings.port, TextUtils.join("|", cachedSettings = new String[] {
                methodCombo.getSelectedIndex() + "",
                MiscUtils.mapLevelReverse(settings.retries) + "",
                formattedValue,
                settings.secure + "",
                dictSizeCombo.getSelectedIndex() + "",
                wordSizeCombo.getSelectedIndex() + "",
                StringUtils.formatValue(settings.maxSize, "", new StringBuilder()),
                "",
                settings.hidden + ""
        }));
    }

    /** Stores the running state on the host. */
    @Override
    public final void setRunning(final boolean run) {
        // Kept on the hosting activity, so isInputShown reports the same flag.
        activity.stopped = run;
    }

    /** Returns the state stored by {@link #setRunning(boolean)}. */
    @Override
    public final boolean isInputShown() {
        return activity.stopped;
    }

    /** Populates the format dropdown based on available capabilities. */
    public final int populateFormats(final boolean canSplit, final boolean hasSeparateOption) {
        final List list = new ArrayList();
        // Zip is always present. 7z and Tar need splitting support, and the eight stream formats
        // also need hasSeparateOption. Item id 3 is never offered, so from Gzip on the list
        // position is one less than the item id.
        list.add(new ListEntry(0, null, "Zip"));
        if (canSplit) {
            list.add(new ListEntry(1, null, "7z"));
            list.add(new ListEntry(2, null, "Tar"));
            if (hasSeparateOption) {
                list.add(new ListEntry(4, null, "Gzip"));
                list.add(new ListEntry(5, null, "BZip2"));
                list.add(new ListEntry(6, null, "XZ"));
                list.add(new ListEntry(7, null, "Lizard"));
                list.add(new ListEntry(8, null, "Lz4"));
                list.add(new ListEntry(9, null, "Lz5"));
                list.add(new ListEntry(10, null, "ZStd"));
                list.add(new ListEntry(11, null, "Brotli"));
            }
        }
        formatCombo.setItemArray(list.toArray(new ListEntry[0]), this);
        // Clamps the saved position to the list's top, e.g. a saved 5 with only Zip listed gives
        // 0; the clamped value is written back so later getSetting keys match what is shown.
        final int min = Math.min(list.size() - 1, settings.port);
        formatCombo.setSelection(min);
        settings.port = min;
        return min;
    }

    /** Updates the visibility of UI components based on the selected format. */
    public final void updateVisibility(final int n) {
        // Hides every optional control first (8 is View.GONE), so only the per-format rules below
        // decide what becomes visible again (0 is View.VISIBLE). Each set is skipped when the view
        // is already in that state.
        if (methodCombo.getVisibility() != 8) {
            methodCombo.setVisibility(8);
        }
        if (levelCombo.getVisibility() != 8) {
            levelCombo.setVisibility(8);
        }
        if (rememberCheck.getVisibility() != 8) {
            rememberCheck.setVisibility(8);
        }
        if (keyInput.getVisibility() != 8) {
            keyInput.setVisibility(8);
        }
        if (keyReenterInput.getVisibility() != 8) {
            keyReenterInput.setVisibility(8);
        }
        if (splitLengthInput.getVisibility() != 8) {
            splitLengthInput.setVisibility(8);
        }
        if (splitUnitCombo.getVisibility() != 8) {
            splitUnitCombo.setVisibility(8);
        }
        if (encryptionCombo.getVisibility() != 8) {
            encryptionCombo.setVisibility(8);
        }
        if (encryptNamesCheck.getVisibility() != 8) {
            encryptNamesCheck.setVisibility(8);
        }
        if (dictSizeLabel.getVisibility() != 8) {
            dictSizeLabel.setVisibility(8);
        }
        if (wordSizeLabel.getVisibility() != 8) {
            wordSizeLabel.setVisibility(8);
        }
        if (blockSizeLabel.getVisibility() != 8) {
            blockSizeLabel.setVisibility(8);
        }
        if (dictSizeCombo.getVisibility() != 8) {
            dictSizeCombo.setVisibility(8);
        }
        if (wordSizeCombo.getVisibility() != 8) {
            wordSizeCombo.setVisibility(8);
        }
        if (solidSizeCombo.getVisibility() != 8) {
            solidSizeCombo.setVisibility(8);
        }
        if (commentInput.getVisibility() != 8) {
            commentInput.setVisibility(8);
        }
        final List list = new ArrayList();
        // Split controls appear only for Zip and 7z, and only when the dialog was opened with
        // splitting enabled.
        final boolean splitEnabled2 = splitEnabled;
        // Keyed by item id. Tar (2), and any id not listed, leaves every optional control hidden,
        // so only the name, the separately box and the delete-source box stay visible.
        switch (n) {
            case 0:
                if (commentInput.getVisibility() != 0) {
                    commentInput.setVisibility(0);
                }
                if (methodCombo.getVisibility() != 0) {
                    methodCombo.setVisibility(0);
                }
                if (levelCombo.getVisibility() != 0) {
                    levelCombo.setVisibility(0);
                }
                if (keyInput.getVisibility() != 0) {
                    keyInput.setVisibility(0);
                }
                if (rememberCheck.getVisibility() != 0) {
                    rememberCheck.setVisibility(0);
                }
                if (keyReenterInput.getVisibility() != 0) {
                    keyReenterInput.setVisibility(0);
                }
                if (splitEnabled2 && splitLengthInput.getVisibility() != 0) {
                    splitLengthInput.setVisibility(0);
                }
                if (splitEnabled2 && splitUnitCombo.getVisibility() != 0) {
                    splitUnitCombo.setVisibility(0);
                }
                if (encryptionCombo.getVisibility() != 0) {
                    encryptionCombo.setVisibility(0);
                }
                // The encryption combo is later restored by list position, so saved index 0 means
                // ZipCrypto and 1 means AES-256 here.
                list.add(new ListEntry(1, null, "ZipCrypto"));
                list.add(new ListEntry(2, null, "AES-256"));
                break;
            case 1: // 7Z
                if (levelCombo.getVisibility() != 0) {
                    levelCombo.setVisibility(0);
                }
                if (methodCombo.getVisibility() != 0) {
                    methodCombo.setVisibility(0);
                }
                if (dictSizeLabel.getVisibility() != 0) {
                    dictSizeLabel.setVisibility(0);
                }
                if (wordSizeLabel.getVisibility() != 0) {
                    wordSizeLabel.setVisibility(0);
                }

                if (dictSizeCombo.getVisibility() != 0) {
                    dictSizeCombo.setVisibility(0);
                }
                if (wordSizeCombo.getVisibility() != 0) {
                    wordSizeCombo.setVisibility(0);
                }

                if (rememberCheck.getVisibility() != 0) {
                    rememberCheck.setVisibility(0);
                }
                if (keyInput.getVisibility() != 0) {
                    keyInput.setVisibility(0);
                }
                if (keyReenterInput.getVisibility() != 0) {
                    keyReenterInput.setVisibility(0);
                }
                if (encryptNamesCheck.getVisibility() != 0) {
                    encryptNamesCheck.setVisibility(0);
                }

                if (blockSizeLabel.getVisibility() != 0) {
                    blockSizeLabel.setVisibility(0);
                }
                if (solidSizeCombo.getVisibility() != 0) {
                    solidSizeCombo.setVisibility(0);
                }

                if (splitEnabled2 && splitLengthInput.getVisibility() != 0) {
                    splitLengthInput.setVisibility(0);
                }
                if (splitEnabled2 && splitUnitCombo.getVisibility() != 0) {
                    splitUnitCombo.setVisibility(0);
                }

                if (encryptionCombo.getVisibility() != 0) {
                    encryptionCombo.setVisibility(0);
                }
                // 7z offers only AES-256, so any saved encryption index is clamped to 0 below.
                list.add(new ListEntry(1, null, "AES-256"));
                break;
            // Stream formats only offer a method and a level; they get no password, dictionary,
            // word or block controls.
            case 4: // GZ
            case 5: // BZ2
            case 6: // XZ
            case 7: // LIZ
            case 8: // LZ4
            case 9: // LZ5
            case 10: // ZST
            case 11: // BR
                if (levelCombo.getVisibility() != 0) {
                    levelCombo.setVisibility(0);
                }
                if (methodCombo.getVisibility() != 0) {
                    methodCombo.setVisibility(0);
                }
                break;
        }
        final List codecs = getCodecs(n);
        if (levelCombo.getVisibility() == 0) {
            // Restores the saved level for the format now selected, because onItemClick cleared
            // the cache first.
            levelCombo.setSelection(getCompressionLevel());
        }
        if (methodCombo.getVisibility() == 0) {
            // The method must be chosen before updateDictAndWordSizes runs, since that method
            // reads the selected method to build its lists. The saved method index is clamped to
            // the list, e.g. a saved 3 against Gzip's single "Deflate" becomes 0.
            methodCombo.setItemArray(codecs.toArray(new String[0]), null);
            methodCombo.setSelection((int) AppUtils4.clampInt(0, codecs.size() - 1, AppUtils4.parseIntOr(0, getSetting("method", "0"))));
            updateDictAndWordSizes();
        }
        if (encryptionCombo.getVisibility() == 0) {
            encryptionCombo.setItemArray(list.toArray(new ListEntry[0]), null);
            // The saved encryption index is clamped to the list's top, e.g. a saved 1 for 7z
            // becomes 0.
            encryptionCombo.setSelection(Math.min(list.size() - 1, settings.timeout));
        }
    }

    /** Retrieves a saved setting for the current format. */
    public final String getSetting(final String key, final String defValue) {
        // Options are stored per list position under "ARCHIVE-<position>", so each format keeps
        // its own saved values.
        final String settingKey = "ARCHIVE-" + settings.port;
        // The stored string is split once and cached; while nothing is stored the cache stays
        // null, so each call reads storage again and returns the default.
        if (cachedSettings == null) {
            final String storedSettings = AppImpl.storage.getCustomKey(settingKey, null);
            if (!StringUtils2.isEmpty(storedSettings)) {
                cachedSettings = StringUtils2.splitCached(storedSettings, 0, "\\|");
            }
        }

        // Fields are positional, in the order saveSettings writes them; an unknown key, or a
        // string with too few fields, returns defValue.
        if (cachedSettings != null) {
            switch (key) {
                case "method":
                    if (cachedSettings.length > 0) {
                        return cachedSettings[0];
                    }
                    break;
                case "level":
                    if (cachedSettings.length > 1) {
                        return cachedSettings[1];
                    }
                    break;
                case "encryption":
                    if (cachedSettings.length > 2) {
                        return cachedSettings[2];
                    }
                    break;
                case "encrypt":
                    if (cachedSettings.length > 3) {
                        return cachedSettings[3];
                    }
                    break;
                case "dict_size":
                    if (cachedSettings.length > 4) {
                        return cachedSettings[4];
                    }
                    break;
                case "word_size":
                    if (cachedSettings.length > 5) {
                        return cachedSettings[5];
                    }
                    break;
                case "block_size":
                    if (cachedSettings.length > 6) {
                        return cachedSettings[6];
                    }
                    break;
                case "thread_count":
                    if (cachedSettings.length > 7) {
                        return cachedSettings[7];
                    }
                    break;
                case "remember":
                    if (cachedSettings.length > 8) {
                        return cachedSettings[8];
                    }
                    break;
            }
        }
        return defValue;
    }

    /** Updates the file extension in the name input based on the selected format. */
    public final void updateNameExtension() {
        final String ext = this.extension;
        // Without a source extension there is nothing to add or strip, so the name is left alone.
        if (StringUtils2.isEmpty(ext)) {
            return;
        }
        try {
            final ListEntry selectedItem = (ListEntry) formatCombo.getSelectedItem();
            if (selectedItem != null) {
                final int port = selectedItem.itemId;
                final String str = nameInput.getText() + "";
                // An empty name is left empty rather than turned into a bare extension.
                if (StringUtils2.isEmpty(str)) {
                    return;
                }
                final String str2 = "." + ext;
                // For stream formats the extension is appended once, e.g. "notes" with extension
                // "txt" becomes "notes.txt" for Gzip. For the other formats a trailing ".txt" is
                // removed, so switching back to Zip gives "notes" again.
                if (port >= 4) {
                    if (str.endsWith(str2)) {
                        return;
                    }
                    nameInput.setText(str + str2);
                    return;
                }
                if (str.endsWith(str2)) {
                    nameInput.setText(str.substring(0, str.length() - str2.length()));
                }
            }
        } catch (Throwable unused) {
        }
    }

    /** Updates Dictionary and Word size options based on the selected compression method. */
    public final void updateDictAndWordSizes() {
        // Only list position 1, which is 7z, shows the dictionary and word combos, so for other
        // formats these lists are left untouched.
        if (settings.port != 1) {
            return;
        }
        final String method = (String) methodCombo.getSelectedItem();

        if (dictSizeCombo.getVisibility() == 0) {
            // Only LZMA, LZMA2, PPMd, BZip2, Deflate and Deflate64 get dictionary sizes; other
            // methods get an empty list.
            final ArrayList dictSizes = new ArrayList();
            switch (method) {
                case "LZMA":
                case "LZMA2":
                    dictSizes.addAll(getDictSizes(false));
                    break;
                case "PPMd":
                    dictSizes.addAll(getDictSizes(true));
                    break;
                case "BZip2":
                    dictSizes.add("100 KB");
                    dictSizes.add("200 KB");
                    dictSizes.add("300 KB");
                    dictSizes.add("400 KB");
                    dictSizes.add("500 KB");
                    dictSizes.add("600 KB");
                    dictSizes.add("700 KB");
                    dictSizes.add("800 KB");
                    dictSizes.add("900 KB");
                    break;
                case "Deflate":
                    dictSizes.add("32 KB");
                    break;
                case "Deflate64":
                    dictSizes.add("64 KB");
                    break;
            }
            dictSizeCombo.setItemArray(dictSizes.toArray(new String[0]), null);
            // The saved dictionary index defaults to 8 and is clamped to the list. Index 8 is "16
            // MB" for LZMA, "24 MB" for PPMd, and clamps to "900 KB" for BZip2 and to the single
            // entry for Deflate.
            dictSizeCombo.setSelection((int) AppUtils4.clampInt(0, dictSizes.size() - 1,
                    AppUtils4.parseIntOr(8, getSetting("dict_size", "8"))));
        }

        if (wordSizeCombo.getVisibility() == 0) {
            // Entries are Integer values, which onClick casts straight to int, so the list must
            // not hold strings.
            final ArrayList wordSizes = new ArrayList();
            switch (method) {
                case "LZMA":
                case "LZMA2":
                    wordSizes.add(8);
                    wordSizes.add(12);
                    wordSizes.add(16);
                    wordSizes.add(24);
                    wordSizes.add(32);
                    wordSizes.add(48);
                    wordSizes.add(64);
                    wordSizes.add(96);
                    wordSizes.add(128);
                    wordSizes.add(192);
                    wordSizes.add(256);
                    wordSizes.add(273);
                    break;
                case "PPMd":
                    wordSizes.add(2);
                    wordSizes.add(3);
                    wordSizes.add(4);
                    wordSizes.add(5);
                    wordSizes.add(6);
                    wordSizes.add(7);
                    wordSizes.add(8);
                    wordSizes.add(10);
                    wordSizes.add(12);
                    wordSizes.add(14);
                    wordSizes.add(16);
                    wordSizes.add(24);
                    wordSizes.add(28);
                    wordSizes.add(32);
                    break;
                case "Deflate":
                    wordSizes.add(8);
                    wordSizes.add(12);
                    wordSizes.add(16);
                    wordSizes.add(24);
                    wordSizes.add(32);
                    wordSizes.add(48);
                    wordSizes.add(64);
                    wordSizes.add(96);
                    wordSizes.add(128);
                    wordSizes.add(192);
                    wordSizes.add(256);
                    wordSizes.add(258);
                    break;
                case "Deflate64":
                    wordSizes.add(8);
                    wordSizes.add(12);
                    wordSizes.add(16);
                    wordSizes.add(24);
                    wordSizes.add(32);
                    wordSizes.add(48);
                    wordSizes.add(64);
                    wordSizes.add(96);
                    wordSizes.add(128);
                    wordSizes.add(192);
                    wordSizes.add(256);
                    wordSizes.add(257);
                    break;
            }
            wordSizeCombo.setItemArray(wordSizes.toArray(new Integer[0]), null);
            // The saved word index defaults to 4, which is 32 for LZMA and Deflate and 6 for PPMd.
            wordSizeCombo.setSelection((int) AppUtils4.clampInt(0, wordSizes.size() - 1,
                    AppUtils4.parseIntOr(4, getSetting("word_size", "4"))));
        }
    }

    /** Handles button click events. */
    @Override
    public final void onClick(final View view) {
        // Hides the keyboard for any button; only OK is handled here, and the others go to the
        // base dialog.
        hideKeyboard(nameInput);
        if (view.getId() == R.id.ok) {
            final CharSequence nameText = nameInput.getText();
            // An empty name is allowed only when each source is archived separately.
            if (StringUtils2.isEmpty(nameText) && !separatelyCheck.isChecked()) {
                return;
            }
            final CharSequence commentText = commentInput.getText();
            final int port = ((ListEntry) formatCombo.getSelectedItem()).itemId;
            final String key = MiscUtils.appendText(keyInput, new StringBuilder(), "");
            final String reenterKey = keyReenterInput.getText() + "";
            // A key and its re-entry must match exactly, and two empty fields count as a match,
            // meaning no password.
            if (!reenterKey.equals(key)) {
                ToastUtils.show(R.string.key_not_matched);
                return;
            }
            // Compares the item id, so every format except Zip needs the archive add-on; without
            // it the user is asked to update and the dialog stays open.
            if (port != DEFAULT_TYPE && !Addons.archive.checkInstalled(null)) {
                Addons.archive.promptUpdate();
                return;
            }
            long splitSize = 0;
            try {
                final CharSequence splitText = splitLengthInput.getText();
                if (!StringUtils2.isEmpty(splitText)) {
                    // The number is multiplied by the selected unit's size. With a unit of 1024,
                    // "10" gives 10240, which is under the 65536 minimum and is rejected with a
                    // toast, while "100" gives 102400 and is accepted. Text that does not parse is
                    // ignored, leaving splitSize at 0, which means no splitting.
                    final long size = Long.parseLong(splitText.toString()) * ((NamedValue2) splitUnitCombo.getSelectedItem()).size;
                    if (size < 65536) {
                        ToastUtils.show(R.string.archive_split_length);
                        return;
                    }
                    splitSize = size;
                }
            } catch (final Throwable unused) {
            }
            // An empty method combo, as for Tar, yields an empty method name.
            String method = methodCombo.getItemCount() > 0 ? (String) methodCombo.getSelectedItem() : "NONE";
            if (method.equalsIgnoreCase("NONE")) {
                method = "";
            }

            String dictSize = "";
            if (dictSizeCombo.getVisibility() == 0 && dictSizeCombo.getItemCount() > 0) {
                // Turns the shown label into a short size string, e.g. "16 MB" becomes "16m" and
                // "900 KB" becomes "900k"; a hidden combo or an unmatched label leaves it empty.
                switch ((String) dictSizeCombo.getSelectedItem()) {
                    case "64 KB":
                        dictSize = "64k";
                        break;
                    case "1 MB":
                        dictSize = "1m";
                        break;
                    case "2 MB":
                        dictSize = "2m";
                        break;
                    case "3 MB":
                        dictSize = "3m";
                        break;
                    case "4 MB":
                        dictSize = "4m";
                        break;
                    case "6 MB":
                        dictSize = "6m";
                        break;
                    case "8 MB":
                        dictSize = "8m";
                        break;
                    case "12 MB":
                        dictSize = "12m";
                        break;
                    case "16 MB":
                        dictSize = "16m";
                        break;
                    case "24 MB":
                        dictSize = "24m";
                        break;
                    case "32 MB":
                        dictSize = "32m";
                        break;
                    case "48 MB":
                        dictSize = "48m";
                        break;
                    case "64 MB":
                        dictSize = "64m";
                        break;
                    case "96 MB":
                        dictSize = "96m";
                        break;
                    case "128 MB":
                        dictSize = "128m";
                        break;
                    case "192 MB":
                        dictSize = "192m";
                        break;
                    case "256 MB":
                        dictSize = "256m";
                        break;
                    case "384 MB":
                        dictSize = "384m";
                        break;
                    case "512 MB":
                        dictSize = "512m";
                        break;
                    case "768 MB":
                        dictSize = "768m";
                        break;
                    case "1024 MB":
                        dictSize = "1024m";
                        break;
                    case "1536 MB":
                        dictSize = "1536m";
                        break;
                    case "100 KB":
                        dictSize = "100k";
                        break;
                    case "200 KB":
                        dictSize = "200k";
                        break;
                    case "300 KB":
                        dictSize = "300k";
                        break;
                    case "400 KB":
                        dictSize = "400k";
                        break;
                    case "500 KB":
                        dictSize = "500k";
                        break;
                    case "600 KB":
                        dictSize = "600k";
                        break;
                    case "700 KB":
                        dictSize = "700k";
                        break;
                    case "800 KB":
                        dictSize = "800k";
                        break;
                    case "900 KB":
                        dictSize = "900k";
                        break;
                    case "32 KB":
                        dictSize = "32k";
                        break;
                }
            }

            // A hidden or empty word combo sends 0.
            int wordSize = wordSizeCombo.getVisibility() == 0 && wordSizeCombo.getItemCount() > 0 ? (int) wordSizeCombo.getSelectedItem() : 0;

            final int ext;
            // Item ids become the same format codes buildOptions uses; 7z (id 1) takes the default
            // 35.
            switch (port) {
                case 0:
                    ext = 50;
                    break; // Zip
                case 2:
                    ext = 38;
                    break; // Tar
                case 3:
                    ext = 46;
                    break; // WIM
                case 4:
                    ext = 16;
                    break; // GZ
                case 5:
                    ext = 3;
                    break; // BZ2
                case 6:
                    ext = 48;
                    break; // XZ
                case 7:
                    ext = 20;
                    break; // LIZ
                case 8:
                    ext = 22;
                    break; // LZ4
                case 9:
                    ext = 23;
                    break; // LZ5
                case 10:
                    ext = 51;
                    break; // ZST
                case 11:
                    ext = 2;
                    break; // BR
                default:
                    ext = 35;
                    break;
            }
            // The suffix is added to the trimmed name, so "notes.txt" from updateNameExtension
            // becomes "notes.txt.gz" for Gzip and "photos " becomes "photos.zip" for Zip.
            String suffix = "";
            switch (port) {
                case 0:
                    suffix = ".zip";
                    break;
                case 1:
                    suffix = ".7z";
                    break;
                case 2:
                    suffix = ".tar";
                    break;
                case 3:
                    suffix = ".wim";
                    break;
                case 4:
                    suffix = ".gz";
                    break;
                case 5:
                    suffix = ".bz2";
                    break;
                case 6:
                    suffix = ".xz";
                    break;
                case 7:
                    suffix = ".liz";
                    break;
                case 8:
                    suffix = ".lz4";
                    break;
                case 9:
                    suffix = ".lz5";
                    break;
                case 10:
                    suffix = ".zst";
                    break;
                case 11:
                    suffix = ".br";
                    break;
                default:
                    suffix = "";
                    break;
            }

            final ConnectionSettings conn = new ConnectionSettings();
            conn.suffix = suffix;
            conn.port = ext;
            conn.encryption = method;
            conn.password = dictSize;
            conn.flags = wordSize;
            conn.retries = settings.retries;
            conn.timeout = settings.timeout;
            conn.secure = settings.secure;
            // Level, encryption index, encrypt-names flag and block size come from the working
            // state the listeners keep, not from the combos directly.
            conn.maxSize = settings.maxSize; // block size

            // Carries the split volume size in bytes, or 0 when no split is set.
            conn.lastModified = splitSize;
            conn.label = key;
            conn.host = nameText.toString().trim() + suffix;
            conn.readOnly = deleteSourceCheck.isChecked();
            conn.archived = separatelyCheck.isChecked();
            conn.user = commentText.toString().trim();
            // Remember counts only when its checkbox is shown, which is for Zip and 7z.
            conn.hidden = rememberCheck.getVisibility() == 0 && rememberCheck.isChecked();

            try {
                final TableRebuildTask task = this.task;
                // The job is posted to the owner's handler with a 300 ms delay, built from the
                // task's stored fields plus this conn.
                final TaskExecutor owner = (TaskExecutor) task.owner;
                ((Handler) owner.handler).postDelayed(new BundleRunnable((ArchiveJob) task.column, task.tableName, 0L, (AbstractFileSystem) task.dialog, null, conn, (Properties) task.listener), 300L);
            } catch (final Throwable th) {
                // On any failure the exception text is shown and the dialog stays open, and the
                // remembered password is not written.
                ToastUtils.show(th.toString());
                return;
            }
            // When the checkbox is shown, the stored password is overwritten: with the encoded key
            // if remember is checked, or with an encoded empty string otherwise.
            if (rememberCheck.getVisibility() == 0) {
                String name = "";
                if (rememberCheck.isChecked()) {
                    name = key;
                }
                AppImpl.storage.setCustomKey("DEF_PASS_REM", AppUtils3.encodeValue(name));
            }
            // Closes the dialog only after the job has been posted.
            dismiss();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Handles a pick in the format list, where i is the list position. The cache is cleared before
     * the position changes, so the next getSetting reads the new format's options. The position is
     * saved at once, then the controls and name are updated using the item id.
     */
    public final void onItemClick(final AdapterView adapterView, final View view, final int i, final long j) {
        cachedSettings = null;
        settings.port = i;
        AppImpl.storage.setCustomKey("ARCHIVE--FORMAT", settings.port + "");
        final ArrayAdapter adapter = formatCombo.adapter;
        updateVisibility(((ListEntry) (adapter == null ? null : adapter.getItem(i))).itemId);
        updateNameExtension();
    }
}
