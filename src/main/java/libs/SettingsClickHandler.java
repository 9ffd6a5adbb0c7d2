/*
 * Handles a click on one entry of a browse drawer's settings list. The column-count and
 * thumbnail-quality entries close the list dialog and open slider dialogs, and the column dialog
 * keeps its state in static holders. Every other recognized entry flips a boolean preference and
 * writes it with commit, updating its cached AtomicBoolean when one exists; some entries also
 * refresh panels, grids or the thumbnail cache. Except on the thumbnail-quality path, which
 * returns early, the click ends by setting the shared flag, updating the entry's icon and checked
 * state, and announcing the new state.
 */
package libs;

import android.content.SharedPreferences;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiRulerBar;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SettingsClickHandler extends AbstractBase {

    /**
     * Supplies the default column count (bits) when no positive count is stored.
     */
    public final KeyTypeInfo style;
    public final BrowseDrawerController host;
    public final ArrayList entries;
    /**
     * The list dialog: it is dismissed before a slider dialog opens, and its icons mark entries
     * checked or unchecked.
     */
    public final OptionDialog dialog;
    /**
     * Shared with whoever created this handler; set after each handled click except thumbnail
     * quality.
     */
    public final AtomicBoolean flag;
    public final BrowseGridView adapter;
    /**
     * The folder whose recursive hidden state the show-hidden-recursively entry rewrites.
     */
    public final java.lang.String path;

    public SettingsClickHandler(BrowseDrawerController r,
                                ArrayList list,
                                OptionDialog ml,
                                BrowseGridView xt,
                                KeyTypeInfo yt,
                                java.lang.String s,
                                AtomicBoolean ab) {

        host = r;
        entries = list;
        dialog = ml;
        adapter = xt;
        style = yt;
        path = s;
        flag = ab;
    }

    /**
     * Dispatches on the string id of the entry at position i. Each branch sets enabled to the
     * entry's new checked state.
     */
    @Override
    public final void onItemClick(android.view.View holder, int i) {
        BrowseActivity context = host.activity;
        ListEntry fi = (ListEntry) entries.get(i);
        final boolean enabled;
        if (fi.itemId == R.string.columns_count) {
            // The local dialog declared below is not yet in scope, so this call closes the list
            // dialog.
            dialog.dismiss();
            // The callback and adapter go into static state that the dismiss listener reads, and
            // both are set before the dialog can be shown.
            GridSettingsState.callback = new DispatchCallback(this, adapter, (byte) 0);
            MessageDialog dialog = new MessageDialog(context, LocaleHelper.getString(R.string.settings), null, 0);
            GridSettingsState.adapter = adapter.getIAdapter();

            final int colorText = ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000");
            final int lineColor = ThemeUtils.getColor("TINT_PROGRESS_TRACK", "#000000");
            final int selectColor = ThemeUtils.getColor("TINT_SCROLL_THUMBS", "#000000");

            dialog.addTextLabel(101, LocaleHelper.getString(R.string.columns_count));
            // The column cap is the page grid width divided by the adapter style's count, rounded.
            GridSettingsState.maxColumns =
             Math.round(adapter.getPageGridWidth() / GridSettingsState.adapter.getStyle().count);
            // A stored column count is used only when positive, otherwise the style's bits; either
            // value is then capped, so stored 0, bits 4 and a cap of 3 give 3.
            GridSettingsState.columns = Math.min(GridSettingsState.maxColumns,
             AppImpl.storage.getGridColumns() > 0
              ? AppImpl.storage.getGridColumns() : style.bits);
            // Remembered so the dismiss listener can tell whether anything changed.
            GridSettingsState.originalColumns = GridSettingsState.columns;

            final MiRulerBar barCol = dialog.addRulerBar(R.string.columns_count, 1, GridSettingsState.maxColumns, 1,
             GridSettingsState.columns, new CastHelper((byte) 5));
            barCol.setFormat("%.0f");
            barCol.setLineColor(lineColor);
            barCol.setTextColor(colorText);
            barCol.setSelectColor(selectColor);

            dialog.addTextLabel(102, LocaleHelper.getString(R.string.font_size));
            final int minFontSize = BrowseGridView.getMinFontSize();
            int max = BrowseGridView.maxFontSize;
            // Style type 32 raises the font ceiling sixfold. The step is a tenth of the ceiling,
            // so a ceiling of 30 gives steps of 3.
            if (GridSettingsState.adapter.getStyle().type == 32) {
                max *= 6;
            }
            GridSettingsState.maxFontSize = max;
            final int step = GridSettingsState.maxFontSize
             / 10;

            // The font slider starts at the style's current depth, which is also kept for the
            // change check.
            GridSettingsState.fontSize = GridSettingsState.adapter.getStyle().depth;
            GridSettingsState.originalFontSize = GridSettingsState.fontSize;

            final MiRulerBar barFont = dialog.addRulerBar(R.string.columns_count, minFontSize,
             GridSettingsState.maxFontSize, step, GridSettingsState.fontSize, new CastHelper((byte) 6));
            barFont.setFormat("%.0f");
            barFont.setLineColor(lineColor);
            barFont.setTextColor(colorText);
            barFont.setSelectColor(selectColor);

            dialog.setOnDismissListener(d -> {
                // The bars apply their values as they move; a changed grid gets them once more as it closes.
                if (GridSettingsState.columns != GridSettingsState.originalColumns || GridSettingsState.fontSize != GridSettingsState.originalFontSize) {
                    GridSettingsState.callback.test();
                    new PrefsSaveTask((byte) 0).run();
                }
            });

            // The OK button carries the reset label, and with dismissOnOk off, pressing it leaves
            // the dialog open.
            dialog.okListener = new ClickHandler(barCol, barFont, (byte) 3);
            dialog.dismissOnOk = false;
            dialog.setOkText(LocaleHelper.getStringFor(R.string.reset, LocaleHelper.currentLocale,
             new java.lang.Object[]{""}));
            dialog.setWide(false);
            dialog.show();

            // The column entry itself is shown unchecked once the dialog is up.
            enabled = false;

        } else if (fi.itemId == R.string.thumb_quality) {
            dialog.dismiss();
            // Static holder state, set before the slider can fire.
            SharedState2.helper = new DispatchCallback(this, adapter, (byte) 1);
            MessageDialog dialog = new MessageDialog(context, LocaleHelper.getString(R.string.thumb_quality), null, 0);

            final float quality = DisplayUtils.thumbQuality;

            // Quality runs from 0.5 to 2 in steps of 0.1, starting at the current value.
            final MiRulerBar bar = dialog.addRulerBar(R.string.thumb_quality, 0.5f, 2f, 0.1f, quality,
             new DualModeCodec((byte) 22));

            final int colorText = ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000");
            final int lineColor = ThemeUtils.getColor("TINT_PROGRESS_TRACK", "#000000");
            final int selectColor = ThemeUtils.getColor("TINT_SCROLL_THUMBS", "#000000");

            bar.setLineColor(lineColor);
            bar.setTextColor(colorText);
            bar.setSelectColor(selectColor);

            dialog.okListener = new ViewClickListener2(bar, (byte) 11);
            // The dismiss listener is given the value shown when the dialog opened.
            dialog.setOnDismissListener(new ThresholdDismissListener(quality));
            dialog.dismissOnOk = false;
            dialog.setOkText(LocaleHelper.getStringFor(R.string.reset, LocaleHelper.currentLocale,
             new java.lang.Object[]{""}));
            dialog.setWide(false);
            dialog.show();

            // Returns before the shared update below, so this entry's flag, icon and checked state
            // stay as they were.
            return;

        } else {

            // Each toggle below computes the new value as the opposite of the stored one, writes
            // it under its preference key, and copies it into the cached AtomicBoolean when that
            // cache exists. commit writes synchronously, so the value is stored before the entry
            // is redrawn.
            if (fi.itemId == R.string.custom_title) {
                enabled = !AppImpl.storage.isCustomAppTitle();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("custom_app_title", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.customAppTitle;
                if (cached != null) {
                    cached.set(enabled);
                }

            } else if (fi.itemId == R.string.show_hidden_globally) {
                // This entry, like reset-zoom, goes through a storage setter instead of the
                // editor.
                enabled = !AppImpl.storage.isShowHidden();
                AppImpl.storage.setShowHidden(enabled);
            } else if (fi.itemId == R.string.show_hidden_recursively) {
                // hide is true when the stored lookup for this path equals Boolean.FALSE, and the
                // entry then shows checked only when hide is false.
                boolean hide =
                 AppImpl.zipHelper.lookup(8192L, path, 3).equals(
                  Boolean.FALSE);
                enabled = !hide;
                // Removing first makes the inserted "hidden=" entry take the place of the path's
                // earlier one.
                AppImpl.zipHelper.removeEntry(3, path);
                AppImpl.zipHelper.insertEntry(3, path, "", "", "", "hidden=" + hide);
            } else if (fi.itemId == R.string.pinch_to_zoom) {
                enabled = !AppImpl.storage.isPinchToZoom();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("pinch_to_zoom", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.pinchToZoom;
                if (cached != null) {
                    cached.set(enabled);
                }
                // Toggling pinch-to-zoom either way also switches reset-zoom-on-view-change on.
                AppImpl.storage.setViewResetZoom(true);
            } else if (fi.itemId == R.string.reset_zoom_on_view_change) {
                enabled = !AppImpl.storage.isViewResetZoom();
                AppImpl.storage.setViewResetZoom(enabled);
            } else if (fi.itemId == R.string.drag_drop) {
                enabled = !AppImpl.storage.isDragAndDrop();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("drag_and_drop", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.dragAndDrop;
                if (cached != null) {
                    cached.set(enabled);
                }
            } else if (fi.itemId == R.string.show_hide_bars_scroll) {
                enabled = !AppImpl.storage.isTransitionByScroll();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("transition_by_scroll", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.transitionByScroll;
                if (cached != null) {
                    cached.set(enabled);
                }
            } else if (fi.itemId == R.string.swipe_down_refresh) {
                // res holds the value from before the toggle.
                boolean res = AppImpl.storage.isSwipeToRefresh();
                enabled = !res;
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("swipe_to_refresh", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.swipeToRefresh;
                if (cached != null) {
                    cached.set(enabled);
                }
                // Each grid's parent stays enabled while either swipe gesture is on. Turning
                // refresh off (res true) while show/hide is off disables the parents.
                for (BrowseGridView abvp : context.pager.getGrids()) {
                    ((android.view.View) abvp.getParent()).setEnabled(
                     !res || AppImpl.storage.isSwipeToShowHide());
                }
            } else if (fi.itemId == R.string.swipe_down_show_hide) {
                boolean res = AppImpl.storage.isSwipeToShowHide();
                enabled = !res;
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("swipe_to_show_hide", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.swipeToShowHide;
                if (cached != null) {
                    cached.set(enabled);
                }
                // The same rule as for refresh, with the two gestures swapped.
                for (BrowseGridView abvp : context.pager.getGrids()) {
                    ((android.view.View) abvp.getParent()).setEnabled(
                     !res || AppImpl.storage.isSwipeToRefresh());
                }
            } else if (fi.itemId == R.string.more_details) {
                enabled = !AppImpl.storage.isDetailedViewExtra();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("detailed_view_extra", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.detailedViewExtra;
                if (cached != null) {
                    cached.set(enabled);
                }
            } else if (fi.itemId == R.string.thumbs_scrolling) {
                // The item is checked while the thumb loader is not paused
                enabled = AppImpl.storage.isPauseThumbLoader();
                // The stored preference is the inverse of the checked state, so pause is written
                // instead of enabled.
                boolean pause = !enabled;
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("pause_thumb_loader", pause);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.pauseThumbLoader;
                if (cached != null) {
                    cached.set(pause);
                }
            } else if (fi.itemId == R.string.settings_cache_thumbs) {
                enabled = !AppImpl.storage.isCacheThumbs();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("cache_thumbs", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.cacheThumbs;
                if (cached != null) {
                    cached.set(enabled);
                }
            } else if (fi.itemId == R.string.settings_highlight_visited) {
                enabled = !AppImpl.storage.isHighlightVisited();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("highlight_visited", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.highlightVisited;
                if (cached != null) {
                    cached.set(enabled);
                }
            } else if (fi.itemId == R.string.crop_thumbnails) {
                enabled = !AppImpl.storage.isCropThumbs();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("crop_thumbs", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.cropThumbs;
                if (cached != null) {
                    cached.set(enabled);
                }
            } else if (fi.itemId == R.string.show_extensions) {
                enabled = !AppImpl.storage.isFileExtension();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("file_extension", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.fileExtension;
                if (cached != null) {
                    cached.set(enabled);
                }
            } else if (fi.itemId == R.string.show_long_names) {
                enabled = !AppImpl.storage.isFullFilename();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("full_filename", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.fullFilename;
                if (cached != null) {
                    cached.set(enabled);
                }
            } else if (fi.itemId == R.string.dual_panel_landscape) {
                enabled = !AppImpl.storage.isDualPanel();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("dual_panel", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.dualPanel;
                if (cached != null) {
                    cached.set(enabled);
                }
                // Panels are rebuilt only when the pager exists.
                if (context.pager != null) {
                    context.pager.updatePanels();
                }
            } else if (fi.itemId == R.string.full_dual_panel) {
                enabled = !AppImpl.storage.isFullDualPanel();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("full_dual_panel", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.fullDualPanel;
                if (cached != null) {
                    cached.set(enabled);
                }
                if (context.pager != null) {
                    context.pager.updatePanels();
                }
            } else if (fi.itemId == R.string.settings_folder_preview) {
                // Cached thumbnails were made under the old setting, so the loader's memory is
                // cleared after the write.
                enabled = !AppImpl.storage.isAutoFolderPreview();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("auto_folder_preview", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.autoFolderPreview;
                if (cached != null) {
                    cached.set(enabled);
                }
                ((ThumbnailLoader) AppImpl.secondaryReporter.loader).clearMemory();
            } else if (fi.itemId == R.string.folder_media_symbols) {
                enabled = !AppImpl.storage.isFolderSymbols();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("folder_symbols", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.folderSymbols;
                if (cached != null) {
                    cached.set(enabled);
                }
            } else if (fi.itemId == R.string.show_thumbnails) {
                // The item is checked while thumbnails are shown
                enabled = AppImpl.storage.isNoThumbnail();
                // no_thumbnail stores the inverse of the checked state, and thumbnail memory is
                // cleared afterwards, as for folder previews.
                boolean noThumbnail = !enabled;
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("no_thumbnail", noThumbnail);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.noThumbnail;
                if (cached != null) {
                    cached.set(noThumbnail);
                }
                ((ThumbnailLoader) AppImpl.secondaryReporter.loader).clearMemory();
            } else if (fi.itemId == R.string.global_view_mode) {
                enabled = !AppImpl.storage.isChangeViewGlobally();
                SharedPreferences.Editor editor = AppImpl.storage.editor;
                editor.putBoolean("change_view_globally", enabled);
                editor.commit();
                AtomicBoolean cached = AppImpl.storage.changeViewGlobally;
                if (cached != null) {
                    cached.set(enabled);
                }
            } else {
                // Unrecognized entries end unchecked.
                enabled = false;
            }
        }

        // Tells whoever holds the shared flag that a click was handled.
        flag.set(true);
        // The local dialog is out of scope here, so these icons come from the list dialog field.
        fi.sideIcon = enabled ? dialog.checkedIcon : dialog.uncheckedIcon;
        fi.setChecked(enabled);

        // Reports the new checked state once the entry shows it.
        AppUtils2.announceCheckedState(enabled);
    }
}
