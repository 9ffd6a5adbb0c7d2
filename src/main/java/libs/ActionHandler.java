/*
 * Builds and runs the options dialog for a recursive file search: it loads saved search options,
 * fills the widgets, gathers the user's choices on OK, and hands them to a SearchListener. Saved
 * options live in one Properties object cached on AppImpl.storage, which getSearchOption and
 * saveSearchOption both load lazily from the "search_options" preference. The constructor fills
 * every widget from the caller's arguments or those saved options. onClick then reads those same
 * widgets back, converting size fields to bytes and date tags to timestamps. Date views keep their
 * timestamp in the view tag, which pickDate, setDateTag and clearDate read and write.
 */
package libs;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiButton;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Dialog whose public widget fields are assigned once in the constructor and read back in onClick.
 */
public final class ActionHandler extends BaseDialog {

    /**
     * Equals the fallback used by getSearchAlign when no SEARCH_ALIGN option is saved.
     */
    public static final int DEFAULT_SEARCH_ALIGN = 0;

    public final MiEditText inputText;
    public final MiTextView beforeView;
    public final MiTextView afterView;
    public final MiCombo categoryCombo;
    public final MiEditText biggerInput;
    public final MiCombo biggerUnit;
    public final MiEditText smallerInput;
    public final MiCombo smallerUnit;
    public final SearchListener searchListener;
    public final CheckBox currentDirBox;
    public final CheckBox fileContentBox;
    public final CheckBox printBox;
    public final MiCombo alignCombo;
    public final CheckBox archiveBox;
    public final CheckBox metadataBox;
    public final CheckBox ignoreNoSearchBox;

    /**
     * Set on the first OK click so that a second OK only dismisses the dialog instead of searching
     * twice.
     */
    public boolean submitted;

    /**
     * Shared by the constructor and setDateTag so both date views show the same yyyy/MM/dd form.
     */
    public final SimpleDateFormat dateFormat;
    public final String notSpecified;

