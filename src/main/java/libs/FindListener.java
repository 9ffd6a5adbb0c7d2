/*
 * Callbacks for a find feature: text changes, results, the final count, cancellation and key
 * releases.
 */
package libs;

import android.view.KeyEvent;

public interface FindListener {
    void onFindDone(int count);

    boolean onKeyUp2(KeyEvent event);

    void onSearchCancelled();

    void onSearchResult(java.lang.String first, java.lang.String second);

    void onTextChanged(java.lang.String text);
}
