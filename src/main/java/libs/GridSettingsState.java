package libs;

/**
 * The values of the grid settings dialog, shared through statics with its slider callbacks and
 * with PrefsSaveTask, which stores the ones that differ from the values the dialog opened with.
 */
public final class GridSettingsState {
	private GridSettingsState() {
	}

	public static DispatchCallback callback;
	public static BaseFileModel adapter;
	public static int maxColumns;
	public static int columns;
	public static int originalColumns;
	public static int maxFontSize;
	public static int fontSize;
	public static int originalFontSize;
}
