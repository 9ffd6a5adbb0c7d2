/*
 * Shows an Android string resource file (plain strings, plurals or string arrays) as a grid of
 * editable values beside reference values, and writes the edited values back. onCreate builds the
 * toolbar, filter bar, filter box and grid, then loadFromIntent runs a LocalizeIntentTask on
 * loadThread. detectResource tells a file's kind from its first lines. selectResource fills
 * defaultValues from the edited file and translations either from a sibling values/ file or from
 * the app's own compiled resources, then posts UI tasks. refreshAdapter rebuilds the grid on
 * adapterThread, and saveTranslations serializes defaultValues to XML and copies it over the file.
 * The hasChanges flag makes leaving or switching files go through confirmCommit.
 */
package com.fenbemex.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.CursorWindow;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.icu.text.PluralRules;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiSpinner;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import libs.MessageDialog;
import libs.DispatchFunction;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.TextChangeWatcher;
import libs.PushbackLineReader;
import libs.Cursor2;
import libs.LocalizedPluralResources;
import libs.DividerDecoration;
import libs.ToastUtils;
import libs.LocaleHelper;
import libs.ActivityHost;
import libs.ErrorThrower;
import libs.IoUtils;
import libs.StringBuilders;
import libs.LocalizeTask;
import libs.SdFileSystem;
import libs.RefreshTask;
import libs.RefreshListener;
import libs.BaseDialog;
import libs.LocalizeIntentTask;
import libs.ActivityClickListener;
import libs.ParentView;
import libs.FileEntry7;
import libs.DisplayUtils;
import libs.ViewUtils;
import libs.DeviceInfo;
import libs.AppUtils2;
import libs.AppUtils3;
import libs.Charsets2;
import libs.TextFilterBar;
import libs.AccessibilityUtils;
import libs.ThemeUtils;
import libs.StringUtils2;
import libs.AppLogger;
import libs.LocaleRules;
import libs.SlidingPanelHost;
import libs.ResourceIds;
import libs.ResourceEntry;
import libs.InterruptibleThread;
import libs.ViewClickListener2;
import libs.AppUtils4;

public class LocalizeActivity extends ActivityHost {

    // Resource kinds: 1 = strings, 2 = plurals, 3 = string arrays
    public static final int wideColumnWidth = DisplayUtils.mediumTextSize * 6;
    /**
     * Half the display width, used for every non-hidden cell unless the three-column plural layout
     * applies; onConfigurationChanged recomputes it and narrowColumnWidth.
     */
    public static int halfScreenWidth = DisplayUtils.getDisplaySize().x / 2;
    /**
     * The display width left after the wide column, split between two columns; for example, a
     * 1080-pixel display with a wideColumnWidth of 240 gives (1080 - 240) / 2 = 420.
     */
    public static int narrowColumnWidth = (DisplayUtils.getDisplaySize().x - wideColumnWidth) / 2;
    /**
     * Static so createCell, formatKey and saveTranslations can read the entry that selectResource
     * last chose.
     */
    public static ResourceEntry currentResource;
    /**
     * When true, createCell gives cells of view type 0 a zero size, so only the value columns take
     * space.
     */
    public static boolean hideFirstColumn;
    public final Handler uiHandler = AppUtils4.mainHandler();
    /**
     * Indexed in step with targetResources: selectResource reads the same index from both, and an
     * entry here may be null when no reference file exists.
     */
    public final ArrayList baseResources = new ArrayList<>();
    public final ArrayList targetResources = new ArrayList<>();
    /**
     * Reference values for the current resource, keyed the same way as defaultValues: "name" for
     * strings, "name+quantity" for plurals and "name+0001" and so on for array items.
     */
    public final LinkedHashMap translations = new LinkedHashMap<>();
    /**
     * Values of the file being edited; this map, not translations, is what saveTranslations writes
     * back. Writers and the saver lock on it.
     */
    public final LinkedHashMap defaultValues = new LinkedHashMap<>();
    public final ViewClickListener2 clickListener = new ViewClickListener2(this, (byte) 6);
    public final RefreshTask refreshRunnable = new RefreshTask(this, (byte) 1);
    public final int textPrimaryColor = ThemeUtils.getColor("TEXT_GRID_PRIMARY", "#000000");
    public final int textPrimaryInverseColor = ThemeUtils.getColor("TEXT_GRID_PRIMARY_INVERSE", "#000000");
    public final int textSecondaryColor = ThemeUtils.getColor("TEXT_GRID_SECONDARY", "#000000");
    public SlidingPanelHost refreshLayout;
    public ParentView gridView;
    public TextFilterBar filterBar;
    public MiEditText filterInput;
    public MatrixCursor resultCursor;
    public FileEntry7 originalFile;
    public boolean useAppResources;
    public boolean disableFallback;
    public boolean noBaseValues;
    /**
     * Set when the user edits a value; it gates back navigation and file switching, and is cleared
     * only after a save whose copied size matches.
     */
    public boolean hasChanges;
    public boolean rtlLocale;
    public String localeCode;
    /**
     * Each background job keeps its own thread so a new request can interrupt the previous one of
     * the same kind.
     */
    public InterruptibleThread loadThread;
    public InterruptibleThread adapterThread;
    public InterruptibleThread saveThread;
    public String lastLocale;
    public int lastIndex;
    public String selectedFileName;
    public TextView subtitleView;
    public TextView titleView;

