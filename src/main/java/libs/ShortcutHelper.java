/*
 * Creates home-screen shortcuts for files and folders, and publishes the launcher's dynamic
 * shortcut list for the editors and bookmarks. createShortcut and addShortcutCopyDups ask
 * ShortcutManager to pin a shortcut where the device supports it, and otherwise broadcast the
 * legacy INSTALL_SHORTCUT intent. refreshShortcuts builds the editor entries on the calling
 * thread, then hands them with the bookmarks to a DispatchRunnable2 on a new InterruptibleThread.
 * setBookmarkShortcuts appends bookmark entries until the list holds four, then replaces the
 * dynamic shortcuts with it. Failures are caught and logged, some with a failure toast, rather
 * than thrown.
 */
package libs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.ShortcutActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class ShortcutHelper {

    /**
     * Returns the legacy broadcast intent when that path is used, or the shortcut's target intent
     * after a pin request, or null after logging and a failure toast if anything throws. A null fi
     * gives a plain shortcut to baseActivity with no data.
     */
    public static Intent createShortcut(final Activity context,
                                        Class<?> baseActivity, boolean direct,
                                        final FileEntry7 fi, final java.lang.String name, Bitmap bmp,
                                        boolean pin) {
        try {
            // A file (not a folder) aimed at the browser is redirected to ShortcutActivity;
            // folders still open in BrowseActivity.
            if (fi != null && !fi.isDir && baseActivity == BrowseActivity.class) {
                baseActivity = ShortcutActivity.class;
            }

            if (fi != null) {
                try {
                    // The icon is loaded only when none was given. Errors in this block are only
                    // logged, so the shortcut is still created, possibly without an icon.
                    if (bmp == null) {
                        bmp = AppImpl.fileTypeRegistry.loadIcon(null, fi, fi.getIconKey(), false, true);
                    }
                    if (bmp != null) {
                        float minSize = AppUtils4.appContext.getResources().getDimension(
                                android.R.dimen.app_icon_size);
                        float max = 0;
                        if (DeviceInfo.supportsLargeIcons()) {
                            max = ((ActivityManager) AppUtils4.appContext
                                    .getSystemService(Context.ACTIVITY_SERVICE))
                                    .getLauncherLargeIconSize();
                        }

                        // The target width is the larger of the standard app icon size and, where
                        // supported, the launcher's large icon size. Only wider bitmaps are
                        // scaled, keeping the aspect ratio: a width of 512 with a target of 192
                        // scales by 0.375 on both axes.
                        max = Math.max(max, minSize);
                        if (bmp.getWidth() > max) {
                            float scale = max / bmp.getWidth();

                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);

                            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                                    bmp.getHeight(), matrix, true);
                        }
                        // Rounding applies only when the theme's thumbnail radius is positive, and
                        // never to apk icons.
                        if (ThemeUtils.thumbRadius > 0 && !"apk".equalsIgnoreCase(fi.extension)) {
                            bmp = ImageUtils.makeRounded(bmp);
                        }
                    }
                } catch (Throwable th) {
                    AppLogger.errorFormat("SHCUT", "BMP", StringUtils2.stackTraceOf(th));
                }
            }

            final Intent shortcutIntent = new Intent(context, baseActivity);
            shortcutIntent.putExtra("shortcut", true);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // This default action is overwritten below whenever fi is present.
            shortcutIntent.setAction("com.fenbemex.ACTION_OPEN_SHORTCUT");
            if (fi != null) {
                shortcutIntent.putExtra("shortcut_fi_id", fi.id);
                shortcutIntent.putExtra("shortcut_fi_dir", fi.isDir);

                shortcutIntent.setAction(fi.isDir ? "com.fenbemex.ACTION_OPEN_FOLDER" : "com.fenbemex.ACTION_OPEN_SHORTCUT");

                // A FileProvider content URI is used when direct access is requested, or when the
                // device restricts file URIs and the file is local; otherwise a file URI of
                // fi.path is used. The MIME type is set only when it is non-empty.
                if (direct || (DeviceInfo.restrictsFileUris() && fi.isLocal)) {
                    Uri dataUri = FileProvider.buildUri(fi);
                    if (StringUtils2.isEmpty(fi.getMimeType())) {
                        ViewUtils.setData(shortcutIntent, dataUri);
                    } else {
                        ViewUtils.setDataAndType(
                                shortcutIntent, dataUri, fi.getMimeType(), true);
                    }
                } else {
                    Uri dataUri = IoUtils.fileUri(fi.path);

                    if (StringUtils2.isEmpty(fi.getMimeType())) {
                        ViewUtils.setData(shortcutIntent, dataUri);
                    } else {
                        ViewUtils.setDataAndType(
                                shortcutIntent, dataUri, fi.getMimeType(), true);
                    }
                }
            }

            if (pin && DeviceInfo.supportsPinnedShortcuts()) {
                // The mix_data_uri extra is removed before the intent is stored in the pinned
                // shortcut.
                shortcutIntent.removeExtra("mix_data_uri");

                // The ID is the current time in milliseconds, so each request normally gets a new
                // ID, but two requests in the same millisecond would share one.
                ShortcutInfo.Builder sb = new ShortcutInfo.Builder(context, java.lang.System.currentTimeMillis() + "")

                        .setIntent(shortcutIntent);
                sb.setShortLabel(name);
                Object icon = ImageUtils.createIcon(bmp);

                sb.setIcon((android.graphics.drawable.Icon) icon);
                ShortcutInfo sif = sb.build();

                ShortcutManager mShortcutManager = (ShortcutManager) context.getSystemService(ShortcutManager.class);

                // The PendingIntent wraps the manager's result intent and is broadcast back to the
                // app if the user accepts the pin.
                mShortcutManager.requestPinShortcut(sif,
                        PendingIntent.getBroadcast(context, 0,
                                mShortcutManager.createShortcutResultIntent(sif),
                                ViewUtils.pendingIntentFlags(0)).getIntentSender());

            } else {
                Intent intent = new Intent();
                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                // The duplicate=false extra asks the launcher not to add a second shortcut of the
                // same name.
                intent.putExtra("duplicate", false);
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

                if (bmp != null) {
                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
                }
                context.sendBroadcast(intent);
                return intent;
            }

            return shortcutIntent;

        } catch (Throwable th) {
            AppLogger.errorTagged("SHCUT", StringUtils2.stackTraceOf(th));
            ToastUtils.show(context, R.string.failed, 0, false);
        }
        return null;
    }

    /**
     * Pins or installs a shortcut for an intent the caller already built, marking it as a shortcut
     * launch. Unlike createShortcut, it sets an icon only when bmp is non-null, returns nothing,
     * and reports errors with a log entry and a toast.
     */
    public static void addShortcutCopyDups(Activity context, Intent shortcutIntent, final java.lang.String name, Bitmap bmp) {
        try {
            shortcutIntent.putExtra("shortcut", true);
            if (DeviceInfo.supportsPinnedShortcuts()) {
                shortcutIntent.removeExtra("mix_data_uri");

                ShortcutInfo.Builder sb = new ShortcutInfo.Builder(context, java.lang.System.currentTimeMillis() + "")

                        .setIntent(shortcutIntent);
                sb.setShortLabel(name);
                if (bmp != null) {
                    sb.setIcon((android.graphics.drawable.Icon) ImageUtils.createIcon(bmp));
                }
                ShortcutInfo sif = sb.build();

                ShortcutManager mShortcutManager = (ShortcutManager) context.getSystemService(ShortcutManager.class);

                mShortcutManager.requestPinShortcut(sif,
                        PendingIntent.getBroadcast(context, 0,
                                mShortcutManager.createShortcutResultIntent(sif),
                                ViewUtils.pendingIntentFlags(0)).getIntentSender());
            } else {
                Intent intent = new Intent();
                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                intent.putExtra("duplicate", false);
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

                if (bmp != null) {
                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
                }
                context.sendBroadcast(intent);
            }
        } catch (final Throwable th) {
            AppLogger.errorFormat("SHCUT", "SHORTCUT", StringUtils2.stackTraceOf(th));
            ToastUtils.show(context, "SHORTCUT " + LocaleHelper.getString(R.string.failed), 0, false);
        }
    }

    /**
     * Each bookmark row holds its path at data index 0 and its folder flag at index 2. Rows whose
     * path is a timestamp name are skipped.
     */
    public static void setBookmarkShortcuts(List<ListEntry> bs, BrowseActivity act, ArrayList<ShortcutInfo> shortcuts) {
        try {
            for (ListEntry p : bs) {
                java.lang.String path = (java.lang.String) p.getDataAt(0);
                if (FileEntry9.isTimestampName(path)) {
                    continue;
                }
                boolean isDir = (Boolean) p.getDataAt(2);

                FileEntry7 fi = FileEntry7.create(path, "", (EncryptionChecker.get(path)), isDir);
                Intent shortcutIntent = new Intent(act, BrowseActivity.class);
                shortcutIntent.setAction(isDir ? "com.fenbemex.ACTION_OPEN_FOLDER" : "com.fenbemex.ACTION_OPEN_SHORTCUT");
                // The data URI always comes from FileProvider and carries no MIME type.
                ViewUtils.setDataAndType(shortcutIntent, FileProvider.buildUri(fi), null, false);
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                java.lang.String name = p.getTitle() + "";
                Bitmap icon = ImageUtils.drawableToBitmap(p.getIcon(), 0, 0);
                if (!"apk".equalsIgnoreCase(fi.extension)) {
                    icon = ImageUtils.makeRounded(icon);
                }
                // The ID and rank follow the list position: after two editor entries, the first
                // bookmark gets ID bookmark2 and rank 2.
                ShortcutInfo si = new ShortcutInfo.Builder(act, "bookmark" + shortcuts.size()).setRank(shortcuts.size()).setShortLabel(name)
                        .setLongLabel(name)
                        .setIcon((android.graphics.drawable.Icon) ImageUtils.createIcon(icon)).setIntent(shortcutIntent).build();
                shortcuts.add(si);
                // The loop stops once the list reaches four entries, counting entries added before
                // the call.
                if (shortcuts.size() == 4) {
                    break;
                }
            }
            // setDynamicShortcuts replaces the whole dynamic set, so entries added earlier must
            // already be in the list.
            act.getSystemService(ShortcutManager.class).setDynamicShortcuts(shortcuts);
        } catch (Throwable e) {
        }
    }

    /**
     * Synchronized on the class, so list building does not run concurrently; the background thread
     * it starts is outside the lock.
     */
    public static synchronized void refreshShortcuts(final BrowseActivity act, final List<ListEntry> bs) {
        // Dynamic shortcuts need API level 25, so older devices return without changes.
        if (DeviceInfo.sdkInt() < 25) {
            return;
        }
        final ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();

        // Each editor is listed only if its component is enabled, taking ranks 0 and 1 in this
        // order.
        if (PackageHelper.isComponentEnabled(TextEditorActivity.class)) {
            Bitmap icon = ThemeUtils.decodeResourceBitmap(
                    IconResources.icon_editor_text, null, false);
            icon = ImageUtils.makeRounded(icon);
            shortcuts.add(new ShortcutInfo.Builder(act, "text-editor")
                    .setRank(shortcuts.size())
                    .setShortLabel(LocaleHelper.getString(R.string.editor_text))
                    .setLongLabel(LocaleHelper.getString(R.string.editor_text))
                    .setIcon((android.graphics.drawable.Icon) ImageUtils
                            .createIcon(icon))
                    .setIntent(
                            new Intent(Intent.ACTION_VIEW, null,
                                    AppUtils4.appContext, TextEditorActivity.class))
                    .build());
        }

        if (PackageHelper.isComponentEnabled(CodeEditorActivity.class)) {
            Bitmap icon = ThemeUtils.decodeResourceBitmap(
                    IconResources.icon_editor_code, null, false);
            icon = ImageUtils.makeRounded(icon);
            shortcuts.add(new ShortcutInfo.Builder(act, "code-editor")
                    .setRank(shortcuts.size())
                    .setShortLabel(LocaleHelper.getString(R.string.editor_code))
                    .setLongLabel(LocaleHelper.getString(R.string.editor_code))
                    .setIcon((android.graphics.drawable.Icon) ImageUtils
                            .createIcon(icon))
                    .setIntent(
                            new Intent(Intent.ACTION_VIEW, null,
                                    AppUtils4.appContext, CodeEditorActivity.class))
                    .build());
        }

        // After this point the list is used only by the new thread.
        new InterruptibleThread(new DispatchRunnable2(bs, act, shortcuts, (byte) 23)).start();
    }
}
