/*
 * One click listener class serves many screens. The constructor stores a target object and a kind
 * byte, and onClick casts the target to the type that kind expects and runs that screen's action.
 * Kinds cover closing or opening menus on viewer screens, toggling image bars, opening a dialog's
 * entry and building the localizer's popups. Others save a playlist, pick a key store file, apply
 * an editor text size and reset a ruler scale. Any kind other than 0 to 10 falls to the ruler
 * case.
 */
package libs;

import android.app.Activity;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.fenbemex.activities.FontViewerActivity;
import com.fenbemex.activities.HexViewerActivity;
import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.activities.LocalizeActivity;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;
import com.fenbemex.widgets.MiRulerBar;
import com.fenbemex.widgets.MiSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class ViewClickListener2 implements android.view.View.OnClickListener {

    /**
     * Its runtime type must match what the kind's case casts to, or onClick throws
     * ClassCastException.
     */
    public final java.lang.Object target;
    public final byte kind;

    public ViewClickListener2(final java.lang.Object task, final byte kind) {
        this.kind = kind;
        this.target = task;
    }

    /**
     * The activity argument is not stored; only the dialog is kept, under kind 8.
     */
    public ViewClickListener2(final PlayerActivity activity, final OptionDialog playlistDialog) {
        this.kind = 8;
        this.target = playlistDialog;
    }

    // Dispatches the click to the handler selected by kind.
    @Override
    public final void onClick(final android.view.View view) {
        final byte kind = this.kind;
        final java.lang.Object target = this.target;
        // Kinds 1 and 2 run the same toggle and overflow logic on different activity types.
        switch (kind) {
            case 0: {
                ((ClickableItem) target).handleClick();
                return;
            }
            case 1: {
                final FontViewerActivity activity = (FontViewerActivity) target;
                final int id = view.getId();
                // Clicks on views other than toggle and overflow do nothing.
                if (id == R.id.toggle) {
                    activity.finishSafely();
                } else if (id == R.id.overflow) {
                    activity.showMenu();
                }
                return;
            }
            case 2: {
                final HexViewerActivity activity = (HexViewerActivity) target;
                final int id = view.getId();
                if (id == R.id.toggle) {
                    activity.finishSafely();
                } else if (id == R.id.overflow) {
                    activity.showMenu();
                }
                return;
            }
            case 3: {
                ((ClickablePanel) target).handleClick();
                return;
            }
            case 4: {
                ((ImageViewerActivity) target).toggleBars();
                return;
            }
            case 5: {
                final InfoDialog controller = (InfoDialog) target;
                // Opens the entry the dialog currently shows.
                controller.openPath(controller.currentEntry.path);
                return;
            }
            case 6: {
                final LocalizeActivity activity = (LocalizeActivity) target;
                final int id = view.getId();
                if (id == R.id.toggle) {
                    activity.onBackPressed();
                } else if (id == R.id.commit_changes) {
                    activity.confirmCommit(false);
                } else if (id == R.id.navigation) {
                    // One popup entry per locale entry, tagged with its index.
                    final ArrayList items = new ArrayList<>();
                    // index and position advance together, so each entry's payload holds its own
                    // list position.
                    final ArrayList entries = activity.targetResources;
                    final int size = entries.size();
                    int index = 0;
                    int position = 0;
                    while (position < size) {
                        final java.lang.Object entry = entries.get(position);
                        position++;
                        final java.lang.String name = ((ResourceEntry) entry).file.getName();
                        // The Object array payload carries the same index for the item-click
                        // listener.
                        items.add(new ListEntry(index, null, name, new java.lang.Object[]{index}));
                        index++;
                    }
                    final MenuItemAdapter adapter = new MenuItemAdapter(activity, items, 0, 0);
                    // Listener kind 0 is used for this navigation popup; the overflow menu below
                    // uses kind 1.
                    activity.popup.setItemClickListener(new PopupItemListener(activity, (byte) 0));
                    activity.popup.setAdapter(adapter);
                    activity.popup.show(view);
                } else if (id == R.id.overflow) {
                    // Items loaded from the menu resource are filtered in place while iterating,
                    // which is why removal goes through iterator.remove.
                    final ArrayList items = AppUtils3.loadMenu(activity, R.menu.localizer_menu);
                    final Iterator iterator = items.iterator();
                    while (iterator.hasNext()) {
                        final ListEntry item = (ListEntry) iterator.next();
                        final int itemId = item.itemId;
                        if (itemId == R.id.menu_mail_to) {
                            // Mail-to stays only with edits or for the app's own language.
                            if (!activity.hasChanges && !activity.useAppResources) {
                                iterator.remove();
                                continue;
                            }
                        } else {
                            // Translate and share are kept without the ellipsis suffix.
                            if (itemId == R.id.menu_translate || itemId == R.id.menu_share) {
                                continue;
                            }
                            // Export (a folder as .mil) is dropped for one file; either way its
                            // title is left without the suffix.
                            if (itemId == R.id.menu_export) {
                                if (!activity.originalFile.isDirectory) {
                                    iterator.remove();
                                }
                                continue;
                            }
                        }
                        // Every remaining item, including a kept mail-to entry, gets the ellipsis
                        // appended to its title.
                        item.title = StringUtils.appendTitle(item, new StringBuilder(), "\u2026");
                    }
                    // This menu uses the fixed popup item height, unlike the navigation popup,
                    // which passes 0.
                    final int itemHeight = Dimens2.popup_item_height;
                    final MenuItemAdapter adapter = new MenuItemAdapter(activity, items, itemHeight, 0);
                    activity.popup.setAdapter(adapter);
                    activity.popup.setItemClickListener(new PopupItemListener(activity, (byte) 1));
                    // The popup is anchored to the overflow button, looked up by id, rather than
                    // to the clicked view.
                    activity.popup.show(activity.findViewById(R.id.overflow));
                }
                return;
            }
            case 7: {
                final PanelListener listener = ((PanelHolder) target).panel.listener;
                // With no listener attached, the click is ignored.
                if (listener != null) {
                    listener.onPanelClick();
                }
                return;
            }
            case 8: {
                final OptionDialog dialog = (OptionDialog) target;
                try {
                    // Save errors are logged rather than thrown, so a failed save does not escape
                    // the click handler.
                    PlayerActivity.savePlaylist(dialog.getItems());
                } catch (final Throwable e) {
                    AppLogger.errorFormat("PlayerAct", "SAVE_PL", StringUtils2.describeThrowable(e));
                }
                return;
            }
            case 9: {
                final Activity activity = (Activity) target;
                // The title comes from the localized path string, and the picker starts at the
                // external storage path.
                final java.lang.String title = LocaleHelper.getString(R.string.path);
                final java.lang.String startPath = VolumeRegistry.getExternalPath();
                // These extensions are passed to the picker as its filter for key store files.
                final java.util.List extensions = Arrays.asList(new java.lang.String[]{"jks", "bks", "p12", "ks", "keystore",
                        "pfx", "ubr", "uber"});
                final ChoiceDialog picker = new ChoiceDialog(activity, title, startPath, false, false, extensions);
                // The result goes to a listener of kind 3 that also holds the clicked view.
                picker.callback = new PickResultListener(view, picker, (byte) 3);
                picker.setFileMode();
                picker.display(false);
                return;
            }
            case 10: {
                final TextEditorActivity activity = (TextEditorActivity) target;
                final ProgressBar bar = (MiSeekBar) BaseDialog.findSiblingView(view, R.string.enter_key);
                final MiEditor editor = activity.currentEditor;
                // Unit 2 is SP and unit 0 is pixels, so the slider value is read as sp and
                // converted with the display metrics. For example, progress 14 at a scaled density
                // of 2 sets 28 px.
                editor.setTextSize(0, (int) TypedValue.applyDimension(2, bar.getProgress(), DisplayUtils.getMetrics()));
                activity.saveSettings(editor, null);
                final ScrollInfo cache = editor.getScrollView().scrollInfo;
                if (cache != null) {
                    // -1 for both sides drops the content size the scroll thumbs were placed for,
                    // so it is not reused after the text size changes.
                    cache.lastHeight = -1;
                    cache.lastWidth = -1;
                }
                return;
            }
            default: {
                final MiRulerBar bar = (MiRulerBar) target;
                // The shared scale and the ruler both return to 1.0 before the save is queued.
                SharedState2.scale = 1.0F;
                bar.setValue(1.0F);
                final Handler handler = SharedState2.mainHandler;
                final PrefsSaveTask task = SharedState2.worker;
                // Removing any pending save first debounces taps: several taps within 300 ms lead
                // to one save, 300 ms after the last tap.
                handler.removeCallbacks(task);
                handler.postDelayed(task, 300L);
                return;
            }
        }
    }
}