    /**
     * A date or category argument of zero or less means "not given": dates then show notSpecified,
     * and the category falls back to the saved CATEGORY option.
     */
    public ActionHandler(BrowseActivity activity, String term,
            long beforeDate,
            long afterDate,
            long sizeBigger,
            long sizeSmaller,
            long category,
            boolean showContent,
            boolean showMeta,
            SearchListener lis) {

        super(activity, true, true);

        dateFormat = new SimpleDateFormat("yyyy/MM/dd", LocaleHelper.systemLocale);
        notSpecified = LocaleHelper.getString(R.string.not_specified);

        // One listener instance serves both the before and after date views.
        final ClickListener3 dateLis = new ClickListener3(this, (byte) 2);

        setContentView(ResourceIds.dialog_search);
        setTitleRes(R.string.search_recursively);

        searchListener = lis;

        // main input
        inputText = findViewById(R.id.input_text);
        inputText.setHint(LocaleHelper.getString(R.string.type_the_word));
        if (!StringUtils2.isEmpty(term)) {
            inputText.setText(term);
        }

        inputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputText.setOnEditorActionListener(getEditorActionListener());
        inputText.requestFocus();

        // toggle
        final TextView toggle = findViewById(R.id.options);
        final View container = findViewById(R.id.container);
        // The stored flag, "true" by default, is passed as setPanelHidden's hidden argument, so
        // the options panel starts collapsed until the flag is stored as false.
        final boolean show = Boolean.parseBoolean(AppImpl.storage.getString(
                "adv_search_toggle", "true"));
        setPanelHidden(container, toggle, show);

        toggle.setOnClickListener(new ClickHandler2(container, toggle, (byte) 5));

        // current dir
        currentDirBox = findCheckBox(R.id.search_current_dir);
        currentDirBox.setTypeface(ThemeUtils.typeface);
        currentDirBox.setText(LocaleHelper.getString(R.string.current_folder));
        // Each checkbox starts from its saved option, defaulting to unchecked, and its listener is
        // told which option it toggles by a distinct byte code.
        boolean selected = Boolean
                .parseBoolean(getSearchOption("CURRENT_FOLDER", "false"));
        currentDirBox.setChecked(selected);
        currentDirBox.setOnCheckedChangeListener(new FilterToggleListener((byte) 3));

        // search file contents
        fileContentBox = findCheckBox(R.id.file_contents);
        fileContentBox.setTypeface(ThemeUtils.typeface);
        fileContentBox.setText(LocaleHelper.getString(R.string.file_contents));

        boolean selected2 = Boolean
                .parseBoolean(getSearchOption("FILE_CONTENT", "false"));
        fileContentBox.setChecked(selected2);
        // Hiding matters beyond looks: onClick only counts this box when it is visible, so a
        // hidden box always reports false.
        if (!showContent) {
            fileContentBox.setVisibility(View.GONE);
        }

        fileContentBox.setOnCheckedChangeListener(new FilterToggleListener((byte) 4));

        // search inside archive
        archiveBox = findCheckBox(R.id.inside_archive);
        archiveBox.setTypeface(ThemeUtils.typeface);
        archiveBox.setText(LocaleHelper.getString(R.string.archive_folders));
        boolean selected3 = Boolean
                .parseBoolean(getSearchOption("ARCHIVE_FOLDERS", "false"));
        archiveBox.setChecked(selected3);
        archiveBox.setOnCheckedChangeListener(new FilterToggleListener((byte) 5));

        // search metadata
        metadataBox = findCheckBox(R.id.metadata);
        metadataBox.setTypeface(ThemeUtils.typeface);

        StringBuilder sb = new StringBuilder();
        StringUtils.appendWithSeparator(R.string.metadata, "/", sb);
        sb.append(LocaleHelper.getString(R.string.meta_comment));
        metadataBox.setText(sb.toString());

        boolean selected4 = Boolean
                .parseBoolean(getSearchOption("METADATA", "false"));
        metadataBox.setChecked(selected4);

        if (!showMeta) {
            metadataBox.setVisibility(View.GONE);
        }

        metadataBox.setOnCheckedChangeListener(new FilterToggleListener((byte) 6));

        // search print
        printBox = findCheckBox(R.id.print);
        printBox.setTypeface(ThemeUtils.typeface);
        printBox.setText(LocaleHelper.getString(R.string.print));
        boolean select5 = Boolean
                .parseBoolean(getSearchOption("PRINT", "false"));
        printBox.setChecked(select5);
        printBox.setOnCheckedChangeListener(new FilterToggleListener((byte) 1));

        // ignore no-search
        ignoreNoSearchBox = findCheckBox(R.id.ignore_no_search);
        ignoreNoSearchBox.setTypeface(ThemeUtils.typeface);
        ignoreNoSearchBox.setText(LocaleHelper.getString(R.string.ignore_no_search));
        boolean select6 = Boolean
                .parseBoolean(getSearchOption("IGNORE_NO_SEARCH", "false"));
        ignoreNoSearchBox.setChecked(select6);
        ignoreNoSearchBox.setOnCheckedChangeListener(new FilterToggleListener((byte) 2));

        // search category
        setTextOf(ErrorUtils
                .appendInt(R.string.type, ":", new StringBuilder()), R.id.category_text, false);

        categoryCombo = findViewById(R.id.category);
        final ArrayList<ListEntry> categories = new ArrayList<>();
        // Each entry carries its category value in data[0]; onClick reads it back from the
        // selected entry, and the value chain below maps an incoming value to the entry's
        // position.
        ListEntry allEntry = new ListEntry(0, null, LocaleHelper.getString(R.string.all), new Object[] { 1048576L });
        categories.add(allEntry);
        ListEntry folderEntry = new ListEntry(1, null, LocaleHelper.getString(R.string.folder), new Object[] { 8388608L });
        categories.add(folderEntry);
        ListEntry emptyFileEntry = new ListEntry(2, null, LocaleHelper.getString(R.string.file_empty), new Object[] { 8192L });
        categories.add(emptyFileEntry);
        ListEntry imageLabel = new ListEntry(3, null, LocaleHelper.imageLabel, new Object[] { 16384L });
        categories.add(imageLabel);
        ListEntry audioLabel = new ListEntry(4, null, LocaleHelper.audioLabel, new Object[] { 32768L });
        categories.add(audioLabel);
        ListEntry videoLabel = new ListEntry(5, null, LocaleHelper.videoLabel, new Object[] { 65536L });
        categories.add(videoLabel);
        ListEntry documentLabel = new ListEntry(6, null, LocaleHelper.documentLabel, new Object[] { 131072L });
        categories.add(documentLabel);
        ListEntry archiveLabel = new ListEntry(7, null, LocaleHelper.archiveLabel, new Object[] { 262144L });
        categories.add(archiveLabel);
        ListEntry apkLabel = new ListEntry(8, null, LocaleHelper.apkLabel, new Object[] { 524288L });
        categories.add(apkLabel);

        categoryCombo.setItemList(categories, new ItemClickListener2((byte) 1));

        // A positive category that matches none of the nine values leaves the index at 0, the
        // "all" entry; saved text that cannot be parsed also gives 0.
        int sCategory = 0;
        if (category > 0) {
            if (category == 1048576L) {
                sCategory = 0;
            } else if (category == 8388608L) {
                sCategory = 1;
            } else if (category == 8192L) {
                sCategory = 2;
            } else if (category == 16384L) {
                sCategory = 3;
            } else if (category == 32768L) {
                sCategory = 4;
            } else if (category == 65536L) {
                sCategory = 5;
            } else if (category == 131072L) {
                sCategory = 6;
            } else if (category == 262144L) {
                sCategory = 7;
            } else if (category == 524288L) {
                sCategory = 8;
            }
        } else {
            String saved = getSearchOption("CATEGORY",
                    "0");
            sCategory = AppUtils4.parseIntOr(0, saved);
        }
        // Clamps the index into 0..8 so a stale saved value such as "12" selects the last entry
        // instead of an invalid one.
        sCategory = Math.max(0, Math.min(sCategory, categories.size() - 1));
        categoryCombo.setSelection(sCategory);

        // search align
        alignCombo = findViewById(R.id.search_align);
        alignCombo.setItemArray(EncryptionChecker.getKeywords(), new ItemClickListener2((byte) 2));
        alignCombo.setSelection(getSearchAlign());

        // search date
        beforeView = findViewById(R.id.input_before);
        beforeView.setOnClickListener(dateLis);
        // The tag holds the raw timestamp as a Long; onClick reads it back through toString and
        // parsing.
        beforeView.setTag(beforeDate);
        beforeView.setText(beforeDate > 0 ? dateFormat.format(beforeDate) : notSpecified);

        afterView = findViewById(R.id.input_after);
        afterView.setOnClickListener(dateLis);
        afterView.setTag(afterDate);
        afterView.setText(afterDate > 0 ? dateFormat.format(afterDate) : notSpecified);

        // search size
        biggerInput = findViewById(R.id.input_bigger);
        biggerUnit = findViewById(R.id.bigger_unit);
        // Both size fields obtain their editor listener from getEditorActionListener, which builds
        // it on the first call and returns the cached instance after that.
        bindSizeField(sizeBigger, biggerInput, biggerUnit, "BIGGER_UNIT",
                getEditorActionListener());
        smallerInput = findViewById(R.id.input_smaller);
        smallerUnit = findViewById(R.id.smaller_unit);
        bindSizeField(sizeSmaller, smallerInput, smallerUnit, "SMALLER_UNIT",
                getEditorActionListener());

        setBoldText(R.id.options, R.string.options);

        setPlainTextOf(R.id.size_bigger_text, R.string.size_bigger);
        setPlainTextOf(R.id.size_smaller_text, R.string.size_smaller);
        setPlainTextOf(R.id.date_before_text, R.string.date_before);
        setPlainTextOf(R.id.date_after_text, R.string.date_after);

        // Deferred by 300 ms, so it runs after the constructor has returned.
        inputText.postDelayed(new ActionRunnable2(this, (byte) 19), 300);

        setOkTextRes(R.string.go);
    }

