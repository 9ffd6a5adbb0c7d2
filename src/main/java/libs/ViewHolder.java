/*
 * Tracks one item view's positions and state bits for a recycling list. It keeps current, old and
 * pre-layout positions, a word of flag bits, scrap ownership and a nesting counter for
 * recyclability. Positions change through offsetPosition, which snapshots the old and pre-layout
 * positions the first time before shifting them; clearOldPosition resets those snapshots.
 * getAdapterPosition asks the owning ParentView to map the position. It returns -1 when there is
 * no owner, the holder is unbound, or any bit of 0x20C is set.
 */
package libs;

import android.view.View;

import java.lang.String;
import java.util.ArrayList;
import java.util.Collections;

public abstract class ViewHolder {
	public static final java.util.List EMPTY_PAYLOADS = Collections.EMPTY_LIST;

	public final View itemView;

	public ParentView owner;

	/**
	 * -1 is the unset marker for this position and for each snapshot below.
	 */
	public int position = -1;

	public int oldPosition = -1;

	public int hiddenPosition = -1;

	public int preLayoutPosition = -1;

	public ViewHolder shadowedBy = null;
	public ViewHolder shadowing = null;

	public final ArrayList unmodifiedPayloads = null;

	public final java.util.List fullUpdatePayloads = null;

	public int recyclableCount = 0;

	public ItemAnimator scrapOwner = null;

	public boolean changeScrap = false;

	public int pendingFlags = 0;

	public int flags;

	public ViewHolder(View itemView) {
		this.itemView = itemView;
	}

	public final void addFlags(int flags) {
		this.flags |= flags;
	}

	public final void clearOldPosition() {
		this.oldPosition = -1;
		this.preLayoutPosition = -1;
	}

	public final void clearPayloads() {
		if (unmodifiedPayloads != null) {
			unmodifiedPayloads.clear();
		}
		// Bit 0x400 is cleared together with the payload list, so getUnmodifiedPayloads goes back
		// to checking the list.
		flags = (flags & ~0x400);
	}

	public final void clearTmpDetached() {
		flags &= ~0x100;
	}

	public final void setPositionAndOffset(int position, int indexInAdapter, boolean applyToPreLayout) {
		// Flag 8 is the bit that isRemoved tests; it is set before the position is shifted.
		addFlags(8);
		// offsetPosition shifts position by indexInAdapter, then the assignment below overwrites
		// it. Only the old and pre-layout snapshots keep the offset.
		offsetPosition(applyToPreLayout, indexInAdapter);
		this.position = position;
	}

	public final int getAdapterPosition() {
		ParentView rv = (ParentView) owner;

		if (rv == null) {
			return -1;
		}
		// 0x20C covers bits 0x200, 8 and 4, the last two being what isRemoved and isInvalid test.
		// Bound bit 1 must also be set.
		if (!hasAnyFlag(0x20C) && isBound()) {
			return rv.findPositionOffset(position);
		}
		return -1;
	}

	public final int getLayoutPosition() {
		// The pre-layout snapshot takes priority while it is set. For example, position 5 offset
		// by 2 with isPreLayout false gives a pre-layout position of 5 and a position of 7, so
		// this returns 5.
		return preLayoutPosition == -1 ? position : preLayoutPosition;
	}

	public final java.util.List getUnmodifiedPayloads() {
		if ((flags & 0x400) == 0) {
			if (unmodifiedPayloads == null || unmodifiedPayloads.size() == 0) {
				// Initial state, no update being called.
				return EMPTY_PAYLOADS;
			}
			// there are none-null payloads
			return fullUpdatePayloads;
		} else {
			// a full update has been called.
			return EMPTY_PAYLOADS;
		}
	}

	public final boolean hasAnyFlag(int flags) {
		return (this.flags & flags) != 0;
	}

	public final boolean isBound() {
		return (flags & 1) != 0;
	}

	public final boolean isInvalid() {
		return (flags & 4) != 0;
	}

	public final boolean isRemoved() {
		return (flags & 8) != 0;
	}

	public final boolean isScrap() {
		return scrapOwner != null;
	}

	public final boolean isTmpDetached() {
		return (flags & 0x100) != 0;
	}

	public final boolean isUpdated() {
		return (flags & 2) != 0;
	}

	public final void offsetPosition(boolean isPreLayout, int offset) {
		// Snapshots are taken only once, so repeated offsets build up against the first recorded
		// position until clearOldPosition runs.
		if (oldPosition == -1) {
			oldPosition = position;
		}
		if (preLayoutPosition == -1) {
			preLayoutPosition = position;
		}
		if (isPreLayout) {
			preLayoutPosition += offset;
		}
		position += offset;
		// Marks the view for relayout; the cast requires its layout params to be a
		// LayoutParamsBase.
		if (itemView.getLayoutParams() != null) {
			((LayoutParamsBase) itemView.getLayoutParams()).needsLayout = true;
		}
	}

	public final void saveOldPosition() {
		if (oldPosition == -1) {
			oldPosition = position;
		}
	}

	public final void setFlags(int flags, int mask) {
		// Only bits inside mask change. For example, flags 1010 with setFlags(0001, 0011) gives
		// 1001.
		this.flags = (this.flags & ~mask) | (flags & mask);
	}

	public final void setIsRecyclable(boolean recyclable) {
		// Calls nest: false increments and true decrements. The 0x10 bit is set when the count
		// first reaches 1 and cleared when it returns to 0. For example, false, false, true leaves
		// the count at 1 with the bit still set.
		recyclableCount = recyclable ? recyclableCount - 1 : recyclableCount + 1;
		// An unmatched true call is clamped back to 0 and logged, not thrown.
		if (recyclableCount < 0) {
			recyclableCount = 0;
			AppLogger.errorTagged("View", "isRecyclable decremented below 0: "
					+ "unmatched pair of setIsRecyable() calls for " + this);
		} else if (!recyclable && recyclableCount == 1) {
			flags |= 0x10;
		} else if (recyclable && recyclableCount == 0) {
			flags &= ~0x10;
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ViewHolder{" + Integer.toHexString(hashCode()) + " position="
				+ position + " id=-1, oldPos=" + oldPosition + ", pLpos:" + preLayoutPosition);

		if (isScrap()) {
			sb.append(" scrap ").append(changeScrap ? "[changeScrap]" : "[attachedScrap]");
		}

		if (isInvalid())
			sb.append(" invalid");
		if (!isBound())
			sb.append(" unbound");
		if ((flags & 2) != 0)
			sb.append(" update");
		if (isRemoved())
			sb.append(" removed");
		if (isIgnored())
			sb.append(" ignored");
		if (isTmpDetached())
			sb.append(" tmpDetached");
		// Also reports not recyclable when the view has transient state, which is checked only on
		// Jelly Bean or later.
		if (((flags & 0x10) != 0) || !((DeviceInfo.isJellyBeanOrHigher() ? !itemView.hasTransientState() : true))) {
			sb.append(" not recyclable(" + recyclableCount + ")");
		}
		if (((flags & 0x200) != 0) || isInvalid()) {
			sb.append(" undefined adapter position");
		}

		if (itemView.getParent() == null) {
			sb.append(" no parent");
		}
		sb.append("}");
		return sb.toString();
	}

	public final boolean isIgnored() {
		return (flags & 0x80) != 0;
	}

	public final boolean isScrapReturned() {
		return (flags & 0x20) != 0;
	}
}
