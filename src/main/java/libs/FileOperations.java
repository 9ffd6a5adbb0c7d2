/*
 * Contract for path-based file work: validating a path, accepting it with a task, resolving it to
 * a File, and processing items with progress.
 */
package libs;

import android.app.Activity;

import com.fenbemex.ProgressListener;

public interface FileOperations {
    boolean isValid(java.lang.String path);

    boolean accept(java.lang.String path, ActionTask2 task);

    void process(Activity activity, java.util.List items, ProgressListener listener);

    java.io.File resolveFile(java.lang.String path);
}
