package libs;

import com.fenbemex.beta.R;

import android.graphics.drawable.Drawable;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One row of a charset choice: the charset's name, or null for "Auto" (detect it). Lists hold
 * ListEntry rows whose data[0] is the CharsetEntry.
 */
public final class CharsetEntry {
    /** Every entry built so far, by charset name. */
    public static final Map<String, CharsetEntry> byName = new HashMap<>();
    /** Where the current charset stands in the list built last. */
    public static int selectedIndex;

    public final String charset;
    public final String displayName;

    public CharsetEntry(String charset, String displayName) {
        this.charset = charset;
        this.displayName = displayName;
    }

    /** Null for "Auto", or when the name is unknown here. */
    public final Charset getCharset() {
        return charset == null ? null : Charsets.forName(charset, null);
    }

    public final String charsetName() {
        return charset;
    }

    public static ArrayList buildList(Charset current, boolean withAuto) {
        return buildList(current == null ? null : current.name(), withAuto);
    }

    /**
     * All charsets of the device, "Auto" first when asked for. The current one (null: Auto) is
     * checked and its position kept in selectedIndex; with none matching, it is 0.
     */
    public static ArrayList buildList(String current, boolean withAuto) {
        Drawable radioOn = ThemeUtils.getDrawable(IconRes.btn_radio_on, false, false);
        Drawable radioOff = ThemeUtils.getDrawable(IconRes.btn_radio_off, false, false);
        ArrayList items = new ArrayList();
        selectedIndex = 0;
        if (withAuto) {
            items.add(new ListEntry(0, current == null ? radioOn : radioOff, LocaleHelper.getString(R.string.auto),
                    new Object[]{new CharsetEntry(null, LocaleHelper.getString(R.string.auto))}));
        }
        for (Charset charset : Charset.availableCharsets().values()) {
            String name = charset.name();
            CharsetEntry entry;
            synchronized (byName) {
                entry = byName.get(name);
                if (entry == null) {
                    entry = new CharsetEntry(name, charset.displayName());
                    byName.put(name, entry);
                }
            }
            boolean selected = current != null && (name.equalsIgnoreCase(current) || charset.aliases().contains(current));
            if (selected) {
                selectedIndex = items.size();
            }
            items.add(new ListEntry(items.size(), selected ? radioOn : radioOff, entry.displayName, new Object[]{entry}));
        }
        return items;
    }
}