    /**
     * Loads the options from the "search_options" preference only once, then reuses the Properties
     * cached on storage.searchOptions for every later call.
     */
    public static String getSearchOption(String key, String defaultVal) {
        SettingsStore storage = AppImpl.storage;
        Properties properties = storage.searchOptions;
        if (properties == null) {
            properties = storage.loadProperties("search_options");
            storage.searchOptions = properties;
        }
        return properties.getProperty(key, defaultVal);
    }

    public static int getSearchAlign() {
        // Text that cannot be parsed gives -1, while a missing key gives 0.
        return AppUtils4.parseIntOr(-1, getSearchOption("SEARCH_ALIGN",
                String.valueOf(0)));
    }

    /**
     * The collapsed arrow points left in right-to-left layouts and right otherwise, and sits on
     * the trailing or leading side to match; an expanded panel shows the down arrow.
     */
    public static void setPanelHidden(View container, TextView toggle, boolean hidden) {
        container.setVisibility(hidden ? View.GONE : View.VISIBLE);
        Drawable drawable = ThemeUtils.getDrawable(hidden ? LocaleHelper.rtl ? IconRes.icon_arrow_left
                : IconRes.icon_arrow_right
                : IconRes.icon_arrow_down, false, false);
        toggle.setCompoundDrawablesWithIntrinsicBounds(LocaleHelper.rtl ? null
                : drawable, null, LocaleHelper.rtl ? drawable : null, null);
    }

