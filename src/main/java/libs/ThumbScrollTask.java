package libs;

/**
 * Scrolls an image page's thumbnail strip so that the thumbnail with the given id (its position
 * in the strip) is centred, or as near as the strip's ends allow. Each thumbnail is size wide
 * with margin on its right.
 */
public final class ThumbScrollTask implements Runnable {
	public final ImagePage page;
	public final int size;
	public final int margin;
	public final int padding;
	public final int id;

	public ThumbScrollTask(ImagePage page, int size, int margin, int padding, int id) {
		this.page = page;
		this.size = size;
		this.margin = margin;
		this.padding = padding;
		this.id = id;
	}

	@Override
	public void run() {
		if (page.scrollView == null) {
			return;
		}
		int left = id * (size + margin);
		int x = Math.max(0, left - (page.scrollView.getWidth() - size) / 2);
		page.scrollView.smoothScrollTo(x, 0);
	}
}
