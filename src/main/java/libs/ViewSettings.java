package libs;

/**
 * The defaults a built-in location starts with: its title, its sort settings and its view
 * settings, each as "key=value" lines ("" for none).
 */
public final class ViewSettings {
    public final String title;
    public final String sortSettings;
    public final String viewConfig;

    public ViewSettings(String title, String sortSettings, String viewConfig) {
        this.title = title;
        this.sortSettings = sortSettings;
        this.viewConfig = viewConfig;
    }
}
