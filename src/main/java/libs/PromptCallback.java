package libs;

import com.fenbemex.widgets.MiEditText;

import java.util.Collection;

/**
 * Writes what the scheduled task's path prompt returns into its field. Kind 0 is the "files"
 * field: the checked files, one path a line (the task reads its sources split on '\n'). Kind 1 is
 * the "to" field: the folder the prompt was confirmed in.
 */
public final class PromptCallback implements VarargsPredicate {
    public final MiEditText editText;
    public final byte kind;

    public PromptCallback(MiEditText editText, byte kind) {
        this.editText = editText;
        this.kind = kind;
    }

    @Override
    public final boolean test(Object... args) {
        Object result = args.length > 0 ? args[0] : null;
        if (result == null) {
            return false;
        }
        if (kind == 0 && result instanceof Collection) {
            StringBuilder paths = new StringBuilder();
            for (Object item : (Collection) result) {
                if (paths.length() > 0) {
                    paths.append('\n');
                }
                paths.append(((FileEntry7) item).path);
            }
            editText.setText(paths.toString());
        } else if (result instanceof ListEntry) {
            editText.setText(((FileEntry7) ((ListEntry) result).getDataAt(0)).path);
        } else {
            editText.setText(result.toString());
        }
        return true;
    }
}
