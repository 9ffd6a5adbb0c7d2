package libs;

/**
 * Posted when a grid item is attached again: reloads its thumbnail if the holder still shows the
 * same position.
 */
public final class ThumbReloadTask implements Runnable {
	public final BaseFileModel model;
	public final GridItemView view;
	public final ViewHolder holder;
	public final int position;
	public final FileEntry7 entry;

	public ThumbReloadTask(BaseFileModel model, GridItemView view, ViewHolder holder, int position, FileEntry7 entry) {
		this.model = model;
		this.view = view;
		this.holder = holder;
		this.position = position;
		this.entry = entry;
	}

	@Override
	public void run() {
		BaseFileModel.reloadThumb(model, view, holder, position, entry);
	}
}