    /**
     * Updates the shared Properties in memory, then rewrites the whole set into the
     * "search_options" preference so the change survives a restart.
     */
    public static void saveSearchOption(String key, String value) {
        SettingsStore storage = AppImpl.storage;
        Properties properties = storage.searchOptions;
        if (properties == null) {
            properties = storage.loadProperties("search_options");
            storage.searchOptions = properties;
        }
        properties.setProperty(key, value);

        // persist all options as "key=value" lines
        SettingsStore storage1 = AppImpl.storage;
        Properties properties1 = storage1.searchOptions;
        if (properties1 == null) {
            properties1 = storage1.loadProperties("search_options");
            storage1.searchOptions = properties1;
        }
        SharedPreferences.Editor editor = storage1.editor;
        Pattern pattern = AppUtils2.appDataPattern;
        Enumeration enumeration = properties1.propertyNames();
        String serialized = "";
        // Builds one "name=value" line per option; the order follows the Properties enumeration,
        // not insertion order.
        while (enumeration.hasMoreElements()) {
            String name = "" + enumeration.nextElement();
            serialized = StringUtils.newBuilder(serialized, name, "=").append(properties1.getProperty(name))
                    .append("\n").toString();
        }
        // commit writes synchronously, so the saved string is in place when this method returns.
        editor.putString("search_options", serialized.trim());
        editor.commit();
        storage1.searchOptions = properties1;
    }

    /**
     * A unit index saved under key is kept if it lies in 0..3; otherwise the unit is chosen from
     * the value's size, e.g. value 2048 is at least 1024 but below 1048576, so index 1 is used.
     */
    public static void bindSizeField(long value, final MiEditText input, MiCombo unit, String key,
            TextView.OnEditorActionListener lis) {

        final NamedValue2[] units = DisplayUtils.getSizeUnits();
        int unitsIndices = AppUtils4.parseIntOr(-1, getSearchOption(key, "-1"));
        if (unitsIndices < 0 || unitsIndices > 3) {
            if (value >= 1073741824L) {
                unitsIndices = 3;
            } else if (value >= 1024 * 1024) {
                unitsIndices = 2;
            } else if (value >= 1024) {
                unitsIndices = 1;
            } else {
                unitsIndices = 0;
            }
        }
        // Integer division, so the field shows whole units and any remainder below one unit is
        // dropped.
        input.setText(value / units[unitsIndices].size + "");
        // Refills an emptied field with "0" when it loses focus, so sizeInBytes later reads 0
        // rather than failing to parse.
        input.setOnFocusChangeListener((v, hasFocus) -> {
            MiEditText editText = (MiEditText) v;
            Editable text = editText.getText();
            if (!hasFocus) {
                if (StringUtils2.isEmpty(text)) {
                    editText.setText("0");
                }
            }
        });
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        if (lis != null) {
            input.setOnEditorActionListener(lis);
        }
        input.setSelectAllOnFocus(true);
        unit.setItemArray(units, null);
        unit.setSelection(unitsIndices);

        // Given the same key, so a changed unit can be saved under it and restored by the index
        // check above.
        unit.setListener(new UnitChangeListener(key));
    }

    /**
     * Multiplies the typed number by the selected unit's size; empty or non-numeric text parses as
     * -1, giving minus one unit's size.
     */
    public static long sizeInBytes(MiEditText input, MiCombo selected) {
        final long v = AppUtils4.parseLongOr(-1L, input.getText().toString());
        final NamedValue2 unit = (NamedValue2) selected.getSelectedItem();
        return v * unit.size;
    }

    /**
     * A tag of 18,000,000 ms (five hours) or less counts as unset, so the picker opens on the
     * current time instead of near the epoch.
     */
    public final void pickDate(final View v) {
        final long ts = (Long) v.getTag();
        long validTs = ts;
        // 5 * 3_600_000 = 18,000,000 still fits in an int, so the comparison with the long ts
        // needs no long literal.
        if (ts <= 5 * 3_600_000) {
            validTs = System.currentTimeMillis();
        }
        AppDialog.showDatePicker(activity, R.string.select, validTs, new ClickDispatcher(this, v, (byte) 0),
                new ClickDispatcher(this, v, (byte) 1), R.string.clear, false);
    }

