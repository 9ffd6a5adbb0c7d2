package libs;

/**
 * Skin switches. autoApply lets SettingsStore.getSavedCustomized apply the built-in "Gray" skin on
 * the first start, before any skin has been chosen or saved.
 */
public final class SkinManager {
    public static boolean autoApply = true;

    private SkinManager() {
    }
}
