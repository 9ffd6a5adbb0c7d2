/*
 * Builds and shows a metadata-editing dialog from a positional argument array, with the type byte
 * choosing one of three layouts: 0, 1, or any other value. Each layout reads fixed slots of args,
 * fills input lines and date rows with the current values, and installs its own OK listener. That
 * listener receives the edit fields, the date holders, args, the pending set and both callbacks.
 * Each date lives in an AtomicLong shared by its row's click listener and the OK listener.
 * Failures inside each layout's try block are logged under META_HELPER and shown as a failure
 * toast instead of escaping run.
 */
package libs;

import android.app.Activity;
import android.widget.TextView;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;

public final class MetadataDialogRunner
implements Runnable {
    /**
     * Layout selector read by run: 0, 1, or any other value for the third layout.
     */
    public final byte type;
    public final FinishCallback helper;
    public final MediaMetadataHelper owner;
    public final Activity activity;
    public final ActionCallback2 callback;
    /**
     * Slot meanings differ per layout, and run indexes fixed positions. A too-short array throws
     * ArrayIndexOutOfBoundsException inside the try, which ends in the failure toast.
     */
    public final java.lang.Object[] args;
    /**
     * Passed unchanged to whichever OK listener run creates.
     */
    public final HashSet pending;

    /**
     * Always selects layout 1; the FileEntry7 and String arguments are not stored.
     */
    public MetadataDialogRunner(MediaMetadataHelper mediaMetadataHelper, Activity activity, ActionCallback2 actionCallback2, java.lang.Object[] objectArray, HashSet hashSet, FileEntry7 fileEntry7, java.lang.String string, FinishCallback finishCallback) {
        this.type = (byte)1;
        this.owner = mediaMetadataHelper;
        this.activity = activity;
        this.callback = actionCallback2;
        this.args = objectArray;
        this.pending = hashSet;
        this.helper = finishCallback;
    }

    /**
     * Takes the layout explicitly; the FileEntry7 argument is not stored.
     */
    public MetadataDialogRunner(MediaMetadataHelper mediaMetadataHelper, Activity activity, ActionCallback2 actionCallback2, java.lang.Object[] objectArray, HashSet hashSet, FileEntry7 fileEntry7, FinishCallback finishCallback, byte by) {
        this.type = by;
        this.owner = mediaMetadataHelper;
        this.activity = activity;
        this.callback = actionCallback2;
        this.args = objectArray;
        this.pending = hashSet;
        this.helper = finishCallback;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                try {
                    // Slot 1 is only cast and is not otherwise used here. The cast still throws
                    // ClassCastException if the slot holds a non-String, and that ends in the
                    // failure toast.
                    java.lang.Object object = this.args[1];
                    if (object != null) {
                        java.lang.String string = (java.lang.String)object;
                    }
                    java.lang.Object object2 = this.args[2];
                    java.lang.String title = object2 != null ? (java.lang.String)object2 : null;
                    java.lang.Object object3 = this.args[3];
                    java.lang.String subject = object3 != null ? (java.lang.String)object3 : null;
                    java.lang.Object object4 = this.args[4];
                    java.lang.String description = object4 != null ? (java.lang.String)object4 : null;
                    java.lang.Object object5 = this.args[5];
                    java.lang.String publisher = object5 != null ? (java.lang.String)object5 : null;
                    java.lang.Object object6 = this.args[6];
                    java.lang.String contributor = object6 != null ? (java.lang.String)object6 : null;
                    java.lang.Object object7 = this.args[7];
                    java.lang.String author = object7 != null ? (java.lang.String)object7 : null;
                    // This one timestamp is the default for all three missing dates and is also
                    // passed to the OK listener, so the defaults and that value agree.
                    long l2 = java.lang.System.currentTimeMillis();
                    Date date = new Date(l2);
                    java.lang.Object object8 = this.args[8];
                    Date date2 = object8 != null ? (Date)object8 : date;
                    java.lang.Object object9 = this.args[9];
                    Date date3 = object9 != null ? (Date)object9 : date;
                    java.lang.Object object10 = this.args[10];
                    Date date4 = object10 != null ? (Date)object10 : date;
                    BrowseGridView browseGridView = BaseActivity.browseGrid;
                    // This layout parents its dialog on the shared main activity rather than
                    // this.activity; if that is null, the dialog gets a null activity.
                    BaseActivity mainActivity = AppUtils4.mainActivity;
                    BaseActivity baseActivity2 = mainActivity == null ? null : mainActivity;
                    java.lang.String string10 = LocaleHelper.getString(R.string.metadata);
                    MessageDialog messageDialog2 = new MessageDialog(baseActivity2, string10, null, 0);
                    // Cover target size, 27 times DisplayUtils.size5, used as both decode width
                    // and height.
                    int n3 = DisplayUtils.size5 * 27;
                    MediaHolder mediaHolder = new MediaHolder();
                    // The length check lets shorter arrays skip the cover. A present but null slot
                    // 15 also means no cover.
                    byte[] byArray = this.args.length > 15 ? (byte[])this.args[15] : null;
                    int whiteOverlay = ImageUtils.whiteOverlay;
                    SettingsFlags settingsFlags = new SettingsFlags();
                    BitmapHolder bitmapHolder = byArray == null ? null : ImageUtils.decodeInternal(settingsFlags, new ByteStream(byArray), byArray.length, null, n3, n3, ImageUtils.defaultFilter, 1, null);
                    // With no bytes or a null decode result, mediaHolder.cover stays null.
                    mediaHolder.cover = bitmapHolder != null ? bitmapHolder.bitmap : null;
                    // The cover is set before the input lines are added. The same mediaHolder goes
                    // to the OK listener, so that listener sees the cover.
                    this.owner.setCoverImage(this.activity, messageDialog2, mediaHolder, true);
                    MiEditText miEditText = messageDialog2.addInputLine(R.string.meta_title, title);
                    MiEditText miEditText2 = messageDialog2.addInputLine(R.string.meta_subject, subject);
                    MiEditText miEditText3 = messageDialog2.addInputLine(R.string.author, author);
                    MiEditText miEditText4 = messageDialog2.addInputLine(R.string.meta_publisher, publisher);
                    MiEditText miEditText5 = messageDialog2.addInputLine(R.string.contributor, contributor);
                    MiEditText miEditText6 = messageDialog2.addInputLine(R.string.descr, description);
                    // The description field grows from 2 up to 15 visible lines.
                    miEditText6.setMinLines(2);
                    miEditText6.setMaxLines(15);
                    messageDialog2.addTextLabel(9, LocaleHelper.getString(R.string.publicated) + ":");
                    long l3 = date2.getTime();
                    // The OK listener reads whatever value this holder contains when it runs, not
                    // a copy taken now.
                    AtomicLong published = new AtomicLong(l3);
                    TextView textView = messageDialog2.addTextItem(10, LocaleHelper.formatSmartDate(published.get(), true, true));
                    // The trailing byte tells DateClickListener which row it serves; this layout
                    // uses 2, 3 and 4 for its three rows in order.
                    DateClickListener dateClickListener = new DateClickListener(this.owner, this.activity, published, textView, (byte) 2);
                    textView.setOnClickListener(dateClickListener);
                    messageDialog2.addTextLabel(11, LocaleHelper.getString(R.string.modified) + ":");
                    long l4 = date3.getTime();
                    AtomicLong modified = new AtomicLong(l4);
                    TextView textView2 = messageDialog2.addTextItem(12, LocaleHelper.formatSmartDate(modified.get(), true, true));
                    DateClickListener dateClickListener2 = new DateClickListener(this.owner, this.activity, modified, textView2, (byte) 3);
                    textView2.setOnClickListener(dateClickListener2);
                    messageDialog2.addTextLabel(13, LocaleHelper.getString(R.string.created) + ":");
                    long l5 = date4.getTime();
                    AtomicLong created = new AtomicLong(l5);
                    TextView textView3 = messageDialog2.addTextItem(14, LocaleHelper.formatSmartDate(created.get(), true, true));
                    DateClickListener dateClickListener3 = new DateClickListener(this.owner, this.activity, created, textView3, (byte) 4);
                    textView3.setOnClickListener(dateClickListener3);
                    // The edit fields are passed as title, subject, description, publisher,
                    // contributor, author, which differs from the order they were added to the
                    // dialog.
                    UploadClickListener uploadClickListener = new UploadClickListener(this.owner, this.pending, this.args, miEditText, miEditText2, miEditText6, miEditText4, miEditText5, miEditText3, published, l2, modified, created, mediaHolder, messageDialog2, this.activity, this.callback, this.helper);
                    messageDialog2.okListener = uploadClickListener;
                    messageDialog2.setOkTextRes(R.string.save);
                    messageDialog2.setCancelVisible(true);
                    messageDialog2.show();
                }
                catch (Throwable throwable) {
                    // This layout's log line is fixed text and leaves out the throwable.
                    AppLogger.errorTagged("META_HELPER", "Metadata PDF NULL!");
                    ToastUtils.cancel();
                    ToastUtils.show(R.string.failed);
                }
                break;
            }
            case 1: {
                try {
                    // Layout 1 reads slots 2 through 11. Slot 2 is only type-checked, and slots 4
                    // and 5 hold Calendar objects rather than Date.
                    java.lang.Object object = this.args[2];
                    if (object != null) {
                        java.lang.String string = (java.lang.String)object;
                    }
                    java.lang.Object object2 = this.args[3];
                    java.lang.String subject = object2 != null ? (java.lang.String)object2 : null;
                    java.lang.Object object3 = this.args[4];
                    Calendar createdCalendar = object3 != null ? (Calendar)object3 : null;
                    java.lang.Object object4 = this.args[5];
                    Calendar modifiedCalendar = object4 != null ? (Calendar)object4 : null;
                    java.lang.Object object5 = this.args[6];
                    java.lang.String title = object5 != null ? (java.lang.String)object5 : null;
                    java.lang.Object object6 = this.args[7];
                    java.lang.String description = object6 != null ? (java.lang.String)object6 : null;
                    java.lang.Object object7 = this.args[8];
                    java.lang.String tool = object7 != null ? (java.lang.String)object7 : null;
                    java.lang.Object object8 = this.args[9];
                    java.lang.String producer = object8 != null ? (java.lang.String)object8 : null;
                    java.lang.Object object9 = this.args[10];
                    java.lang.String keywords = object9 != null ? (java.lang.String)object9 : null;
                    java.lang.Object object10 = this.args[11];
                    java.lang.String author = object10 != null ? (java.lang.String)object10 : null;
                    java.lang.String string23 = LocaleHelper.getString(R.string.metadata);
                    // Unlike layout 0, this dialog is parented on this.activity.
                    MessageDialog messageDialog2 = new MessageDialog(this.activity, string23, null, 0);
                    MiEditText miEditText = messageDialog2.addInputLine(R.string.meta_title, title);
                    MiEditText miEditText2 = messageDialog2.addInputLine(R.string.meta_subject, subject);
                    MiEditText miEditText3 = messageDialog2.addInputLine(R.string.author, author);
                    MiEditText miEditText4 = messageDialog2.addInputLine(R.string.descr, description);
                    miEditText4.setMinLines(2);
                    miEditText4.setMaxLines(15);
                    MiEditText miEditText5 = messageDialog2.addInputLine(R.string.tool, tool);
                    MiEditText miEditText6 = messageDialog2.addInputLine(R.string.producer, producer);
                    MiEditText miEditText7 = messageDialog2.addInputLine(R.string.keywords, keywords);
                    long l2 = java.lang.System.currentTimeMillis();
                    messageDialog2.addTextLabel(9, LocaleHelper.getString(R.string.created) + ":");
                    // A missing Calendar falls back to the current time taken just above, in
                    // milliseconds.
                    long l4 = createdCalendar == null ? l2 : createdCalendar.getTimeInMillis();
                    AtomicLong created = new AtomicLong(l4);
                    TextView textView = messageDialog2.addTextItem(10, LocaleHelper.formatSmartDate(created.get(), true, true));
                    DateClickListener dateClickListener = new DateClickListener(this.owner, this.activity, created, textView, (byte) 6);
                    textView.setOnClickListener(dateClickListener);
                    // Both labels in this layout use id 9, while the value items use 10 and 11.
                    messageDialog2.addTextLabel(9, LocaleHelper.getString(R.string.modified) + ":");
                    long l6 = modifiedCalendar == null ? l2 : modifiedCalendar.getTimeInMillis();
                    AtomicLong modified = new AtomicLong(l6);
                    TextView textView2 = messageDialog2.addTextItem(11, LocaleHelper.formatSmartDate(modified.get(), true, true));
                    // Kinds 6 and 7 set this layout's two date rows apart from the other layouts'
                    // kinds.
                    DateClickListener dateClickListener2 = new DateClickListener(this.owner, this.activity, modified, textView2, (byte) 7);
                    textView2.setOnClickListener(dateClickListener2);
                    // Subject is passed first, and the created holder comes before the modified
                    // one, which differs from the dialog's field order.
                    ExportClickListener exportClickListener = new ExportClickListener(this.owner, this.pending, this.args, miEditText2, created, l2, modified, miEditText, miEditText4, miEditText5, miEditText6, miEditText7, miEditText3, messageDialog2, this.activity, this.callback, this.helper);
                    messageDialog2.okListener = exportClickListener;
                    messageDialog2.setOkTextRes(R.string.save);
                    messageDialog2.setCancelVisible(true);
                    // Only this layout clears dismissOnOk, so pressing OK does not by itself close
                    // the dialog.
                    messageDialog2.dismissOnOk = false;
                    messageDialog2.show();
                }
                catch (Throwable throwable) {
                    // Unlike layout 0, this log message includes the throwable's text.
                    AppLogger.errorTagged("META_HELPER", "Metadata PDF NULL! > " + StringUtils2.throwableToString(throwable));
                    ToastUtils.cancel();
                    ToastUtils.show(R.string.failed);
                }
                break;
            }
            default: {
                BrowseGridView browseGridView = BaseActivity.browseGrid;
                BaseActivity mainActivity = AppUtils4.mainActivity;
                BaseActivity baseActivity = mainActivity != null ? mainActivity : null;
                java.lang.String string = LocaleHelper.getString(R.string.metadata);
                // The dialog is created before the try block, so an exception while building it
                // escapes run instead of showing the failure toast.
                MessageDialog messageDialog = new MessageDialog(baseActivity, string, null, 0);
                try {
                    // Slot 2 and the byte arrays in slots 4 and 5 are only cast and not otherwise
                    // used here. A wrong type still throws into the catch below.
                    java.lang.Object object = this.args[2];
                    if (object != null) {
                        java.lang.String string24 = (java.lang.String)object;
                    }
                    java.lang.Object object2 = this.args[3];
                    java.lang.String title = object2 != null ? (java.lang.String)object2 : null;
                    if (this.args[4] != null) {
                        byte[] byArray = (byte[])this.args[4];
                    }
                    if (this.args[5] != null) {
                        byte[] byArray = (byte[])this.args[5];
                    }
                    java.lang.Object object3 = this.args[6];
                    java.lang.String locale = object3 != null ? (java.lang.String)object3 : null;
                    long l8 = java.lang.System.currentTimeMillis();
                    java.lang.Object object4 = this.args[7];
                    // A missing publication date defaults to the current time, which is also
                    // passed to the OK listener as l8.
                    Date date = object4 != null ? (Date)object4 : new Date(l8);
                    java.lang.Object object5 = this.args[8];
                    java.lang.String isbn = object5 != null ? (java.lang.String)object5 : null;
                    java.lang.Object object6 = this.args[9];
                    java.lang.String asin = object6 != null ? (java.lang.String)object6 : null;
                    java.lang.Object object7 = this.args[10];
                    java.lang.String author = object7 != null ? (java.lang.String)object7 : null;
                    java.lang.Object object8 = this.args[11];
                    java.lang.String subject = object8 != null ? (java.lang.String)object8 : null;
                    java.lang.Object object9 = this.args[12];
                    java.lang.String description = object9 != null ? (java.lang.String)object9 : null;
                    java.lang.Object object10 = this.args[13];
                    java.lang.String contributor = object10 != null ? (java.lang.String)object10 : null;
                    java.lang.Object object11 = this.args[14];
                    java.lang.String publisher = object11 != null ? (java.lang.String)object11 : null;
                    java.lang.Object object12 = this.args[15];
                    java.lang.String review = object12 != null ? (java.lang.String)object12 : null;
                    java.lang.Object object13 = this.args[16];
                    java.lang.String rights = object13 != null ? (java.lang.String)object13 : null;
                    java.lang.Object object14 = this.args[17];
                    java.lang.String source = object14 != null ? (java.lang.String)object14 : null;
                    java.lang.Object object15 = this.args[18];
                    java.lang.String imprint = object15 != null ? (java.lang.String)object15 : null;
                    // Slot 19 must hold a List of locale strings. A null there throws
                    // NullPointerException on indexOf, which ends in the failure toast without
                    // showing the dialog.
                    java.util.List list = (java.util.List)this.args[19];
                    // A locale not in the list gives indexOf -1, and Math.max turns that into 0,
                    // so the first entry is preselected. For example, locale "xx" with list [en,
                    // fr] selects en.
                    MiCombo miCombo = messageDialog.addComboArray(R.string.locale, Math.max(list.indexOf(locale), 0), list.toArray(new java.lang.String[0]), DisplayUtils.size10 * 10, false, null, false);
                    MiEditText metadataTitleEdit = messageDialog.addInputLine(R.string.meta_title, title);
                    MiEditText miEditText2 = messageDialog.addInputLine(R.string.author, author);
                    MiEditText miEditText3 = messageDialog.addInputLine(R.string.meta_subject, subject);
                    MiEditText miEditText4 = messageDialog.addInputLine(R.string.descr, description);
                    miEditText4.setMinLines(2);
                    miEditText4.setMaxLines(15);
                    MiEditText miEditText5 = messageDialog.addInputLine(R.string.contributor, contributor);
                    MiEditText miEditText6 = messageDialog.addInputLine(R.string.meta_publisher, publisher);
                    MiEditText miEditText7 = messageDialog.addInputLine(R.string.meta_review, review);
                    miEditText7.setMinLines(2);
                    miEditText7.setMaxLines(15);
                    MiEditText miEditText8 = messageDialog.addInputLine(R.string.meta_rights, rights);
                    MiEditText miEditText9 = messageDialog.addInputLine(R.string.meta_source, source);
                    MiEditText miEditText10 = messageDialog.addInputLine(R.string.meta_imprint, imprint);
                    messageDialog.addTextLabel(9, LocaleHelper.getString(R.string.publicated) + ":");
                    long l9 = date.getTime();
                    AtomicLong publication = new AtomicLong(l9);
                    TextView textView = messageDialog.addTextItem(10, LocaleHelper.formatSmartDate(publication.get(), true, true));
                    // Kind 5 marks this layout's single date row.
                    DateClickListener dateClickListener = new DateClickListener(this.owner, this.activity, publication, textView, (byte) 5);
                    textView.setOnClickListener(dateClickListener);
                    // ISBN and ASIN use plain inputs with literal labels and ids 111 and 222
                    // instead of string resources.
                    MiEditText isbnEdit = messageDialog.addPlainInput("ISBN", 111, isbn);
                    MiEditText asinEdit = messageDialog.addPlainInput("ASIN", 222, asin);
                    // The title field and locale combo come first, and the remaining fields follow
                    // in a different order than they were added.
                    TaskExportClickListener taskExportClickListener = new TaskExportClickListener(this.owner, this.pending, this.args, metadataTitleEdit, miCombo, publication, l8, isbnEdit, asinEdit, miEditText2, miEditText3, miEditText4, miEditText5, miEditText6, miEditText7, miEditText8, miEditText9, miEditText10, messageDialog, this.activity, this.callback, this.helper);
                    messageDialog.okListener = taskExportClickListener;
                    messageDialog.setOkTextRes(R.string.save);
                    messageDialog.setCancelVisible(true);
                    messageDialog.show();
                }
                catch (Throwable throwable) {
                    // This layout logs through errorFormat with a separate METADATA argument.
                    AppLogger.errorFormat("META_HELPER", "METADATA", StringUtils2.throwableToString(throwable));
                    ToastUtils.cancel();
                    ToastUtils.show(R.string.failed);
                }
            }
        }
    }
}
