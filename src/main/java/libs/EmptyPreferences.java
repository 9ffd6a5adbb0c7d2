/*
 * SharedPreferences that stores nothing. Every getter returns the caller's default, contains is
 * always false, listeners are ignored and getAll is empty. Edits go to an EmptyEditor, so nothing
 * written through it comes back from these getters.
 */
package libs;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;

public final class EmptyPreferences implements SharedPreferences {

    @Override
    public void registerOnSharedPreferenceChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
    }

    @Override
    public java.util.Map<java.lang.String, ?> getAll() {
        // A new map each call, so a caller that changes it affects no later call.
        return new LinkedHashMap<>();
    }

    @Override
    public java.lang.String getString(final java.lang.String key, final java.lang.String defValue) {
        return defValue;
    }

    @Override
    public java.util.Set<java.lang.String> getStringSet(final java.lang.String key, final java.util.Set<java.lang.String> defValues) {
        return defValues;
    }

    @Override
    public int getInt(final java.lang.String key, final int defValue) {
        return defValue;
    }

    @Override
    public long getLong(final java.lang.String key, final long defValue) {
        return defValue;
    }

    @Override
    public float getFloat(final java.lang.String key, final float defValue) {
        return defValue;
    }

    @Override
    public boolean getBoolean(final java.lang.String key, final boolean defValue) {
        return defValue;
    }

    @Override
    public boolean contains(final java.lang.String key) {
        return false;
    }

    @Override
    public Editor edit() {
        // A new EmptyEditor on each call; no editor state is shared.
        return new EmptyEditor();
    }

}