    /**
     * Does nothing while a save is still running, that is, while saveThread exists and its
     * interrupt flag is not yet set. Otherwise it asks for confirmation when there are edits and
     * passes isExit to both dialog listeners so either answer knows whether to leave afterwards;
     * with no edits it only shows a toast.
     */
    public final void confirmCommit(boolean isExit) {
        if ((saveThread == null || saveThread.interruptFlag)) {
            if (hasChanges) {
                BaseDialog dialog = new MessageDialog(this, LocaleHelper.getString(R.string.commit_changes), LocaleHelper.getString(R.string.are_you_sure), 0);
                dialog.okListener = new ActivityClickListener(this, isExit, (byte) 0);
                dialog.cancelListener = new ActivityClickListener(this, isExit, (byte) 1);
                dialog.setOkTextRes(R.string.yes);
                dialog.setCancelTextRes(R.string.no);
                dialog.setCancelable(true);
                dialog.show();
            } else {
                ToastUtils.showToast(this, R.string.no_changes, 0, false);
            }
        }
    }

    /**
     * Clears output, then flattens the file into single-level keys by kind. For example, a plural
     * "days" with items "one" and "other" gives keys "days+one" and "days+other", and a string
     * array "planets" gives "planets+0001", "planets+0002" and so on. Any error clears output
     * again, so a half-read file never leaves partial rows.
     */
    public final void loadEntries(ResourceEntry resource, LinkedHashMap output) {
        output.clear();
        InputStream stream = null;
        try {
            stream = resource.file.openStream(0L);
            int kind = resource.kind;
            if (kind == 2) {
                Map nested = LocaleHelper.parsePlurals(stream);
                if (nested != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) nested.entrySet()) {
                        for (Map.Entry sub : (Set<Map.Entry>) ((Map) entry.getValue()).entrySet()) {
                            output.put((String) entry.getKey() + "+" + (String) sub.getKey(), (String) sub.getValue());
                        }
                    }
                    // Only when filling translations with plurals: every key already in
                    // defaultValues that the reference file lacks gets an empty entry, so each
                    // edited quantity has a matching row. This relies on defaultValues being
                    // loaded first, which selectResource does.
                    if (output == translations) {
                        for (String key : (Set<String>) defaultValues.keySet()) {
                            if (output.get(key) == null) {
                                output.put(key, "");
                            }
                        }
                    }
                }
            } else if (kind == 3) {
                Map parsed = LocaleHelper.parseStringArrays(stream);
                if (parsed != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) parsed.entrySet()) {
                        int idx = 0;
                        for (String val : ((String[]) entry.getValue())) {
                            // One-based and zero-padded to four digits so string order matches
                            // item order for up to 9999 items; app-resource loading in
                            // selectResource uses the same format.
                            String key = (String) entry.getKey() + "+" + String.format(Locale.ENGLISH, "%04d", ++idx);
                            output.put(key, val);
                        }
                    }
                }
            } else if (kind == 1) {
                ConcurrentHashMap flat = LocaleHelper.parseStrings(stream);
                if (flat != null) {
                    output.putAll(flat);
                }
            }
            // Closes the stream on the success path; the catch block covers the failure path.
            IoUtils.closeQuietly(stream);
        } catch (Throwable th) {
            try {
                output.clear();
            } finally {
                IoUtils.closeQuietly(stream);
            }
        }
    }

    /**
     * A null intent ends the activity. Otherwise the refresh indicator is shown and any live load
     * thread is interrupted before a new LocalizeIntentTask is started on loadThread.
     */
    public final void loadFromIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        refreshLayout.setRefreshing(true);
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
        }
        loadThread = new InterruptibleThread(new LocalizeIntentTask(this, intent, (byte) 1));
        loadThread.start();
    }

    /**
     * Looks for a file of the same name under a "values" folder joined onto the parent of the base
     * file's directory path. It returns null when app resources are the reference, when fallback
     * is disabled, or when the file system finds nothing at that path.
     */
    public final ResourceEntry findValuesEntry(FileEntry7 baseFile, int kind) {
        ResourceEntry entry = null;
        if (!useAppResources && !disableFallback) {
            String path = StringUtils2.joinPath(StringUtils2.getParentPath(baseFile.getParentPath()), "values/" + baseFile.name);
            FileEntry7 child = baseFile.getFileSystem().lookup(path);
            if (child != null) {
                entry = new ResourceEntry();
                entry.file = child;
                entry.kind = kind;
            }
        }
        return entry;
    }

    /**
     * Sorts a key into emptyKeys when its edited value is empty or missing, and into fallbackKeys
     * otherwise.
     */
    public final void sortKey(ArrayList fallbackKeys, ArrayList emptyKeys, String key) {
        if (StringUtils2.isEmpty((CharSequence) defaultValues.get(key))) {
            emptyKeys.add(key);
        } else {
            fallbackKeys.add(key);
        }
    }

    /**
     * Called after a successful save; it leaves through the superclass so the hasChanges check in
     * onBackPressed is skipped.
     */
    public final void finishIf(boolean isExit) {
        if (isExit) super.onBackPressed();
    }

    /**
     * With unsaved edits, only the commit prompt is shown and nothing is switched. Otherwise the
     * maps are refilled for the entry at index and UI tasks are posted before and after loading.
     * An index past targetResources returns right after the first post.
     */
    public final void selectResource(int index) {
        if (hasChanges) {
            confirmCommit(false);
            return;
        }

        uiHandler.post(new LocalizeTask(this, (byte) 2));
        if (index >= targetResources.size()) return;
        currentResource = (ResourceEntry) targetResources.get(index);
        ResourceEntry baseResource = (ResourceEntry) baseResources.get(index);
        uiHandler.post(new LocalizeTask(this, (byte) 3));
        // Other code locks these maps, so they are cleared under the same locks.
        synchronized (translations) {
            translations.clear();
        }
        synchronized (defaultValues) {
            defaultValues.clear();
        }

        // The edited file is loaded before the reference so the plural padding in loadEntries can
        // see its keys.
        loadEntries(currentResource, defaultValues);

        if (!useAppResources && !disableFallback) {
            if (baseResource != null) {
                loadEntries(baseResource, translations);

                this.noBaseValues = false;
                // Only plurals keep the first column; for strings and arrays view type 0 is
                // hidden.
                hideFirstColumn = currentResource.kind != 2;
            } else {
                // Without a reference file the grid shows the first column at half width, and
                // formatKey shows plural keys as "name (quantity)".
                this.noBaseValues = true;
                hideFirstColumn = false;
            }
        } else {
            // Reference values come from the app's own resources here: field names of the
            // generated R classes are enumerated by reflection and resolved by getIdentifier
            // against the app package.
            ResourceEntry resource = currentResource;
            Resources context = AppUtils4.appContext.getResources();
            LocalizedPluralResources localizedResources = null;
            int[] bagIds = null;
            String target = null;
            Field[] fields = null;

            if (resource.kind == 2) {
                target = "plurals";
                fields = R.plurals.class.getDeclaredFields();
                Locale locale = LocaleHelper.parseLocale(localeCode);
                LocalizedPluralResources cached = LocaleHelper.pluralResources;
                // A cached LocalizedPluralResources is reused only when its locale equals the
                // requested one; if building a new one fails, the old cache stays.
                if (cached == null || !LocaleHelper.localesEqual(locale, (Locale) cached.locale)) {
                    try {
                        LocaleHelper.pluralResources = new LocalizedPluralResources(AppUtils4.appContext, locale);
                    } catch (Exception e) {
                    }
                }
                localizedResources = LocaleHelper.pluralResources;
                // With ICU support, the quantities to read are the locale's plural keywords, in
                // the set's iteration order; for example, keywords "one" and "other" give a
                // two-entry bagIds.
                if (DeviceInfo.supportsIcu()) {
                    Set<String> keywords = null;
                    try {
                        PluralRules rules = PluralRules.forLocale(locale);
                        if (rules != null) {
                            keywords = rules.getKeywords();
                            if (keywords.size() > 0) {
                                bagIds = new int[keywords.size()];
                            }
                        }
                    } catch (Throwable th) {
                    }
                    if (bagIds != null) {
                        try {
                            int position = 0;
                            for (String keyword : keywords) {
                                // Internal attribute ids of the plural quantities
                                int quantity;
                                switch (keyword) {
                                    case "few":
                                        quantity = 16777224;
                                        break;
                                    case "one":
                                        quantity = 16777222;
                                        break;
                                    case "two":
                                        quantity = 16777223;
                                        break;
                                    case "many":
                                        quantity = 16777225;
                                        break;
                                    case "zero":
                                        quantity = 16777221;
                                        break;
                                    default:
                                        quantity = 16777220;
                                        break;
                                }
                                bagIds[position] = quantity;
                                position++;
                            }
                        } catch (Throwable th) {
                        }
                    }
                }
                // Used when ICU is unsupported, has no rules or keywords, or throws while building
                // the array.
                if (bagIds == null) {
                    bagIds = LocaleRules.defaultQuantities;
                }
            } else if (resource.kind == 3) {
                target = "array";
                fields = R.array.class.getDeclaredFields();
            } else if (resource.kind == 1) {
                target = "string";
                fields = R.string.class.getDeclaredFields();
            }

            if (fields != null) {
                for (Field field : fields) {
                    String name = field.getName();
                    int id = context.getIdentifier(name, target, AppUtils4.packageName());
                    // An id of 0 means the app has no resource of that name and type, so the field
                    // is skipped.
                    if (id != 0) {
                        if (resource.kind == 2) {
                            int i = 0;
                            int length = bagIds.length;
                            while (i < length) {
                                int quantity = bagIds[i];
                                // Each quantity's text is read through a reflected method on the
                                // localized resources' assets. A missing method or an exception
                                // gives an empty string, so every quantity still gets a row keyed
                                // "name+quantity", matching loadEntries.
                                Method method = (Method) localizedResources.getResourceBagText;
                                Object obj = null;
                                if (method != null) {
                                    try {
                                        obj = method.invoke(((Resources) localizedResources.resources).getAssets(), Integer.valueOf(id), Integer.valueOf(quantity));
                                    } catch (Throwable th) {
                                        obj = null;
                                    }
                                }
                                String quantityName;
                                // Reverses the keyword mapping above so keys use the same quantity
                                // names as the XML; any id not listed maps to "other".
                                switch (quantity) {
                                    case 16777221:
                                        quantityName = "zero";
                                        break;
                                    case 16777222:
                                        quantityName = "one";
                                        break;
                                    case 16777223:
                                        quantityName = "two";
                                        break;
                                    case 16777224:
                                        quantityName = "few";
                                        break;
                                    case 16777225:
                                        quantityName = "many";
                                        break;
                                    default:
                                        quantityName = "other";
                                        break;
                                }
                                translations.put(StringBuilders.concat(name, "+", quantityName), obj != null ? obj.toString() : "");
                                i++;
                            }
                        } else if (resource.kind == 3) {
                            int idx = 0;
                            for (String val : context.getStringArray(id)) {
                                StringBuilder builder = StringBuilders.builder(name, "+");
                                translations.put(builder.append(String.format(Locale.ENGLISH, "%04d", ++idx)).toString(), val.toString());
                            }
                        } else if (resource.kind == 1) {
                            translations.put(name, context.getString(id));
                        }
                    }
                }
            }

            this.noBaseValues = false;
            hideFirstColumn = currentResource.kind != 2;
        }

        // Posted after both maps are filled so the UI reads complete data.
        uiHandler.post(new LocalizeTask(this, (byte) 4));
    }

    /**
     * Width rules: view type 0 gets a 0 by 0 size when hideFirstColumn is set. For plurals with a
     * reference file, view type 0 is wideColumnWidth and other types are narrowColumnWidth. In all
     * other cases the width is halfScreenWidth, with wrap_content height.
     */
    public final TextView createCell(int viewType) {
        TextView textView = new TextView(this);
        textView.setTypeface(ThemeUtils.primaryTypeface);
        textView.setMaxLines(3);
        textView.setLayoutParams(viewType == 0 && hideFirstColumn ? new LinearLayout.LayoutParams(0, 0) : new LinearLayout.LayoutParams(viewType == 0 && !noBaseValues && currentResource.kind == 2 ? wideColumnWidth : !noBaseValues && currentResource.kind == 2 ? narrowColumnWidth : halfScreenWidth, -2));
        textView.setPadding(DisplayUtils.size10 + DisplayUtils.size5, DisplayUtils.size10, DisplayUtils.size5 + DisplayUtils.size10, DisplayUtils.size10);
        ViewUtils.setEllipsize(textView, TextUtils.TruncateAt.END);
        textView.setTextSize(0, DisplayUtils.mediumTextSize);
        return textView;
    }

    public final ResourceEntry detectResource(FileEntry7 file) {
        ResourceEntry entry = null;
        if (file.extension.equals("xml")) {
            PushbackLineReader reader = null;
            boolean needDir = StringUtils2.isEmpty(localeCode);

            try {
                reader = new PushbackLineReader(new InputStreamReader(new BufferedInputStream(file.openStream(0L))), SdFileSystem.bufferSize);
                int lineCount = 0;
                int flag = 0;
                while (true) {
                    String line = reader.readLine();
                    if (line == null) break;
                    lineCount++;
                    if (lineCount >= 10) {
                        break;
                    }
                    line = line.trim();
                    if (line.length() > 0) {
                        if (line.indexOf("<plurals ") >= 0) {
                            flag = 2;
                        } else if (line.indexOf("<string-array ") >= 0) {
                            flag = 3;
                        } else {
                            int pos = line.indexOf("<string ");
                            if (pos >= 0) {
                                if (needDir) {
                                    try {
                                        // The text is taken between the first '>' after the tag
                                        // and the next '<' on the same line; start > 1 rejects a
                                        // missing '>' (indexOf gives -1, so start is 0) and end >
                                        // start needs non-empty text. For example, <string
                                        // name="a">text</string> yields "text".
                                        int start = line.indexOf('>', pos + 1) + 1;
                                        int end = line.indexOf('<', start);
                                        if (start > 1 && end > start) {
                                            String text = line.substring(start, end);
                                            if (!StringUtils2.isEmpty(text)) {
                                                for (char c : text.toCharArray()) {
                                                    Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
                                                    if (unicodeBlock == Character.UnicodeBlock.ARABIC ||
                                                            unicodeBlock == Character.UnicodeBlock.HEBREW) {
                                                        rtlLocale = true;
                                                        // Ends only the character loop; localeCode is still
                                                        // set below.
                                                        break;
                                                    }
                                                }
                                                localeCode = "";
                                            }
                                        }
                                    } catch (Throwable th) {
                                    }

                                }
                                flag = 1;
                            }
                        }
                        if (flag != 0) {
                            entry = new ResourceEntry();
                            entry.file = file;
                            entry.kind = flag;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                // Read errors are logged and null is returned.
                AppLogger.errorText("LocalizeAct", "CHECK_RESOURCE", StringUtils2.stackTraceOf(e));
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
        return entry;
    }

    /**
     * With fallback disabled, the original file is returned. Otherwise the original file and a
     * temp path named "values-" plus localeCode plus ".mil" are passed to
     * PreferenceActivity.zipFolder, and its result is returned.
     */
    public final FileEntry7 localizedFile() {
        return disableFallback ? originalFile : PreferenceActivity.zipFolder(originalFile, StringUtils2.joinPath(AppUtils2.getTempDir(), "values-" + localeCode + ".mil"));
    }

    /**
     * Turns an internal key into a row label. For plurals, "days+one" becomes "days (one)" without
     * a reference file and "ONE" with one; for other kinds, "planets+0003" becomes "planets 3".
     * Keys with no '+', or with '+' first, are returned unchanged.
     */
    public final String formatKey(String key) {
        int pos = key.indexOf('+');
        if (pos > 0) {
            if (currentResource.kind == 2) {
                if (noBaseValues) {
                    key = key.replace("+", " (") + ")";
                } else {
                    key = key.substring(pos + 1).toUpperCase(Locale.ENGLISH);
                }
            } else {
                key = new StringBuilder(key.substring(0, pos)).append(" ").append(Integer.parseInt(key.substring(pos + 1))).toString();
            }
        }
        return key;
    }

    /**
     * Writes a full resources XML to a temp file named "lang-" plus the current time in
     * milliseconds. Keys are sorted, and since '+' sorts below letters, digits, '_' and '.', each
     * name's items end up next to each other. Empty values are left out of the output.
     */
    public final void saveTranslations(boolean finishAfter) {
        BufferedWriter writer = null;
        FileEntry7 newFile = null;
        try {
            final File tmpFile = new File(StringUtils2.joinPath(AppUtils2.getTempDir(), "lang-" + System.currentTimeMillis()));
            SdFileSystem.createFile(tmpFile);
            writer = new BufferedWriter(new OutputStreamWriter(SdFileSystem.openOutputStream(tmpFile, false), Charsets2.UTF8), SdFileSystem.bufferSize);

            writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<resources>\n");

            final ArrayList keys = new ArrayList<>(defaultValues.keySet());
            Collections.sort(keys);
            boolean flag = false;
            synchronized (defaultValues) {
                String lastKey = "";

                for (Object item : keys) {
                    String key = (String) item;
                    String defaultValue = (String) defaultValues.get(key);
                    if (!StringUtils2.isEmpty(defaultValue)) {
                        // Quotes are escaped before the value is embedded; names and quantities
                        // are written as they are.
                        defaultValue = StringUtils2.escapeQuotes(defaultValue);

                        if (currentResource.kind == 2) {
                            String[] array = key.split("\\+");
                            String plural = array[0];
                            String quantity = array[1];

                            // flag records whether a group element is open. For sorted keys
                            // "a+one", "a+other", "b+one", "a" is opened, then closed when "b"
                            // arrives, and "b" is closed after the loop.
                            if (!plural.equals(lastKey)) {
                                if (!StringUtils2.isEmpty(lastKey)) {
                                    writer.write("    </plurals>\n");
                                    flag = false;
                                }
                                if (!flag) {
                                    writer.write("    <plurals name=\"" + plural + "\">\n");
                                    flag = true;
                                }
                                lastKey = plural;
                            }
                            // The quantity attribute comes from the part of the key after '+'.
                            writer.write("        <item quantity=\"" + quantity + "\">" + defaultValue + "</item>\n");
                        } else if (currentResource.kind == 3) {
                            String name = key.split("\\+")[0];

                            if (!name.equals(lastKey)) {
                                if (!StringUtils2.isEmpty(lastKey)) {
                                    writer.write("    </string-array>\n");
                                    flag = false;
                                }
                                if (!flag) {
                                    writer.write("    <string-array name=\"" + name + "\">\n");
                                    flag = true;
                                }
                                lastKey = name;
                            }
                            writer.write("        <item>" + defaultValue + "</item>\n");
                        } else if (currentResource.kind == 1) {
                            writer.write("    <string name=\"" + key + "\">" + defaultValue + "</string>\n");
                        }
                    }
                }
            }

            // Closes the last open group, if any.
            if (currentResource.kind == 2 && flag) {
                writer.write("    </plurals>\n");
            } else if (currentResource.kind == 3 && flag) {
                writer.write("    </string-array>\n");
            }

            writer.write("</resources>");

            // Closed before copying so all buffered text is in the file whose size is compared.
            IoUtils.closeQuietly(writer);
            FileEntry7 tmpEntry = SdFileSystem.toFileEntry(tmpFile);
            // The copy counts as successful only when it returns a file whose size equals the temp
            // file's; otherwise the exception below logs the error, shows "failed" and leaves
            // hasChanges set.
            newFile = AppUtils3.copyToPath(tmpEntry, currentResource.file.path, true);
            if (newFile != null) {
                if (newFile.size == tmpEntry.size) {
                    hasChanges = false;
                    // Only when app resources are edited and localeCode begins with the current
                    // locale's language, for example "de-rAT" with "de", is
                    // LocaleHelper.applyLocale called.
                    if (useAppResources && LocaleHelper.currentLocale != null && localeCode.startsWith(LocaleHelper.currentLocale.getLanguage())) {
                        LocaleHelper.applyLocale();
                    }
                    ToastUtils.showMessage(R.string.done);
                    finishIf(finishAfter);
                } else throw new Exception("NULL!");
            } else throw new Exception("NULL!");
        } catch (Throwable e) {
            AppLogger.errorText("LocalizeAct", "COMMIT", StringUtils2.stackTraceOf(e));
            ToastUtils.showMessage(R.string.failed);
        } finally {
            IoUtils.closeQuietly(writer);
            // Interrupting saveThread sets the flag that confirmCommit checks, so commits are
            // allowed again whether the save worked or not.
            saveThread.interrupt();
            if (newFile != null) {
                DeviceInfo.removed(newFile);
            }
        }
    }

    /**
     * Detaches the adapter first so the grid does not show old rows, then interrupts any running
     * adapter job and starts a new LocalizeTask on adapterThread.
     */
    public final void refreshAdapter() {
        gridView.setAdapter(null);
        if (adapterThread != null && !adapterThread.interruptFlag) {
            adapterThread.interrupt();
        }
        adapterThread = new InterruptibleThread(new LocalizeTask(this, (byte) 5));
        adapterThread.start();
    }

    /**
     * Unsaved edits send back navigation to the commit prompt with isExit set, so the activity
     * closes after the dialog's handling.
     */
    @Override
    public final void onBackPressed() {
        if (hasChanges) {
            confirmCommit(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        halfScreenWidth = DisplayUtils.getDisplaySize().x / 2;
        narrowColumnWidth = (DisplayUtils.getDisplaySize().x - wideColumnWidth) / 2;
        filterInput.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.getDisplaySize().x, DisplayUtils.size10 * 5));
        refreshAdapter();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.page_localizer);
        setTitle(LocaleHelper.getString(R.string.localizer));
        initToolbar(false, this.clickListener, R.string.exit);
        try {
            // Sets CursorWindow's private static sCursorWindowSize to 100 × 1024 × 1024 =
            // 104,857,600 bytes through reflection; if the field is absent or inaccessible, the
            // error is ignored.
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 100 * 1024 * 1024);
        } catch (Throwable th) {
        }

        ImageView overflowButton = (ImageView) findViewById(R.id.overflow);
        overflowButton.setTag(LocaleHelper.getString(R.string.menu));
        ViewUtils.applyTheme(overflowButton, ThemeUtils.getBarButtonMain());
        overflowButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_overflow_main, false));
        overflowButton.setScaleType(ImageView.ScaleType.CENTER);
        overflowButton.setOnClickListener(clickListener);
        overflowButton.setOnLongClickListener(longClickListener);
        overflowButton.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.barButtonWidth - DisplayUtils.size5, -1));

        ImageView insertButton = (ImageView) findViewById(R.id.insert);
        insertButton.setTag(LocaleHelper.getString(R.string.insert));
        ViewUtils.applyTheme(insertButton, ThemeUtils.getBarButtonMain());
        insertButton.setImageDrawable(ThemeUtils.getTintedDrawable(IconRes.button_add, ThemeUtils.getColor("TINT_BAR_MAIN_ICONS", "#000000")));
        insertButton.setScaleType(ImageView.ScaleType.CENTER);
        insertButton.setOnClickListener(clickListener);
        insertButton.setOnLongClickListener(longClickListener);
        insertButton.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.barButtonWidth, -1));
        // The insert button is set up but starts hidden (8 is View.GONE).
        insertButton.setVisibility(8);

        insertButton = (ImageView) findViewById(R.id.commit_changes);
        insertButton.setTag(LocaleHelper.getString(R.string.commit_changes));
        ViewUtils.applyTheme(insertButton, ThemeUtils.getBarButtonMain());
        insertButton.setImageDrawable(ThemeUtils.getTintedDrawable(IconRes.button_save, ThemeUtils.getColor("TINT_BAR_MAIN_ICONS", "#000000")));
        insertButton.setScaleType(ImageView.ScaleType.CENTER);
        insertButton.setOnClickListener(clickListener);
        insertButton.setOnLongClickListener(longClickListener);
        insertButton.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.barButtonWidth, -1));

        MiSpinner spinner = (MiSpinner) findViewById(R.id.navigation);
        spinner.setRippleColor(ThemeUtils.getColor("HIGHLIGHT_BAR_MAIN_BUTTONS", "#000000"));
        ViewUtils.applyTheme(spinner, ThemeUtils.getBarButtonMain());
        spinner.setIndicator(ThemeUtils.getDrawable(IconRes.sign_arrow_main_bar, false, false), false);
        spinner.setOnClickListener(clickListener);
        this.titleView = (TextView) spinner.findViewById(R.id.title);
        this.titleView.setTypeface(ThemeUtils.titleTypeface);
        this.titleView.setTextColor(ThemeUtils.getColor("TEXT_BAR_MAIN_PRIMARY", "#000000"));
        this.titleView.setTextSize(0, DisplayUtils.primaryTextSize);
        this.subtitleView = (TextView) spinner.findViewById(R.id.descr);
        this.subtitleView.setTypeface(ThemeUtils.secondaryTypeface);
        this.subtitleView.setTextColor(ThemeUtils.getColor("TEXT_BAR_MAIN_SECONDARY", "#000000"));
        this.subtitleView.setTextSize(0, DisplayUtils.secondaryTextSize);

        // View tree: main_page holds the SlidingPanelHost, which holds a HorizontalScrollView so
        // columns wider than the screen can scroll, which holds a vertical layout with the filter
        // bar, filter box and grid.
        ViewGroup layout = (ViewGroup) findViewById(R.id.main_page);
        this.refreshLayout = new SlidingPanelHost(this);
        this.refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
        this.refreshLayout.setProgressOffset(this.refreshLayout.getTop() - this.refreshLayout.getProgressCircleDiameter() - DisplayUtils.size10, (DisplayUtils.size10 * 4) + this.refreshLayout.getTop());
        this.refreshLayout.setProgressBackgroundColorSchemeColor(ThemeUtils.getColor("TINT_POPUP_BG", "#000000"));
        this.refreshLayout.setColorSchemeColors(new int[]{ThemeUtils.getColor("TINT_PROGRESS_BAR", "#000000")});
        this.refreshLayout.setOnRefreshListener(new RefreshListener(this));
        layout.addView(this.refreshLayout);
        this.refreshLayout.setNestedScrollingEnabled(true);

        HorizontalScrollView hsv = new HorizontalScrollView(this);
        hsv.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.refreshLayout.addView(hsv);

        LinearLayout rl = new LinearLayout(this);
        rl.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
        rl.setOrientation(LinearLayout.VERTICAL);
        hsv.addView(rl);

        this.filterBar = new TextFilterBar(this);
        this.filterBar.setLayoutParams(new LinearLayout.LayoutParams(-2, DisplayUtils.tabBarHeight));
        this.filterBar.listener = new DispatchFunction((byte) 21);
        rl.addView(this.filterBar);

        this.filterInput = new MiEditText(this);
        this.filterInput.setHint(LocaleHelper.getString(R.string.type_to_filter));
        ViewUtils.applyTheme(this.filterInput, null);
        this.filterInput.setPadding(DisplayUtils.size10 * 3, this.filterInput.getPaddingTop(), DisplayUtils.size10 * 3, this.filterInput.getPaddingBottom());
        this.filterInput.setTextColor(ThemeUtils.getColor("TEXT_FILTER_BOX", "#000000"));
        this.filterInput.setHintTextColor2(ThemeUtils.getColor("TEXT_FILTER_BOX_HINT", "#000000"));
        // Exactly one display width wide so it stays visible inside the horizontal scroll;
        // onConfigurationChanged resets it.
        this.filterInput.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.getDisplaySize().x, DisplayUtils.size10 * 5));

        if (!DeviceInfo.isNotPhone()) {
            this.filterInput.setImeOptions(268435459);
        }

        this.filterInput.setInputType(176);
        this.filterInput.setMaxLines(1);
        // Edits to the filter text go to a TextChangeWatcher bound to this activity.
        this.filterInput.addTextChangedListener(new TextChangeWatcher(this, (byte) 3));
        rl.addView(this.filterInput);

        this.gridView = new ParentView(this, 0);
        this.gridView.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
        this.gridView.setClipToPadding(false);
        this.gridView.setLayoutManager(new Cursor2());
        this.gridView.setItemAnimator(null);
        this.gridView.setVerticalScrollBarEnabled(true);
        this.gridView.setItemViewCacheSize(10);
        this.gridView.setPadding(0, 0, 0, 0);
        this.gridView.setFadingEdgeLength(0);
        AccessibilityUtils.setImportant(this.gridView, 0);

        final Drawable columnDivider = ThemeUtils.getDrawable(IconRes.grid_column_divider, true, false);
        final DividerDecoration decoration = new DividerDecoration(this);
        final Drawable divider = ThemeUtils.copyDrawable(columnDivider);
        // The grid is added and loading starts only when the divider drawable exists; otherwise an
        // IllegalArgumentException is raised through ErrorThrower.
        if (divider != null) {
            decoration.divider = divider;
            this.gridView.addDecoration(decoration);
            this.gridView.setThumbColor(ThemeUtils.getColor("TINT_SCROLL_THUMBS", "#000000"));
            this.gridView.setTrackColor(ThemeUtils.getColor("TINT_PROGRESS_TRACK", "#000000"));
            this.gridView.setPopupBgColor(ThemeUtils.getColor("TINT_SCROLL_THUMBS", "#000000"));
            this.gridView.setPopupTextColor(ThemeUtils.getColor("TEXT_SCROLL_OVERLAY", "#000000"));
            rl.addView(this.gridView);

            loadFromIntent(getIntent());
        } else {
            ErrorThrower.throwIllegalArgumentMessage("Drawable cannot be null.");
        }
    }

    /**
     * Dismisses any open popup and interrupts a live load thread before the activity is torn down.
     */
    @Override
    public final void onDestroy() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * A new intent replaces the current load, interrupting the previous one.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadFromIntent(intent);
    }
}
