/*
 * Handles taps and long presses on a list of activities that can open one piece of data. A long
 * press opens an OptionDialog with a pin or unpin entry and an app-info entry, whose choice is
 * handled by ActivityOptionListener. A tap points the stored intent at the chosen activity. It can
 * then save or delete a remembered choice in the "packages" table of UriDatabase.database, keyed
 * from resolver, mimeType and extension. Finally it starts the intent on an InterruptibleThread
 * through IntentHelper.startIntent. Every constructor argument is kept in a final field and later
 * passed on unchanged.
 */
package libs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.Locale;

public final class ActivityListAdapter extends AbstractBase {
    public final OptionDialog dialog;
    public final ArrayList items;
    public final Activity activity;
    public final boolean alwaysUse;
    public final java.lang.String extension;
    public final java.lang.String mimeType;
    public final android.net.Uri iconUri;
    public final android.net.Uri dataUri;
    public final FileEntry7 resolver;
    public final boolean remember;
    public final java.lang.String label;
    public final boolean useDefault;

    public ActivityListAdapter(
            final ArrayList items,
            final Activity activity,
            final FileEntry7 resolver,
            final java.lang.String extension,
            final java.lang.String mimeType,
            final boolean alwaysUse,
            final android.net.Uri iconUri,
            final android.net.Uri dataUri,
            final boolean remember,
            final boolean useDefault,
            final java.lang.String label,
            final OptionDialog dialog) {
        super();
        this.items = items;
        this.activity = activity;
        this.resolver = resolver;
        this.extension = extension;
        this.mimeType = mimeType;
        this.alwaysUse = alwaysUse;
        this.iconUri = iconUri;
        this.dataUri = dataUri;
        this.remember = remember;
        this.useDefault = useDefault;
        this.label = label;
        this.dialog = dialog;
    }

    @Override
    public final boolean onItemLongClick(final android.view.View view, final int index) {
        // Each item must be a ListEntry whose data slot 0 holds a ResolveKey; anything else fails
        // with a ClassCastException.
        final ListEntry loadResult = (ListEntry) this.items.get(index);
        final ResolveKey resolveKey = (ResolveKey) loadResult.getDataAt(0);

        final ActivityInfo activityInfo = resolveKey.resolveInfo.activityInfo;
        // Pinning and app info both need the package and class name, so a missing one logs, shows
        // a failure toast and returns false.
        if (activityInfo != null && activityInfo.packageName != null && activityInfo.name != null) {

            final java.lang.String label = this.label;
            final java.lang.String extension = this.extension;
            // The pinned state decides whether the first option reads unpin or pin, and the
            // listener receives it so it knows which action to take.
            final boolean pinned = IntentHelper.getPinned(extension, label).contains(activityInfo.name);

            final ArrayList listOptions = new ArrayList();
            // The option ids are 0 and 1, which is what ActivityOptionListener receives for the
            // two entries.
            listOptions.add(new ListEntry(0, null, LocaleHelper.getString(pinned ? R.string.unpin : R.string.pin)));
            listOptions.add(new ListEntry(1, null, LocaleHelper.getString(R.string.app_info)));

            boolean installOk = PackageHelper.installOk;
            // The class name is prefixed with a newline and given to the dialog as its second
            // text, after the app label.
            java.lang.String filename = "\n" + activityInfo.name;

            // Concatenating with an empty string turns whatever getLabel returns into a String; a
            // null label becomes the text "null".
            java.lang.String context = "" + PackageHelper.getLabel(resolveKey.resolveInfo);

            // Build dialog
            final OptionDialog dialog2 = new OptionDialog(this.activity, context, filename);

            final ArrayList finalListOptions = listOptions;
            // The listener gets this adapter's own dialog and the item index as well as the new
            // dialog's context, so it can act on the list that was long-pressed.
            dialog2.setItems(finalListOptions, new ActivityOptionListener(pinned, extension, label, activityInfo, dialog, index, resolveKey, activity), false);
            // The dialog is not cancelable, so it closes only through one of its options.
            dialog2.setCancelable(false);
            dialog2.showDialog(false);

            // Returning true consumes the long press.
            return true;
        } else {
            Logger.log("IntentHelper", "Null name or activity info!");
            ToastUtils.show(this.activity, R.string.failed, 0, false);
            return false;
        }
    }

