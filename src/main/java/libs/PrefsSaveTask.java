/*
 * Background task that saves display preferences picked by the action byte. Action 0 writes grid
 * column count and font size, each only if it differs from its original value. Any other action
 * stores the thumbnail scale and then recomputes thumbnail sizes.
 */
package libs;

import android.content.SharedPreferences;

import com.fenbemex.AppImpl;

public final class PrefsSaveTask implements Runnable {

    // 0: save grid settings, other: save thumbnail scale
    public final byte action;

    public PrefsSaveTask(byte b) {
        action = b;
    }

    @Override
    final public void run() {

        switch (action) {
            case 0:
                // Unchanged values skip the write, so closing settings without edits touches no
                // preferences.
                if (GridSettingsState.columns != GridSettingsState.originalColumns) {
                    SettingsStore settings = AppImpl.storage;
                    int columns = GridSettingsState.columns;
                    SharedPreferences.Editor editor = settings.editor;
                    editor.putInt("grid_columns", columns);
                    editor.commit();
                    // The cached value is replaced only when it is non-null; a null cache stays
                    // null.
                    if (settings.gridColumns != null) {
                        settings.gridColumns = columns;
                    }
                }
                if (GridSettingsState.fontSize != GridSettingsState.originalFontSize) {
                    // The adapter's style gets the new size before the save, so the open grid uses
                    // it without reloading.
                    GridSettingsState.adapter.getStyle().depth =
                            GridSettingsState.fontSize;
                    SettingsStore settings = AppImpl.storage;
                    int fontSize = GridSettingsState.fontSize;
                    SharedPreferences.Editor editor = settings.editor;
                    editor.putInt("grid_font_size", fontSize);
                    editor.commit();
                    if (settings.gridFontSize != null) {
                        settings.gridFontSize = fontSize;
                    }
                }
                return;
            default:
                // The scale is stored as its float string, so 1.5f becomes "1.5"; initThumbSize
                // runs after the store so the new value is in place when it runs.
                float f = SharedState2.scale;
                AppImpl.storage.putString(
                        "THUMB_MUL",
                        f + "");
                DisplayUtils.initThumbSize();
                return;
        }


    }
}
