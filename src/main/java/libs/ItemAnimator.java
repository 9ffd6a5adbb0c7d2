package libs;

import android.view.View;

import java.util.ArrayList;

/**
 * The holders of a {@link ParentView} that are not on screen: the scrap list holds the ones taken
 * off during a layout pass, which are put back unchanged when their position is shown again; the
 * pool holds recycled ones, which are bound again before reuse.
 */
public final class ItemAnimator {
	public static final int MAX_POOL_SIZE = 20;

	public final ParentView owner;
	public final ArrayList<ViewHolder> scrapList = new ArrayList<>();
	public final ArrayList<ViewHolder> pool = new ArrayList<>();
	public int poolSize = MAX_POOL_SIZE;

	public ItemAnimator(ParentView owner) {
		this.owner = owner;
	}

	public void addScrap(ViewHolder holder) {
		holder.scrapOwner = this;
		holder.changeScrap = false;
		scrapList.add(holder);
	}

	/** Takes holder off the scrap list, if it is there. */
	public void detachHolder(ViewHolder holder) {
		int index = scrapList.indexOf(holder);
		if (index >= 0) {
			removeScrapAt(index);
		}
	}

	public void removeScrapAt(int index) {
		ViewHolder holder = scrapList.remove(index);
		holder.scrapOwner = null;
	}

	/**
	 * A valid scrapped holder still showing position, taken off the scrap list, or null.
	 */
	public ViewHolder takeScrap(int position) {
		for (int i = 0; i < scrapList.size(); i++) {
			ViewHolder holder = scrapList.get(i);
			if (holder.position == position && !holder.isInvalid() && !holder.isRemoved() && !holder.isUpdated()) {
				removeScrapAt(i);
				return holder;
			}
		}
		return null;
	}

	/**
	 * Detached holders left on the scrap list after a layout pass go to the pool.
	 */
	public void recycleScrap() {
		for (int i = scrapList.size() - 1; i >= 0; i--) {
			ViewHolder holder = scrapList.get(i);
			removeScrapAt(i);
			owner.removeDetachedView(holder.itemView, false);
			recycle(holder);
		}
	}

	public void recycle(ViewHolder holder) {
		RecyclerAdapter adapter = owner.adapter;
		if (adapter != null) {
			adapter.onViewDetachedFromWindow(holder);
			adapter.onViewRecycled(holder);
		}
		holder.owner = null;
		holder.setFlags(0, 0xFFFF);
		holder.position = -1;
		holder.clearOldPosition();
		if (pool.size() < poolSize) {
			pool.add(holder);
		}
	}

	public ViewHolder takeFromPool() {
		return pool.isEmpty() ? null : pool.remove(pool.size() - 1);
	}

	/**
	 * Drops every pooled holder, as when the adapter changes.
	 */
	public void clear() {
		pool.clear();
		for (int i = scrapList.size() - 1; i >= 0; i--) {
			removeScrapAt(i);
		}
	}

	public void removeAnimation(View itemView) {
		itemView.clearAnimation();
	}
}