    @Override
    public final void launchItem(final android.view.View itemView, final int intent) {

        final ListEntry loadResult = (ListEntry) this.items.get(intent);
        final ResolveKey intentInfo = (ResolveKey) loadResult.getDataAt(0);

        ActivityInfo activityInfo = intentInfo.resolveInfo.activityInfo;
        // Without activityInfo there is no class to target, so the launch is abandoned after a
        // toast.
        if (activityInfo == null) {
            Logger.log("IntentHelper", "Null activity info!");
            ToastUtils.show(this.activity, R.string.failed, 0, false);
            return;
        }

        android.content.Intent intent2 = intentInfo.intent;
        // This changes intentInfo.intent in place, so the ResolveKey keeps this explicit component
        // afterwards.
        intent2.setClassName(activityInfo.packageName, activityInfo.name);
        final FileEntry7 vv = this.resolver;
        // The remember and remove-from-recent handling runs only when there is a resolver and a
        // remember checkbox beside the tapped item.
        if (vv != null) {
            CheckBox rememberC = (CheckBox) BaseDialog.findSiblingView(itemView, R.string.remember);
            if (rememberC != null) {

                CheckBox clear = (CheckBox) BaseDialog.findSiblingView(itemView, R.string.remove_from_recent);
                // A missing remove-from-recent checkbox counts as unchecked.
                final boolean hasClear = clear != null && clear.isChecked();
                if (hasClear) {
                    intent2.addFlags(android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }

                if (rememberC.isChecked()) {
                    //Remember
                    if (UriDatabase.database != null) {
                        java.lang.String key = UriDatabase.buildKey(UriDatabase.buildUri(vv, this.mimeType), this.extension);
                        // The ":1" suffix records that the choice was made with remove-from-recent
                        // ticked, e.g. package "pkg" is stored as "pkg:1".
                        java.lang.String packageValue = StringUtil.builder(activityInfo.packageName).append(hasClear ? ":1" : "").toString();
                        ContentValues values = new ContentValues();
                        // The key is lowercased with Locale.ROOT so the device language cannot
                        // change how letters are folded.
                        values.put("extension", key.toLowerCase(Locale.ROOT));
                        values.put("package", packageValue);
                        values.put("classname", activityInfo.name);
                        // This is an upsert: rows matching the key are updated, and a new row is
                        // inserted only when no row changed.
                        if (UriDatabase.database.update("packages", values, "extension=?", new java.lang.String[]{key}) == 0) {
                            UriDatabase.database.insert("packages", null, values);
                        }
                    }
                } else {
                    try {
                        // With remember unticked, a saved row is deleted only when it names
                        // exactly this package and class. Any Throwable is swallowed so the launch
                        // still goes ahead.
                        PackageEntry packageEntry = UriDatabase.findPackageEntry(this.extension, vv, null);
                        if (packageEntry != null && activityInfo.packageName.equals(packageEntry.packageName)
                                && activityInfo.name.equals(packageEntry.className)) {
                            if (UriDatabase.database != null) {
                                java.lang.String key = UriDatabase.buildKey(UriDatabase.buildUri(vv, this.mimeType), this.extension);
                                UriDatabase.database.delete("packages", "extension=?", new java.lang.String[]{key});
                            }
                        }
                    } catch (final Throwable th) {
                    }
                }
            }
        }

        // The fields are copied into final locals for the lambda below.
        final Activity ref = this.activity;
        final boolean alwaysUse = this.alwaysUse;
        final android.content.Intent finalIntent = intent2;
        final android.net.Uri iconUri = this.iconUri;
        final android.net.Uri dataUri = this.dataUri;
        final FileEntry7 resolver = this.resolver;
        final boolean remember = this.remember;
        final boolean useDefault = this.useDefault;

        // The intent is started off the calling thread.
        new InterruptibleThread(() -> IntentHelper.startIntent(ref, alwaysUse, finalIntent, iconUri, dataUri, resolver, remember, useDefault)).start();
    }
}
