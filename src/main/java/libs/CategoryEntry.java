package libs;

/**
 * The extra columns of a media-category row (CursorPager, stream 4194304): the row's folder flag,
 * size and child count, its two text columns (6 and 7), its date (column 8) and its last text
 * column (9). Sorting by date (sort mode 8) puts the newest first and labels its sections with the
 * date.
 */
public final class CategoryEntry {
	public final boolean folder;
	public final long size;
	public final int count;
	public final String label;
	public final String detail;
	public final long date;
	public final String extra;

	public CategoryEntry(boolean folder, long size, int count, String label, String detail, long date, String extra) {
		this.folder = folder;
		this.size = size;
		this.count = count;
		this.label = label;
		this.detail = detail;
		this.date = date;
		this.extra = extra;
	}
}
