package libs;

/**
 * The texts of a grid section header (StickyHeaderDecoration): the folder that holds the
 * section's first item, and the section's item count.
 */
public final class TextFormat {
	private TextFormat() {
	}

	/** The shown path of the folder holding entry; empty for none. */
	public static String formatTitle(FileEntry7 entry) {
		if (entry == null || entry.path == null) {
			return "";
		}
		String parent = StringUtils2.getParentPath(entry.path);
		return StringUtils2.isEmpty(parent) ? "/" : ThreadUtils.toDisplayPath(parent, true);
	}

	/** The count as a localized number; empty when it is unknown (negative). */
	public static String formatCount(int count) {
		return count < 0 ? "" : LocaleHelper.formatPlainNumber(count);
	}
}
