/*
 * Handles clicks for several unrelated owners through one listener class, with the kind byte
 * choosing how target is cast and used. Kind 0 runs the code editor activity's toolbar. Kinds 1
 * and 4 keep a single selected row in a list adapter. Kind 2 opens a combo box popup. Kind 3
 * navigates from a tab bar crumb. Any other value runs the text editor activity's toolbar. A
 * target whose type does not match its kind fails the cast before any work is done. The two editor
 * branches catch every Throwable raised while handling the click and log it instead of rethrowing.
 */
package libs;

import android.view.View;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.services.DuplicatesService;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditor;
import com.fenbemex.widgets.MiTabBar;

import java.util.ArrayList;
import java.util.HashMap;

// Shared click listener; the kind selects which owner type the target is and how the click is handled.
public final class ViewClickListener implements View.OnClickListener {
    /**
     * Chooses the switch branch in onClick, so it must match the runtime type of target.
     */
    public final byte kind;
    public final Object target;

    public ViewClickListener(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        byte kind = this.kind;
        Object target = this.target;

        // Every branch ends in return, so at most one owner handles a click.
        switch (kind) {
            case 0:
                CodeEditorActivity codeActivity = (CodeEditorActivity) target;
                try {
                    // Read inside the try, so a null current editor surfaces as a logged exception
                    // rather than a crash.
                    CodeEditorView currentEditorWindow = codeActivity.currentEditor;
                    int id2 = view.getId();
                    if (id2 == R.id.navigation) {
                        codeActivity.showTabsMenu(view);
                    } else if (id2 == R.id.toggle) {
                        // Toggle leaves search first. With unsaved changes it asks to save before
                        // closing; otherwise it closes at once.
                        if (codeActivity.searchMode) {
                            codeActivity.exitSearchMode(currentEditorWindow);
                        } else if (currentEditorWindow.modified) {
                            // The keyboard is hidden before both the save dialog and the close.
                            AppUtils2.toggleKeyboard(codeActivity, view, false);
                            codeActivity.showUnsavedDialog(currentEditorWindow, R.string.save);
                        } else {
                            AppUtils2.toggleKeyboard(codeActivity, view, false);
                            codeActivity.closeEditor(currentEditorWindow);
                        }
                    } else if (id2 == R.id.overflow) {
                        codeActivity.showOverflowMenu(currentEditorWindow);
                    } else if (id2 == R.id.save) {
                        // An editor flagged needsTempFile goes to the save-as dialog; any other
                        // editor goes to runSearchStep.
                        if (currentEditorWindow.needsTempFile) {
                            codeActivity.showSaveAsDialog(currentEditorWindow, false);
                        } else {
                            codeActivity.runSearchStep(currentEditorWindow);
                        }
                    } else if (id2 == R.id.undo) {
                        // In search mode the undo and redo buttons step through matches: undo
                        // calls findNext with false, redo with true.
                        if (codeActivity.searchMode) {
                            codeActivity.findNext(currentEditorWindow, false);
                        } else {
                            EditorView editorView = currentEditorWindow.editorView;
                            // Undo runs only on editable content, but updateButtons always runs so
                            // the button states are refreshed either way.
                            if (currentEditorWindow.props.editable) {
                                editorView.actions.undo();
                            }
                            codeActivity.updateButtons(currentEditorWindow);
                        }
                    } else if (id2 == R.id.redo) {
                        if (codeActivity.searchMode) {
                            codeActivity.findNext(currentEditorWindow, true);
                        } else {
                            EditorView ev2 = currentEditorWindow.editorView;
                            if (currentEditorWindow.props.editable) {
                                ev2.actions.redo();
                            }
                            codeActivity.updateButtons(currentEditorWindow);
                        }
                    }
                } catch (Throwable e) {
                    Logger3.errorFormat("CodeEditorAct", "OC", StringUtils.stackTrace(e));
                }
                return;
            case 1:
                ItemViewHolder holder = (ItemViewHolder) target;
                AlignedRowView row = holder.row;
                LocalizeAdapter adapter = holder.parent;
                // The previous selection is cleared first. If the new row cannot be selected,
                // nothing in the adapter stays selected.
                View previousSelected = adapter.rowView;
                if (previousSelected != null) previousSelected.setSelected(false);
                // -1 is the RecyclerView no-position value for a holder that is not currently
                // bound. A null factory also blocks selection.
                if (holder.getAdapterPosition() != -1 && adapter.factory != null) {
                    row.setSelected(true);
                    adapter.rowView = row;
                }
                return;
            case 2:
                MiCombo miCombo = (MiCombo) target;
                // The combo passes itself to show, presumably as the popup's anchor.
                miCombo.popup.show(miCombo);
                return;
            case 3:
                MiTabBar miTabBar = (MiTabBar) target;
                // Without a tab listener the click does nothing at all, including selecting the
                // crumb.
                if (miTabBar.tabListener != null) {
                    miTabBar.selectCrumb(view);
                    String selectPath = (String) view.getTag(R.id.select_path);
                    // Both tags are cast to Long and unboxed, so each crumb view must carry Long
                    // values under these ids.
                    long category = (Long) view.getTag(R.id.category);
                    long categoryText = (Long) view.getTag(R.id.category_text);

                    // The folder test comes before the positive-category test, so a folder
                    // category never reaches the text and duplicates handling.
                    if (FileStateTracker.isFolderCategory(category)) {
                        TabChangeListener callback = miTabBar.tabListener;
                        // The category text is appended as a type query. For example, "/x" with 5
                        // becomes "/x?type=5".
                        String modifiedPath = selectPath + "?type=" + categoryText;
                        BrowseActivity browseActivity = callback.activity;
                        BrowseDrawerController navigator = browseActivity.drawer;
                        if (navigator != null) {
                            navigator.openPath(browseActivity.getCurrentGrid(), modifiedPath);
                        }
                    } else if (category > 0) {
                        String inputText = (String) view.getTag(R.id.input_text);
                        if (!StringUtils.isEmpty(inputText)) {
                            // A "/?text=" found past index 0 means a query is already present, so
                            // "&" is used; otherwise "?" starts one. For example, "/a/?text=x"
                            // gets "&" and "/a" gets "?".
                            String sep = selectPath.lastIndexOf("/?text=") > 0 ? "&" : "?";
                            selectPath = StringUtil.concat(selectPath.concat(sep), "text=", inputText, "&mode=2");
                        }

                        // Duplicates category: offer an options menu instead of opening directly
                        if (category == 68719476738L) {
                            BrowseGridView defaultManager = BaseActivity.browseGrid;
                            BaseActivity activity2 = AppContext.mainActivity;
                            if (activity2 instanceof BrowseActivity) {
                                OptionDialog builder = new OptionDialog(activity2, ResourceStrings.get(R.string.options), null);
                                ArrayList<ListEntry> entries = new ArrayList<>();
                                entries.add(new ListEntry(R.string.refresh));
                                HashMap duplicateMap = DuplicatesService.threads;
                                // Only the part before the first "?" is used to find the group,
                                // for example "/d" from "/d?text=a". The split pattern is escaped
                                // because "?" is a regex symbol.
                                String idPath = FileStateTracker.extractPathFromUri(selectPath.split("\\?")[0]);
                                DuplicateGroup duplicateGroup;
                                if (StringUtils.isEmpty(idPath)) {
                                    duplicateGroup = null;
                                } else {
                                    duplicateGroup = DuplicatesService.getThread(StringUtils2.hashString(idPath));
                                }
                                // The "move kept" entry appears only when the group has items, and
                                // its label shows the count, for example "(3)" for three items.
                                int size = duplicateGroup != null ? duplicateGroup.items.size() : 0;
                                if (size > 0) {
                                    int moveKept = R.string.move_kept;
                                    entries.add(new ListEntry(moveKept, null, ResourceStrings.get(moveKept) + " (" + size + ")"));
                                }
                                // The item listener gets the full path, including any text query,
                                // and kind 5.
                                builder.setItems(entries, new ItemClickListener((BrowseActivity) activity2, selectPath, false, (byte) 5 ), true);
                                builder.setCancelable(false);
                                builder.setOkVisible(false); builder.setCancelVisible(false);
                                builder.show();
                                // This return skips the direct openPath below. When the main
                                // activity is not a BrowseActivity, the duplicates category falls
                                // through and opens like any other category.
                                return;
                            }
                        }

                        BrowseActivity browseActivity = miTabBar.tabListener.activity;
                        BrowseDrawerController navigator = browseActivity.drawer;
                        // Navigation needs the activity's drawer; without one the click only
                        // updates the crumb selection.
                        if (navigator != null) {
                            navigator.openPath(browseActivity.getCurrentGrid(), selectPath);
                        }
                    } else {
                        BrowseActivity browseActivity = miTabBar.tabListener.activity;
                        BrowseDrawerController navigator = browseActivity.drawer;
                        if (navigator != null) {
                            navigator.openPath(browseActivity.getCurrentGrid(), selectPath);
                        }
                    }
                }
                return;
            case 4:
                RowHolder holder2 = (RowHolder) target;
                SqliteRowView row2 = holder2.itemRow;
                SqlRowAdapter sqliteAdapter = holder2.adapter;
                View previousSelected2 = sqliteAdapter.rowView;
                if (previousSelected2 != null) previousSelected2.setSelected(false);
                if (holder2.getRowPosition() != -1 && sqliteAdapter.factory != null) {
                    row2.setSelected(true);
                    sqliteAdapter.rowView = row2;
                }
                return;
            default:
                // Any kind outside 0 to 4 lands here, so the target must then be a
                // TextEditorActivity.
                TextEditorActivity activity = (TextEditorActivity) target;
                MiEditor editor = activity.currentEditor;
                // With no current editor the click is ignored, and the try below is never entered.
                if (editor != null) {
                    try {
                        int id = view.getId();
                        if (id == R.id.portion_prev) {
                            activity.loadPortion(editor, false);
                        } else if (id == R.id.portion_next) {
                            activity.loadPortion(editor, true);
                        } else if (id == R.id.navigation) {
                            activity.showTabList(view);
                        } else if (id == R.id.toggle) {
                            // This uses the same order as the code editor: leave search, else
                            // prompt to save when undo history exists, else close the page.
                            if (activity.searchState != null) {
                                activity.clearSearch(editor);
                            } else if (editor.hasUndoHistory()) {
                                activity.cancelUpdate();
                                activity.showSavePrompt(editor, true, 0L, 0, R.string.save);
                            } else {
                                activity.cancelUpdate();
                                activity.closeTab(editor.getScrollView());
                            }
                        } else if (id == R.id.overflow) {
                            activity.showOverflowMenu(editor);
                        } else if (id == R.id.save) {
                            // A remote editor goes to the save-as dialog; a local one calls
                            // doReplace.
                            if (editor.isRemote) {
                                activity.showSaveAsDialog(editor, false);
                            } else {
                                activity.doReplace(editor);
                            }
                        } else if (id == R.id.undo) {
                            // In the text editor, undo and redo move through matches with
                            // findPrevious and findNext while searchState is set, and edit the
                            // text otherwise.
                            if (activity.searchState != null) {
                                activity.findPrevious(editor);
                            } else {
                                editor.undo();
                            }
                        } else if (id == R.id.redo) {
                            if (activity.searchState != null) {
                                activity.findNext(editor);
                            } else {
                                editor.redo();
                            }
                        }
                    } catch (Throwable e) {
                        Logger3.errorFormat("TextEditorAct", "OC", StringUtils.stackTrace(e));
                    }
                }
                return;
        }
    }
}
