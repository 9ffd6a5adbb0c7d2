/*
 * Reacts to picking a hash algorithm from a list. It stores the choice in the shared AtomicInteger
 * and in storage under DUP_HASH, then rebuilds the checkbox text. For recognised algorithm names
 * it scans hashesByName, whose values are lists of algorithm names per key, and collects every key
 * whose list lacks the chosen one. The checkbox is shown only when such keys exist.
 */
package libs;

import android.widget.AdapterView;
import android.widget.CheckBox;

import com.fenbemex.AppImpl;

import com.fenbemex.beta.R;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class HashItemClickListener implements AdapterView.OnItemClickListener {
    public final AtomicInteger selectedIndex;
    public final LinkedHashMap hashesByName;
    public final CheckBox duplicateHashBox;

    public HashItemClickListener(AtomicInteger selectedIndex, LinkedHashMap hashesByName, CheckBox duplicateHashBox) {
        this.selectedIndex = selectedIndex;
        this.hashesByName = hashesByName;
        this.duplicateHashBox = duplicateHashBox;
    }

    @Override
    public final void onItemClick(AdapterView parent, android.view.View view, int position, long id) {
        AtomicInteger selectedIndexRef = this.selectedIndex;
        LinkedHashMap hashes = this.hashesByName;
        CheckBox checkBox = this.duplicateHashBox;

        // position indexes HASH_NAMES, so the list's order must match that array.
        String selectedHash = Wrapper2.HASH_NAMES[position];
        selectedIndexRef.set(position);
        // Saved as a decimal string, for example position 3 becomes "3".
        AppImpl.storage.putString("DUP_HASH", "" + selectedIndexRef.get());

        StringBuilder sb = new StringBuilder();
        // A name outside these cases leaves sb empty, so the checkbox is hidden.
        switch (selectedHash) {
            case "CRC-64":
            case "MD4":
            case "MD5":
            case "SHA-1":
            case "SHA-256":
            case "SHA-384":
            case "SHA-512":
            case "DropBoxHash":
            case "QuickXor":
            case "CRC-32": {
                // Holds the map's lock while iterating, so code that locks it cannot change it
                // mid-loop.
                synchronized (hashes) {
                    Set<String> keys = hashes.keySet();
                    for (String key : keys) {
                        List<String> list = (List<String>) hashes.get(key);
                        // Keys with a null list are skipped rather than reported.
                        if (list != null && !list.contains(selectedHash)) {
                            // The first lacking key gets the localized force_hash_for sentence
                            // naming hash and key. Later keys are appended as ", B", ", C".
                            if (sb.length() == 0) {
                                sb.append(LocaleHelper.getStringFor(R.string.force_hash_for, LocaleHelper.locale, new Object[]{selectedHash, key}));
                            } else {
                                sb.append(", ").append(key);
                            }
                        }
                    }
                }
                break;
            }
        }
        // Unchecked on every new selection, so an earlier choice never carries over.
        checkBox.setChecked(false);
        checkBox.setVisibility(sb.length() > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        checkBox.setText(sb.length() > 0 ? sb.toString() : "");
    }
}
