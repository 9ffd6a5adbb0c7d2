package libs;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One bulk selection on the grid's model, picked by kind: 0 same category as a selected item,
 * 1 the item after the last selected one, 2 inverse, 3 every item (items already selected stay
 * selected), 4 the item before the first selected one, 5 only the files, 7 every other item,
 * 8 same extension as a selected item. The caller raises the model's confirming flag before and
 * the selection lowers it when done.
 */
public final class SelectAllTask implements VarargsPredicate {
    public final BaseFileModel model;
    public final byte kind;

    public SelectAllTask(BaseFileModel model, byte kind) {
        this.model = model;
        this.kind = kind;
    }

    @Override
    public boolean test(Object... args) {
        ArrayList<FileEntry7> items = model.getItems();
        switch (kind) {
            case 0:
            case 8: {
                HashSet keys = new HashSet();
                for (FileEntry7 item : items) {
                    if (model.selected.contains(item)) {
                        keys.add(kind == 0 ? (Object) item.category : StringUtils2.isEmpty(item.extension) ? "" : item.extension.toLowerCase());
                    }
                }
                for (FileEntry7 item : items) {
                    Object key = kind == 0 ? (Object) item.category : StringUtils2.isEmpty(item.extension) ? "" : item.extension.toLowerCase();
                    if (keys.contains(key)) {
                        model.toggleSelect(item, false);
                    }
                }
                break;
            }
            case 1:
            case 4: {
                int first = -1;
                int last = -1;
                for (int i = 0; i < items.size(); i++) {
                    if (model.selected.contains(items.get(i))) {
                        if (first < 0) {
                            first = i;
                        }
                        last = i;
                    }
                }
                int target = kind == 1 ? last + 1 : first - 1;
                if (first >= 0 && target >= 0 && target < items.size()) {
                    model.toggleSelect(items.get(target), false);
                }
                break;
            }
            case 2:
                for (FileEntry7 item : items) {
                    // A true flag removes a selected item, false adds an unselected one.
                    model.toggleSelect(item, model.selected.contains(item));
                }
                break;
            case 5:
                for (FileEntry7 item : items) {
                    model.toggleSelect(item, item.isDir);
                }
                break;
            case 7:
                for (int i = 0; i < items.size(); i++) {
                    model.toggleSelect(items.get(i), i % 2 != 0);
                }
                break;
            default:
                for (FileEntry7 item : items) {
                    // toggleSelect adds the item when its flag is false.
                    model.toggleSelect(item, false);
                }
                break;
        }
        model.confirming = false;
        return true;
    }
}