    /**
     * setRunning and isInputShown both use activity.stopped, so a value set through one is what
     * the other returns.
     */
    @Override
    public final void setRunning(boolean flag) {
        activity.stopped = flag;
    }

    @Override
    public final boolean isInputShown() {
        return activity.stopped;
    }

    public final void showKeyboard() {
        AppUtils2.toggleKeyboard(activity, inputText, true);
    }

    /**
     * Built on the first call and cached in editorActionListener; it is tied to whatever okButton
     * holds at that moment, and later calls return the same instance.
     */
    @Override
    public final TextView.OnEditorActionListener getEditorActionListener() {
        TextView.OnEditorActionListener listener = editorActionListener;
        if (listener == null) {
            MiButton button = okButton;
            return editorActionListener = new EditorActionListener(button, (byte) 1);
        }
        return listener;
    }

    /**
     * Uses the same five-hour cutoff as pickDate: a picked time at or below it is stored as 0 and
     * shown as notSpecified.
     */
    public final void setDateTag(View v, Object[] data) {
        long time = (Long) data[0];
        if (time <= 5 * 3_600_000) {
            time = 0;
        }
        v.setTag(time);
        ((MiTextView) v).setText(time <= 0 ? notSpecified : dateFormat.format(time));
    }

    public final CheckBox findCheckBox(int id) {
        CheckBox item = (CheckBox) findViewById(id);
        item.setButtonDrawable(ThemeUtils.getCheckBackground());
        return item;
    }

    /**
     * Stores a Long 0 so onClick parses it as 0, the same value an unset date carries from the
     * constructor.
     */
    public final void clearDate(View v) {
        v.setTag(0L);
        ((MiTextView) v).setText(notSpecified);
    }

    /**
     * Any click other than OK, or any OK after the first, only hides the keyboard and dismisses
     * without searching.
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() != R.id.ok || submitted) {
            hideKeyboard(inputText);
            dismiss();
            return;
        }

        // Set before any value is read so a repeated click during this call takes the dismiss-only
        // branch.
        submitted = true;
        final String term = inputText.getText().toString();
        hideKeyboard(inputText);

        // Recursive unless the current-folder box is both visible and checked; a hidden box
        // therefore means recursive.
        final boolean recursive = currentDirBox.getVisibility() != View.VISIBLE
                || !currentDirBox.isChecked();
        final boolean ignoreNoSearch = ignoreNoSearchBox.getVisibility() == View.VISIBLE
                && ignoreNoSearchBox.isChecked();
        final int searchAlign = alignCombo.getSelectedIndex();
        // The selected entry's data[0] holds the Long category value assigned when the list was
        // built.
        final long category = (Long) ((ListEntry) categoryCombo.getSelectedItem()).data[0];

        // The tags are always Longs, so the -1 fallback is reached only if a tag was replaced by
        // unparseable text.
        final long beforeDate = AppUtils4.parseLongOr(-1L, beforeView.getTag().toString());
        final long afterDate = AppUtils4.parseLongOr(-1L, afterView.getTag().toString());

        final long sizeBigger = sizeInBytes(biggerInput, biggerUnit);
        final long sizeSmaller = sizeInBytes(smallerInput, smallerUnit);

        final boolean content = fileContentBox.getVisibility() == View.VISIBLE
                && fileContentBox.isChecked();
        final boolean zip = archiveBox.getVisibility() == View.VISIBLE && archiveBox.isChecked();
        final boolean meta = metadataBox.getVisibility() == View.VISIBLE && metadataBox.isChecked();
        final boolean p = printBox.getVisibility() == View.VISIBLE && printBox.isChecked();

        searchListener.onSearch(term, recursive, ignoreNoSearch, searchAlign,
                category, beforeDate, afterDate, sizeBigger, sizeSmaller,
                content, zip, meta, p);
        /*
         * 0: term
         * 1: not limited to the current folder
         * 2: ignore no-search flag
         * 3: align
         * 4: category
         * 5: date before
         * 6: date after
         * 7: size bigger
         * 8: size smaller
         * 9: inside file contents
         * 10: inside archives
         * 11: inside file metadata/comments
         * 12: print
         */
        dismiss();
    }
}
