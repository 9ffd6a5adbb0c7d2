/*
 * Abstract grid adapter for one folder or query listing: subclasses supply the entries through
 * getItem, getCount, loadRange and getQuery, and this class binds each entry to a GridItemView,
 * builds the item's title, subtitle and info text, and starts thumbnail loading from the cache or
 * the media index. setPath records the path, clears the per-path caches and starts a worker that
 * resolves volume information when the path changes. After the data changes, rebuildSections must
 * run to fill sectionStarts and groupLabels, which hasSections, getSectionName and the row-edge
 * logic in onBindViewHolder read. Selection goes through toggleSelect, which keeps the selected
 * set, selectionCount and totalBytes in step under the lock on selected.
 */
package libs;

import android.app.Activity;
import android.graphics.Point;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.fenbemex.AppImpl;

import com.fenbemex.beta.R;
import com.fenbemex.services.DuplicatesService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class BaseFileModel extends RecyclerAdapter {
	public static final int rowSize = DisplayUtils.size10 + DisplayUtils.size3;
	public final static int defaultRowSize = rowSize;
	public static int defaultTextSize = DisplayUtils.medium2TextSize;
	public static final String dirSign = LocaleHelper.getDirSign();
	public static final String dirSignUpper = dirSign.toUpperCase(LocaleHelper.currentLocale);
	public static final TypedHelper typedHelper = new TypedHelper((byte) 20, false);

	/**
	 * Volume or caller information for the current path; setPath replaces it each time the path
	 * changes.
	 */
	public CallerInfo currentInfo;
	public boolean loading;
	public int itemCount;
	public boolean grouped;
	public boolean showThumbs;
	public ViewState newState;
	public long totalBytes;
	public ViewState oldState;
	public String[] groupLabels;
	public boolean showSizes;
	public boolean sortDescending;
	public boolean confirming;
	/** Set while the selection bar shows, for every grid of the pager. */
	public boolean selectionMode;
	/**
	 * Filter bits of the listing; reset sets it to -1, getStateHash treats any value up to 0 as
	 * 8192, and loadThumb checks it for URL listings.
	 */
	public long filterFlags;
	public KeyTypeInfo style;
	/**
	 * When set, onBindViewHolder skips its shortcut that reuses a thumbnail tag and always does a
	 * full rebind.
	 */
	public boolean noCache;
	public MountEntry mountEntry;
	public String visitedDir;
	/**
	 * Holds the string hash of the path, set by setPath; getStateHash adds it into the state hash.
	 */
	public int pathDepth;
	/**
	 * Set by setPath from VolumeRegistry.isStorageBase; onBindViewHolder passes it to fillInfo as
	 * the detailed flag.
	 */
	public boolean removable;
	public boolean isUrl;
	/**
	 * True when VolumeRegistry.indexOfQueryText finds query text in the path; it gates progress
	 * bars, full thumbnail loading and volume-space info.
	 */
	public boolean isRootVolume;
	public String pendingPath;
	public AbstractFileSystem fileSystem;
	public boolean pathChanged;
	/** The section headers leave out their item counts (false: counts show). */
	public boolean hideCounts;
	/** The file extensions a category listing takes, filled by its query. */
	public final HashSet extensions = new HashSet();
	/** Set once the model is dropped: loads and edits then do nothing. */
	public boolean closed;
	/** Set while filter runs. */
	public boolean filtering;
	/** The listing holds a ".nothumbnail" marker: no thumbnails are loaded. */
	public boolean noThumbnail;
	/**
	 * Keeps the selection when a category list is swapped for a folder list (BrowseActivity.bindAdapter):
	 * the old selection goes to pendingSelected, which the next load applies.
	 */
	public boolean keepSelection;
	public final HashSet pendingSelected = new HashSet();
	/**
	 * The view state of the tab (such as its filter text under "filter"), carried over when the
	 * browse screen is rebuilt.
	 */
	public final java.util.Map state = new HashMap();
	/**
	 * The next refresh starts at the top instead of the remembered scroll offset.
	 */
	public boolean scrollToTop;
	/**
	 * Set by the grid while it zooms (see BrowseGridView.setZooming).
	 */
	public boolean zooming;
	/**
	 * Handle a click and a long click on an item; their first is the activity, their second the
	 * grid.
	 */
	public TaskDispatcher2 onSelect;
	public TaskDispatcher2 onLongSelect;

	public final StaggeredFadeHelper fadeHelper = new StaggeredFadeHelper();
	/**
	 * Selected entries in the order they were added; toggleSelect, clearSelection and
	 * getSelectedCount lock on this set.
	 */
	public final LinkedHashSet selected = new LinkedHashSet();
	/**
	 * Selected files are counted in x and selected folders in y; together with totalBytes it is
	 * kept in step by updateCounters.
	 */
	public final Point selectionCount = new Point();
	/**
	 * Labels keyed by the volume-root part of a path, guarded by its own monitor in setPathLabel
	 * and getPathLabel.
	 */
	public final HashMap pathLabels = new HashMap();
	/**
	 * Replaced by resetCancel: work that still holds the old reference sees it cancelled, so new
	 * work must read this field again.
	 */
	public CancelableSignal cancelSignal = new CancelableSignal();
	public CancelableSignal secondarySignal = new CancelableSignal();
	public final HashSet pendingPaths = new HashSet();
	/**
	 * onBindViewHolder sets view.forced when the bound position equals this value; -1 matches no
	 * position, because negative positions are never bound.
	 */
	public int lastPosition = -1;
	/**
	 * The starting path is "/"; setPath compares against it to decide whether the excluded set
	 * survives a path change.
	 */
	public String path = "/";
	public String currentKey = "0";
	public boolean needsRefresh = true;
	/**
	 * Holds per-path text, EXIF and size caches that setPath drops on a path change; loadThumb
	 * passes it to the media index.
	 */
	public final ViewCache viewCache = new ViewCache();
	/**
	 * Cleared on every path change except when the previous path was "/".
	 */
	public final HashSet excluded = new HashSet();
	/**
	 * Maps each section's first adapter position to its label, with keys kept in ascending order
	 * by SparseArray; only rebuildSections fills it.
	 */
	public final SparseArray sectionStarts = new SparseArray();

	public final int secondaryTextColor = ThemeUtils.getColor("TEXT_GRID_SECONDARY", "#000000");
	public final int primaryTextColor = ThemeUtils.getColor("TEXT_GRID_PRIMARY", "#000000");

	public final String shortcutLabel = LocaleHelper.getString(R.string.shortcut).toUpperCase(LocaleHelper.currentLocale);
	public final String storageLabel = LocaleHelper.getString(R.string.storage).toUpperCase(LocaleHelper.currentLocale);
	public final String categoriesLabel = LocaleHelper.getString(R.string.categories).toUpperCase(LocaleHelper.currentLocale);
	public final String networkLabel = LocaleHelper.getString(R.string.network).toUpperCase(LocaleHelper.currentLocale);

	/**
	 * Starts empty (null); onBindViewHolder hands its long[] to the view as progress only for
	 * root-volume or URL listings.
	 */
	public final AtomicReference cachedLongs = new AtomicReference();

	public final BrowseGridView holder;
	public final Cursor2 cursor;
	public final RelativeLayout.LayoutParams fullParams;
	public final RelativeLayout.LayoutParams wrapParams;
	public RelativeLayout.LayoutParams callParams;
	public final RelativeLayout.LayoutParams centerParams;
	public final int tintColor;
	public final int inverseTextColor;

	public BaseFileModel(BrowseGridView holder) {
		this.holder = holder;
		this.cursor = holder.getLayManager();
		// The chained assignment installs the one static typedHelper both as the media index
		// viewer and as the thumbnail loader's cache listener, so each new model reinstalls the
		// same shared instance.
		TypedHelper helper = AppImpl.mediaIndex.viewer = typedHelper;
		((ThumbnailLoader) AppImpl.secondaryReporter.loader).cacheListener = helper;

		// -1 is RelativeLayout MATCH_PARENT and -2 is WRAP_CONTENT, so these parameters span the
		// width and wrap the height.
		this.fullParams = new RelativeLayout.LayoutParams(-1, -2);
		this.wrapParams = new RelativeLayout.LayoutParams(-1, -2);
		this.callParams = new RelativeLayout.LayoutParams(-1, -2);
		this.centerParams = new RelativeLayout.LayoutParams(-2, -2);
		// Rule 13 is CENTER_IN_PARENT and rule 11 is ALIGN_PARENT_RIGHT.
		this.centerParams.addRule(13);
		this.centerParams.addRule(11);
		// The icon tint with alpha 100 out of 255; onBindViewHolder uses it as the background
		// colour of the search-match highlight in buildLabel.
		this.tintColor = ColorMath.withAlpha(ThemeUtils.getColor("TINT_ICON_SIGNS", "#f75454"), 100);
		inverseTextColor = ThemeUtils.getColor("TEXT_GRID_PRIMARY_INVERSE", "#000000");
	}

	public AbstractFileSystem getFileSystem() {
		return fileSystem;
	}

	/**
	 * The duplicates finder whose groups this listing shows, looked up in DuplicatesService under
	 * the hash of the path's last name (as ViewClickListener does), or null.
	 */
	public DuplicateGroup getSearchResult() {
		// Everything from the first '?' on is cut off before the name is extracted; a path without
		// '?' is used whole, and an empty result gives null without any lookup.
		String id = FileStateTracker.extractPathFromUri(path.split("\\?")[0]);
		return StringUtils.isEmpty(id) ? null : DuplicatesService.getThread(StringUtils2.hashString(id));
	}

	public void onRecycle() {
	}

	/**
	 * The listener is only told to redraw when a non-null callback is set; the item count is read
	 * first, and its value is discarded.
	 */
	public final void setRefreshCallback(DataObserver cb) {
		setObserver(cb);
		if (cb != null) {
			getItemCount();
			listener.onChanged();
		}
	}

	public final void setStyle(KeyTypeInfo style) {
		this.style = style;
		// The style's bits become both itemCount and the grid's span count, so a style change also
		// reflows the columns and replaces the span lookup.
		itemCount = getStyle().bits;
		cursor.setSpanCount(itemCount);
		cursor.setSpanSizeLookup(new SparseAlignmentCalculator(this));
	}

	public final KeyTypeInfo getStyle() {
		// Created lazily with 4, so getStyle never returns null, even before setStyle has run.
		if (style == null) {
			style = new KeyTypeInfo(4);
		}
		return style;
	}

	@Override
	public final void notifyDataSetChanged() {
		// runOrConfirm and selectBetween set confirming for a bulk selection; while it is set,
		// redraws are swallowed here and in onBindViewHolder, and the selectBetween task clears it
		// when it is done.
		if (confirming) {
			return;
		}
		super.notifyDataSetChanged();
	}

	@Override
	public final int getStateHash() {
		// Returns -1 while there are no columns, which is the case before setStyle or after clear
		// sets itemCount to 0.
		if (itemCount <= 0) {
			return -1;
		}
		int result = pathDepth + getStyle().type;

		// Example: after reset, filterFlags is -1, so the hash of the string "8192" is added to
		// the sum of the path hash and the style type; int overflow simply wraps.
		long filter = filterFlags <= 0 ? 8192L : filterFlags;
		result += (StringUtils2.hashString(filter + ""));
		return result;
	}

	@Override
	public final ViewHolder onCreateViewHolder(ParentView parent) {
		// removable and filterFlags are passed by value when the view is made, so later changes to
		// them do not reach views that already exist.
		return new FileItemHolder(this, new GridItemView(parent.getContext(), getStyle(), removable, filterFlags, secondaryTextColor));
	}

	@Override
	public final void onViewRecycled(ViewHolder __holder) {
		// With true, resetThumb always clears a view that has a positive thumbnail tag and evicts
		// that tag from the loader's memory cache.
		resetThumb(((FileItemHolder) __holder).getItemView(), true);
	}

	@Override
	public final void onViewDetachedFromWindow(ViewHolder __holder) {
		FileItemHolder holder = (FileItemHolder) __holder;
		// Marks the view so that attaching it again reloads its thumbnail; with false, resetThumb
		// only clears it while the grid is flinging.
		holder.getItemView().pendingRefresh = true;
		resetThumb(holder.getItemView(), false);
	}

	@Override
	public final void onViewAttachedToWindow(ViewHolder __holder) {
		GridItemView itemView = ((FileItemHolder) __holder).getItemView();
		if (itemView.pendingRefresh) {
			// The flag must be cleared before the task is posted, because reloadThumb and
			// loadThumb do nothing while it is set.
			itemView.pendingRefresh = false;
			int position = __holder.getAdapterPosition();
			if (position != -1) {
				final FileEntry7 fd = getItem(position);
				if (fd != null) {
					// Deferred with post; reloadThumb then checks that the holder is still at the
					// same position and that the entry has no pending task.
					itemView.post(new ThumbReloadTask(this, itemView, __holder, position, fd));
				}
			}
			itemView.refresh(true);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onBindViewHolder(ViewHolder _holder, final int position) {
		if (confirming || position < 0) {
			return;
		}

		GridItemView view = ((GridItemView) _holder.itemView);
		// Only the item at lastPosition is bound with forced set.
		view.forced = (position == lastPosition);

		KeyTypeInfo oldStyle = view.displayStyle;
		view.position = position;

		final FileEntry7 fd = getItem(position);
		if (fd == null) {
			AppLogger.warnTagged("GridBase", "File Null!!!");
			return;
		}

		final boolean sel = selected.contains(fd);

		// The view is touched only when its checked state differs from the selection.
		if ((view.isChecked() && !sel) || (!view.isChecked() && sel)) {
			view.setChecked(sel);
			view.setSelected(sel);
		}

		// Highlights the folder (or an entry of category 262144) whose name equals visitedDir.
		// Example: path "/a" with pendingPath "/a/b/c" gives visitedDir "b", so the unselected
		// entry "b" is highlighted.
		boolean vd = AppImpl.settings.isHighlightVisited() ? (!sel && visitedDir != null && (fd.isDir || fd.category == 262144L) && visitedDir.equals(fd.getName())) : false;
		view.setVisitedDir(vd);

		// Shortcut for a view returning with pendingRefresh: when its tag is the entry's tag, or
		// equals the entry's thumb key followed by the last character of the view's tag, the tag
		// is kept and only the thumbnail and text are redone. Example: view tag 123457 and thumb
		// key 12345 give "12345" + "7", which matches.
		if (view.pendingRefresh && !noCache) {
			// Must be cleared before loadThumb, which returns at once while it is set.
			view.pendingRefresh = false;
			String s = view.getThumbTag() + "";
			String px = "" + fd.getThumbKey() + s.charAt(s.length() - 1);

			if (view.getThumbTag() == fd.thumbTag || s.equals(px)) {
				fd.thumbTag = view.getThumbTag();
				fd.thumbLoaded = false;
				loadThumb(fd, view);
				clearItem(view);
				return;
			}
		}
		view.pendingRefresh = false;
		fd.thumbLoaded = false;
		view.setDir(fd);

		KeyTypeInfo style = getStyle();
		view.flags = fd.category;
		// 0 only for files when automatic folder preview is off; folders always get 1.
		view.thumbMode = (!(AppImpl.settings.isAutoFolderPreview()) && !fd.isDir) ? 0 : 1;

		view.setMeta(fd.path, (ContentInfo2) fd.meta);
		int ct = style.count;

		int itemsCount = getItemCount();
		boolean startOfLine = false, endOfLine = false;

		// Determine whether the item sits on the first or last row of its section
		if (hasSections()) {
			for (int i = 1; i <= itemsCount; i++) {
				if (position + i > itemsCount) {
					break;
				}

				int nextPosition = position + i;
				// indexOfKey returns a negative value when nextPosition starts no section, so the
				// scan walks forward until the next boundary; the end of the list counts as a
				// boundary.
				int nextSection = (nextPosition == itemsCount) ? itemsCount : sectionStarts.indexOfKey(nextPosition);

				if (nextSection > 0) {

					int firstSecStart = (nextPosition == itemsCount) ? sectionStarts.keyAt(sectionStarts.size() - 1) : sectionStarts.keyAt(nextSection - 1);

					// Only when the boundary is within one span: col is the number of items in the
					// section's final row. Example: a section at 0..9 with the next one at 10 and
					// 4 columns gives col 2, so positions 8 and 9 set startOfLine and position 7
					// does not.
					if (i <= cursor.getSpanCount()) {
						// First line
						int col = (nextPosition - firstSecStart) % cursor.getSpanCount();
						col = (col == 0) ? cursor.getSpanCount() : col;

						int sFist = position + col;
						if (sFist >= nextPosition) {
							startOfLine = true;
						}
					}

					// Last line
					int col = ((position - firstSecStart) + 1) % cursor.getSpanCount();
					if (col == 0 || (position == (nextPosition - 1))) {
						endOfLine = true;
					}
					break;
				}
			}
		}

		// The two flags are passed negated.
		view.setCellSize(ct, !startOfLine, !endOfLine);

		view.tile = MimeTypes.isImage(fd.extension) || MimeTypes.isVideo(fd.extension);
		view.highlighted = isRootVolume;

		// The progress value is the folder size for folders and the file size for files.
		view.progress = (view.highlighted || isUrl) ? (long[]) cachedLongs.get() : null;
		view.progressV = (isRootVolume || isUrl) ? (fd.isDir ? fd.dirSize : fd.size) : 0L;

		view.setBaseSize(style.depth, fd.getExtraInfo());

		// Subtitle
		if (oldStyle.type == 2 || oldStyle.type == 4 || oldStyle.type == 64 || oldStyle.type == 8) {

			if (fd.isDir && fd.isRoot() && view.checked) {
				view.setSubtitle("", false);
			} else if (fd.isDir && fd.isRoot()) {
				view.setSubtitle(dirSign, false);
			} else if (fd.isDir && fd.counted && (fd.flags & 4) == 0) {
				view.setSubtitle("", false);
			} else if (!fd.isDir && fd.size <= 0 && fd.sizeUnknown) {
				view.setSubtitle("—", false);
			} else {
				fillSubtitle(view, fd, false);
			}
		} else {
			view.setSubtitle("", false);
		}

		// Title
		if (style.isWide() && !view.hasTypeFlag()) {
			view.setTitle("");
		} else if (this instanceof CursorPager) {
			String label = (AppImpl.settings.isFullFilename()) ? fd.getName() : fd.getDisplayName();
			view.setTitle(label);
		} else {
			boolean showPathLabel = !StringUtils2.isEmpty(getPathLabel()) && fd.matchStart >= 0;

			int highlightColor = tintColor;
			final int textColor = inverseTextColor;
			if (showPathLabel) {
				view.setTitle(buildLabel(fd, highlightColor, textColor));
			} else if (fd.matchEnd > 0 && fd.matchStart >= 0) {
				view.setTitle(buildLabel(fd, highlightColor, textColor));
			} else {
				final String label = (AppImpl.settings.isFullFilename()) ? fd.getName() : fd.getDisplayName();
				view.setTitle(label);
			}
		}

		// Info view
		fillInfo(view, fd, style, removable, getQuery().sortMode, isUrl, isRootVolume);
		setThumbSize(fd, view);

		// Image
		view.invalidate();

		clearItem(view);
		loadThumb(fd, view);

		// The fade-in animation is skipped for grouped listings.
		if (AppImpl.settings.isAnimations() && !grouped) {
			fadeHelper.animateIn(position, view);
		}

	}

	public final void flushFade() {
		if (AppImpl.settings.isAnimations()) {
			fadeHelper.stop();
		}
	}

	/**
	 * Highlights the characters from matchStart for matchLength, clipped to the name. Example:
	 * "report.txt" with start 2 and length 20 gives the span 2..10. A range that setSpan rejects
	 * is logged, and the name comes back without highlighting.
	 */
	public static SpannableString buildLabel(final FileEntry7 fd, int highlightColor, int textColor) {
		String label = fd.getName();

		int start = fd.matchStart;
		int length = fd.matchLength;

		SpannableString spannableString = new SpannableString(label);
		int end = length + start;
		try {
			int spanEnd = Math.min(end, spannableString.length());
			spannableString.setSpan(new RoundedBackgroundSpan(highlightColor, DisplayUtils.size3), start, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(textColor), start, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannableString;
		} catch (Throwable e) {
			AppLogger.errorTagged("GridBase", StringUtils.getMessage(e));
			return spannableString;
		}
	}

	public static void reloadThumb(BaseFileModel model, GridItemView view, ViewHolder holder, int position, FileEntry7 fd) {
		// Runs only if the view was not detached again, the holder was not rebound to another
		// position, and the entry has no pending task; getStyle makes sure that a style exists.
		if (!view.pendingRefresh && holder.getAdapterPosition() == position && fd.pendingTask == null) {
			model.getStyle();
			setThumbSize(fd, view);
			model.loadThumb(fd, view);
			view.refresh(true);
		}
	}

	public static void refreshImage(RequestContext view) {
		// Skipped while the view waits for a rebind; the flag passed to refresh is whether IoUtils
		// reports idle.
		if (view != null && !((GridItemView) view.getView()).pendingRefresh) {
			view.refresh(!IoUtils.isBusy());
		}
	}

	public static void clearView(GridItemView view) {
		clearItem(view);
	}

	/**
	 * Errors are logged and never thrown, so a failing layout does not stop a bind.
	 */
	public static void clearItem(GridItemView view) {
		try {
			view.layoutText();
			view.updateContentDescription();
		} catch (Throwable e) {
			AppLogger.logTagged("GridBase", "OBVH", StringUtils.getStackTrace(e));
		}
	}

	public static void setThumbSize(final FileEntry7 fd, GridItemView view) {
		// Thumb scale is the icon width over the base thumb size (thumbSize times it is the icon width
		// times the THUMB_MUL setting), rounded to two decimals. It is also written to a static field
		// shared by all views.
		view.thumbM = DisplayUtils.roundToDecimals(2, view.getIconSize().x / DisplayUtils.thumbBase);
		// The same bucket tag is stored on the entry and on the view, which lets onBindViewHolder
		// match them on a later rebind.
		long tag = fd.thumbTag = ThumbnailLoader.computeBucket(fd.getThumbKey(), view.thumbM);
		ThumbnailLoader.sThumbScale = view.thumbM;
		view.setThumbTag(tag);
	}

	/**
	 * onViewRecycled passes true and onViewDetachedFromWindow passes false.
	 */
	public final void resetThumb(GridItemView view, boolean onDetach) {
		long oldTag = view.getThumbTag();

		// Keeps the view as it is unless it has a positive tag and either the flag is true or it
		// awaits a refresh while the grid flings.
		if (oldTag <= 0 || !(onDetach || (view.pendingRefresh && holder.isFlinging()))) {
			return;
		}

		// Clears the icon, tag and stream before the old tag is evicted from the loader's memory
		// cache.
		view.setIcon(null);
		view.setThumbTag(-1L);
		view.setStream(null);

		if (onDetach || view.pendingRefresh) {
			((ThumbnailLoader) AppImpl.secondaryReporter.loader).removeFromMemory(oldTag);
		}

	}

	public final void resetCancel() {
		// Locks on the outgoing signal, cancels it, and installs a fresh one for later work.
		synchronized (cancelSignal) {
			cancelSignal.cancel();
			cancelSignal = new CancelableSignal();
		}

	}

	public final void loadThumb(FileEntry7 fd, GridItemView view) {
		// Returns while the view awaits a rebind; callers clear pendingRefresh before they call
		// it.
		if (((GridItemView) view.getView()).pendingRefresh) {
			return;
		}

		boolean cached = AppImpl.secondaryReporter.loadFromCache(fd, view, showThumbs, showSizes);
		boolean skip;
		if ((fd.flags & 2) != 0) {
			skip = true;
		} else if (isUrl && (filterFlags < 0L || filterFlags != 4194304L && !FileUrlCheck.isFilterSupported(filterFlags))) {
			skip = true;
		} else if (!isRootVolume && ((fd.flags & 4) != 0 || !fd.counted)) {
			skip = true;
		} else {
			skip = false;
			// Full loading happens for root-volume listings, or for removable ones whose style
			// type is neither 4 nor 8.
			boolean full = isRootVolume || removable && getStyle().type != 4 && getStyle().type != 8;
			AppImpl.mediaIndex.enqueue(fd, view, showThumbs, showSizes, full, viewCache, filterFlags);
		}

		// Cached or skipped items redraw now; queued items are left to the media index.
		if (cached || skip) {
			view.refresh(!IoUtils.isBusy());
		}
	}

	/**
	 * Sets the info line of a grid item: first style-specific text, then for folders a size or
	 * count suffix. detailed comes from removable in onBindViewHolder.
	 */
	public static void fillInfo(GridItemView view, final FileEntry7 fd, final KeyTypeInfo style, boolean detailed, int sort, boolean isUrl, boolean isRootVolume) {
		// Style type 64 shows the entry's extra info on its own, unless the view is checked.
		if (style.type == 64 && fd.getExtraInfo().length() > 0 && !view.checked) {
			view.setViewInfo(fd.getExtraInfo());
			return;
		}

		boolean zip = EncryptionChecker.isArchive(fd.path);
		// Detailed folders and archives without counts show an ellipsis placeholder, except in
		// style types 16, 32, 128 and 2.
		if ((detailed && fd.isDir) || (zip && fd.counts == null)) {
			if (style.type != 16 && style.type != 32 && style.type != 128 && style.type != 2) {
				view.setViewInfo("…");
			}
		} else {
			// Info view
			String info = "";
			// Switches on the view's displayStyle, not on the style argument.
			switch (view.displayStyle.type) {
			case 2:
			case 16:
			case 32:
			case 128:
				break;
			case 4:
				AtomicBoolean shared = fd.shared;
				if (shared != null && shared.get()) {
					// A fixed prefix marks entries that are flagged as shared.
					info = "\ud83d\udc64 ";
				}
				info += fd.getInfo(false, true, sort == 8);
				break;
			case 8:
				// Wide list cells, wider than 1.5 times the minimum list width, use the same info
				// form as style 4.
				if (style.count > DisplayUtils.minListWidth * 1.5f) {
					info = fd.getInfo(false, true, sort == 8);
				} else {
					info = fd.getInfo(true, false, sort == 8);
				}
				break;
			default:
				info = fd.getInfo(true, false, sort == 8);
			}
			view.setViewInfo(info);
		}

		// Only folders go on, and only when folder info is enabled or the listing is detailed, a
		// URL or a root volume.
		if (!fd.isDir || (!AppImpl.settings.showFolderInfo() && !detailed && !isUrl && !isRootVolume)) {
			return;
		}

		if (style.type != 4 && style.type != 8 && !(style.type == 64 && detailed)) {
			return;
		}

		String sticky = "";

		// A detailed root folder that is not an archive and has a registered volume gets free and
		// total space.
		boolean zipVol = (detailed && fd.isDir && !zip && fd.isRoot()) ? AppImpl.volumeRegistry.getVolume(fd.path) != null : false;

		if (fd.dirSize <= 0 && zipVol) {
			SpaceInfo spaceInfo = AbstractFileSystem.getSpaceInfo(fd.path);
			if (spaceInfo != null) {
				fd.dirSize = spaceInfo.free;
				fd.totalSpace = spaceInfo.total;
			}
		}

		if (detailed && fd.isRoot() && fd.counts == null) {
			// Reads cached totals of entry kind 14; they are taken only when "tc" parses above 0,
			// and flag 4 is then set, which makes the subtitle blank and, outside root volumes,
			// makes loadThumb skip the entry.
			FileEntry9 cn = AppImpl.zipHelper.getEntry(14, fd.path);
			if (cn != null) {
				String ts = cn.getProperty("ts");
				String tc = cn.getProperty("tc");
				if (!StringUtils2.isEmpty(ts) && !StringUtils2.isEmpty(tc)) {
					int photos = AppUtils4.parseIntOr(0, tc);
					if (photos > 0) {
						fd.dirSize = AppUtils4.parseLongOr(0L, ts);
						fd.counts = new Point(photos, 0);
						fd.flags |= 4;
					}
				}
			}
		}

		// Priority of the folder suffix: volume space as "total / free", then counts as "size |
		// count", then size, then the folder sign. Example: counts (12, 3) give "<size> | 15".
		boolean formatSpace = zipVol && fd.dirSize > 0;
		if (formatSpace) {
			String sFree = formatSize(fd.dirSize, true);
			String sFull = formatSize(fd.totalSpace, true);
			sticky += sFull + " / " + sFree;
		} else if (fd.counts != null) { // Photos
			sticky = formatSize(fd.dirSize, false);
			sticky += " | " + LocaleHelper.formatPlainNumber(fd.counts.x + fd.counts.y);
		} else if (fd.dirSize > 0) {
			sticky = formatSize(fd.dirSize, false);
		} else {
			sticky = dirSign;
		}

		// Detailed listings replace the info; others append the suffix only when counts exist,
		// replacing a lone ellipsis.
		if (detailed) {
			view.setViewInfo(sticky);
		} else if (fd.counts != null) {
			if ("…".equals(view.getViewInfo())) {
				view.setViewInfo(sticky);
			} else {
				view.setViewInfo(view.getViewInfo() + " | " + sticky);
			}
		}

	}

	public final void setPathLabel(String label) {
		String maskPath = this.path;
		synchronized (pathLabels) {
			// Labels are keyed by the volume root of path, so every folder on one volume
			// shares a label. An empty label removes it.
			int state = VolumeRegistry.indexOfQueryText(maskPath);
			String rootPath = state >= 0 ? maskPath.substring(0, state) : maskPath;

			if (StringUtils2.isEmpty(label)) {
				pathLabels.remove(rootPath);
			} else {
				pathLabels.put(rootPath, label);
			}

		}

	}

	public final String getPathLabel() {

		synchronized (pathLabels) {
			String maskPath = this.path;
			int state = VolumeRegistry.indexOfQueryText(maskPath);
			String rootPath = state >= 0 ? maskPath.substring(0, state) : maskPath;
			return (String) pathLabels.get(rootPath);
		}

	}

	public void setPath(String path, String key) {
		loading = false;

		// main is taken from the previous path, before it is replaced.
		final boolean main = "/".equals(this.path);
		// A null path never equals the current path, so it always counts as a change.
		pathChanged = !this.path.equals(path);

		if (pathChanged) {
			if (!main) {
				synchronized (excluded) {
					excluded.clear();
				}
			}

			synchronized (pendingPaths) {
				pendingPaths.clear();
			}

			if (viewCache.textCache != null) {
				viewCache.textCache.clear();
				viewCache.textCache = null;
			}

			if (viewCache.exifCache != null) {
				viewCache.exifCache.clear();
				viewCache.exifCache = null;
			}

			if (viewCache.sizeCache != null) {
				viewCache.sizeCache.clear();
				viewCache.sizeCache = null;
			}

			// A null or empty path is resolved as "/" here, yet it is stored below as "".
			String actualPath = StringUtils2.isEmpty(path) ? "/" : path;
			// A path with query text is cut back to its last '/' to get the folder that holds it.
			String pathOrParent = VolumeRegistry.indexOfQueryText(actualPath) >= 0 ? actualPath.substring(0, actualPath.lastIndexOf("/")) : actualPath;

			// /system and /data get fixed caller info; a URL resolves against the external storage
			// path.
			if ("/system".equalsIgnoreCase(pathOrParent)) {
				currentInfo = new CallerInfo(pathOrParent, 1, "System", 0);
			} else if ("/data".equalsIgnoreCase(pathOrParent)) {
				currentInfo = new CallerInfo(pathOrParent, 1, "Data", 0);
			} else if (FileUrlCheck.isUrl(pathOrParent)) {
				pathOrParent = VolumeRegistry.getExternalPath();
				currentInfo = AppImpl.volumeRegistry.createVolume(pathOrParent, false);
			} else {
				currentInfo = AppImpl.volumeRegistry.createVolume(pathOrParent, false);
			}

			// Resolved on a worker thread only when the path changed; it runs after setPath
			// returns.
			new WorkerThread(new ActionRunnable3(this, currentInfo, pathOrParent, (byte) 2)).start();
		}

		// path must be assigned before getRelativeSubPath and the volume lookups below,
		// which all read it.
		this.path = path == null ? "" : path;
		currentKey = StringUtils2.isEmpty(key) ? "0" : key;
		pathDepth = (StringUtils2.hashString(this.path));
		isUrl = FileUrlCheck.isUrl(this.path);
		isRootVolume = VolumeRegistry.indexOfQueryText(this.path) >= 0;
		showThumbs = !AppImpl.storage.isNoThumbnail();
		removable = VolumeRegistry.isStorageBase(this.path);
		visitedDir = getRelativeSubPath();
		mountEntry = AppImpl.volumeRegistry.getMountForPath(this.path);

		needsRefresh = true;
	}

	public final String getRelativeSubPath() {
		String path = this.path;
		String pending = pendingPath;
		// Returns the first segment of pendingPath below path. Example: "/a" with "/a/b/c"
		// gives "b". At "/", only single-segment paths like "/x" match; "/x/y" gives null.
		if (pending != null && (pending.startsWith(path.concat("/")) || "/".equals(path) && pendingPath.lastIndexOf(47) == 0)) {
			String sub = pendingPath.substring(!"/".equals(path) ? 1 + path.length() : 1);
			// 47 is the character code of '/'.
			int indexOf = sub.indexOf(47);
			return indexOf > 0 ? sub.substring(0, indexOf) : sub;
		}
		return null;
	}

	/**
	 * Binds the selection again to the entries now shown: selected entries no longer listed are
	 * dropped.
	 */
	public abstract void prepare();

	public abstract void applyQuery(QueryRequest query);

	/**
	 * Shows only the entries that match keyword (mode 4: a regular expression), or reloads the
	 * listing with it; returns the shown counts, files in x and folders in y, or null when it
	 * failed or was cancelled.
	 */
	public abstract Point filter(int mode, String keyword);

	/** The shown counts, files in x and folders in y. */
	public abstract Point getCounts();

	public abstract int getPosition(FileEntry7 fd);

	/**
	 * Removes fd from the shown items and returns the position it had, or -1 when it was not
	 * shown. A listing read from a cursor holds no items of its own and is reloaded instead.
	 */
	public int removeItem(FileEntry7 fd) {
		return -1;
	}

	/** Adds fd, or replaces the equal entry; returns its position, or -1 as removeItem does. */
	public int addItem(FileEntry7 fd) {
		return -1;
	}

	/** Adds fd unsorted; sync tells the listener at once. */
	public void insertItem(FileEntry7 fd, boolean sync) {
	}

	public void addAll(ArrayList<FileEntry7> list) {
	}

	/** Sorts the held items by the query; a cursor listing comes sorted and only gets its sections. */
	public void sort() {
		rebuildSections();
	}

	/**
	 * The entries of type mask typeMask (8192 takes all) from position from on, at most 2000.
	 */
	public abstract ArrayList<FileEntry7> loadRange(int from, long typeMask);

	/** The shown entries. */
	public abstract ArrayList<FileEntry7> getItems();

	/** Every entry of the listing, also those a filter hides. */
	public abstract ArrayList<FileEntry7> getAllItems();

	/**
	 * onBindViewHolder treats a null result as missing, logs a warning and leaves the view as it
	 * was.
	 */
	public abstract FileEntry7 getItem(int i);

	public abstract int getCount();

	/**
	 * Final, so the adapter count always comes from getCount.
	 */
	@Override
	public final int getItemCount() {
		return getCount();
	}

	public abstract QueryRequest getQuery();

	/** Where the grid that shows this model is scrolled: x the first visible position, y that item's top. */
	public final android.graphics.Point getScrollState() {
		android.view.View first = holder.getFirstVisibleChild();
		return new android.graphics.Point(holder.getFirstVisiblePosition(), first == null ? 0 : first.getTop());
	}

	/**
	 * Walks the ascending keys: an exact start returns its label, the first key beyond position
	 * returns the previous label, and past every key the last label. Example: keys 0 "A" and 5 "B"
	 * give "A" for position 3. A position before the first key throws inside, and the result is
	 * null.
	 */
	public final String getSectionName(int position) {
		try {
			if (hasSections()) {
				for (int s = 0; s < sectionStarts.size(); s++) {
					int start = sectionStarts.keyAt(s);
					if (start == position) {
						return (String) sectionStarts.get(start);
					} else if (start > position) {
						return (String) sectionStarts.valueAt(s - 1);
					}
				}

				return (String) sectionStarts.valueAt(sectionStarts.size() - 1);
			}
		} catch (Throwable th) {
		}

		return null;
	}

	public int getGroupIndex(final FileEntry7 fd) {
		return -1;
	}

	public int getHeaderIndex(final FileEntry7 fd) {
		return -1;
	}

	public final boolean hasSections() {
		// Both are needed; clear empties sectionStarts without touching groupLabels.
		return groupLabels != null && sectionStarts.size() > 0;
	}

	public final FileEntry7 createRoot() {
		AbstractFileSystem fs = getFileSystem();

		String path = this.path;
		FileEntry7 dir = FileEntry7.create(path, "", fs, true);

		return dir;
	}

	/**
	 * select true removes fd and false adds it; the result is false when the set did not change,
	 * in which case the counters stay as they were.
	 */
	public final boolean toggleSelect(final FileEntry7 fd, boolean select) {
		if (fd == null) {
			return false;
		}

		synchronized (selected) {
			if (select && !selected.remove(fd)) {
				return false;
			}

			if (!select && !selected.add(fd)) {
				return false;
			}

			// Counters change inside the same lock, so the set and the counts move together.
			updateCounters(fd, select);
		}

		return true;
	}

	public void onItemsLoaded(ArrayList list) {
	}

	public void onSelectionChanged(final FileEntry7 fd, boolean select) {
	}

	public final void updateCounters(final FileEntry7 fd, boolean select) {
		if (fd == null) {
			return;
		}

		// Folders count in y and add dirSize; files count in x and add size; select true
		// subtracts, matching the removal in toggleSelect.
		if (fd.isDir) {
			int count = selectionCount.y;

			if (select) {
				count--;
				selectionCount.y = count;
				totalBytes -= fd.dirSize;
			} else {
				selectionCount.y = count + 1;
				totalBytes += fd.dirSize;
			}

		} else {
			int count = selectionCount.x;

			if (select) {
				count--;
				selectionCount.x = count;
				totalBytes -= fd.size;
			} else {
				selectionCount.x = count + 1;
				totalBytes += fd.size;
			}
		}

	}

	/** The filter text of the tab, empty when none is set. */
	public String getFilter() {
		Object filter = state.get("filter");
		// The stored value is cast to String; a missing key gives "".
		return filter == null ? "" : (String) filter;
	}

	public final void setFilterText(String text) {
		state.put("filter", text);
	}

	/**
	 * Forgets the listed items and the selection; notify redraws the grid.
	 */
	public void clear(boolean notify) {
		clearSelection();
		synchronized (pendingPaths) {
			pendingPaths.clear();
		}
		sectionStarts.clear();
		// With itemCount 0, getStateHash returns -1 until setStyle runs again.
		itemCount = 0;
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public final void clearSelection() {
		synchronized (selected) {
			selected.clear();
		}

		// The chained assignment zeroes both counts and the byte total.
		totalBytes = selectionCount.x = selectionCount.y = 0;
	}

	public final int getSelectedCount() {
		synchronized (selected) {
			return selected.size();
		}
	}

	public final boolean checkLargeSelection(Activity act, VarargsPredicate action, VarargsPredicate onDone) {
		// Above 4000 items the action runs behind a waiting dialog, and onDone runs afterwards;
		// the result tells the caller not to run them inline.
		if (getItemCount() > 4000) {
			TaskRunner.startWaiting(act, true, false, new ActionTask2(action, act, onDone, (byte) 2));
			return true;
		} else {
			return false;
		}

	}

	public final void runOrConfirm(Activity act, VarargsPredicate run) {
		// Only lists of more than two items are handled; for two or fewer, neither the select task
		// nor run is called.
		if (getItemCount() > 2) {
			confirming = true;
			SelectAllTask confirm = new SelectAllTask(this, (byte) 6);

			if (!checkLargeSelection(act, confirm, run)) {
				confirm.test(new Object[0]);
				run.test();
			}

		}
	}

	/**
	 * Selects every shown item between the first and the last selected one, then runs onDone; a
	 * large list does this behind the waiting dialog, as checkLargeSelection does.
	 */
	public final void selectBetween(Activity act, VarargsPredicate onDone) {
		confirming = true;
		VarargsPredicate between = args -> {
			ArrayList<FileEntry7> items = getItems();
			int first = -1;
			int last = -1;
			for (int i = 0; i < items.size(); i++) {
				if (selected.contains(items.get(i))) {
					if (first < 0) {
						first = i;
					}
					last = i;
				}
			}
			// Adds every item strictly between the first and last selected one. Example:
			// selections at 2 and 6 add 3, 4 and 5; none selected, or one, adds nothing.
			for (int i = first + 1; first >= 0 && i < last; i++) {
				// toggleSelect adds an item when its flag is false; selected ones stay.
				toggleSelect(items.get(i), false);
			}
			confirming = false;
			return true;
		};
		if (!checkLargeSelection(act, between, onDone)) {
			between.test();
			onDone.test();
		}
	}

	public void reset(boolean clearSelection) {
		sectionStarts.clear();
		groupLabels = null;
		if (AppImpl.settings.isAnimations()) {
			fadeHelper.reset();
		}
		// -1 makes getStateHash use 8192 and, for URL listings, makes loadThumb skip queuing.
		filterFlags = -1;
		if (clearSelection) {
			clearSelection();
		}

		if (listener != null) {
			listener.onChanged();
		}

	}

	public final void rebuildSections() {

		// Section labels
		sectionStarts.clear();
		groupLabels = null;

		QueryRequest query = getQuery();
		if (query.sections) {

			// In folders-first or files-first lists, a change between folder and file starts a new
			// section even when the label repeats.
			boolean fullList = query.foldersFirst || query.filesFirst;
			// For this filter value (duplicates), size-sorted lists keep each entry's own group label:
			// its hash, which CursorPager puts in parentPath.
			boolean isRoot = filterFlags == 68719476738L;

			String last = "";
			boolean lastDir = false;
			int i = 0;
			boolean lastMulti = false;
			// loadRange returns pages, so the pages are read on from the current size until one
			// comes back empty.
			ArrayList fdentries = new ArrayList(loadRange(0, 8192L));
			ArrayList more = fdentries;
			while (!more.isEmpty()) {
				more = loadRange(fdentries.size(), 8192L);
				fdentries.addAll(more);
			}
			for (Object object : fdentries) {
				FileEntry7 cfi = (FileEntry7) object;
				boolean dir = cfi.isDir;
				String item = cfi.getName();
				String ext = cfi.extension;
				long size = dir ? cfi.dirSize : cfi.size;
				long ts = cfi.modified;
				long imgDate = cfi.imageInfo != null ? ((CategoryEntry) cfi.imageInfo).date : 0L;
				boolean root = cfi.isRoot();
				String path = cfi.path;
				String labelChar = cfi.parentPath;
				boolean multi = cfi.isMulti();

				// Sort modes pick the label: 2 and 3 size unit, 4 and 5 modified date, 6, 7 and 9
				// kind or extension, 8 image date; the others use the first character, or the
				// sanitized name when alphanumeric.
				switch (query.sortMode) {
				case 2:
				case 3:
					if (!isRoot) {
						labelChar = DisplayUtils.getSizeUnit(size);
					}
					break;
				case 4:
				case 5:
					labelChar = LocaleHelper.formatDate(ts).toUpperCase(LocaleHelper.currentLocale);
					break;
				case 6:
				case 7:
				case 9:
					if (root) {
						if (path.startsWith("/")) {
							boolean catRoot = AppImpl.volumeRegistry.getVolume(path) != null || AppImpl.zipHelper.isUsbMounted(path);
							labelChar = catRoot ? storageLabel : shortcutLabel;
						} else if (path.startsWith("content://")) {
							labelChar = categoriesLabel;
						} else if (path.contains("://")) {
							labelChar = networkLabel;
						} else {
							labelChar = " ";
						}

					} else if (dir) {
						labelChar = dirSignUpper;
					} else if (ext.length() == 0) {
						labelChar = "-";
					} else if ((item.charAt(0) == '.') && (item.length() == ext.length() + 1)) {
						labelChar = ".";
					} else {
						labelChar = ext.toUpperCase(LocaleHelper.currentLocale);
					}
					break;
				case 8:
					labelChar = LocaleHelper.formatDate(imgDate).toUpperCase(LocaleHelper.currentLocale);
					break;
				default:
					if (query.alphanumeric) {
						labelChar = StringUtils2.sanitizeLeadingDigits(item).toUpperCase(LocaleHelper.currentLocale);
					} else {
						labelChar = String.valueOf(item.charAt(0)).toUpperCase(LocaleHelper.currentLocale);
					}

				}

				// Labels compare case-insensitively. Example: labels A, a, B put starts at 0 and
				// 2.
				if (!labelChar.equalsIgnoreCase(last)) {
					sectionStarts.put(i, labelChar);
					last = labelChar;
					lastDir = dir;
				} else if (lastDir == dir || !fullList || shortcutLabel.equals(labelChar)) {
					// Within one label, a new section also starts where a run of multi entries
					// ends.
					if (lastMulti && !multi) {
						sectionStarts.put(i, labelChar);
					}
				} else {
					sectionStarts.put(i, labelChar);
					lastDir = dir;
				}

				// Multi runs are not tracked in root-volume or URL listings.
				lastMulti = multi && !isRootVolume && !isUrl;
				i++;
			}

			int sz = sectionStarts.size();
			// Copies the labels in ascending key order, so groupLabels[j] belongs to the j-th
			// section.
			groupLabels = new String[sz];

			for (int j = 0; j < sz; j++) {
				groupLabels[j] = (String) sectionStarts.valueAt(j);
			}

		}

	}

	public static void fillSubtitle(GridItemView view, final FileEntry7 fd, boolean stcky) {

		if (fd.isRoot()) {
			return;
		}

		KeyTypeInfo style = view.displayStyle;
		boolean sel = view.checked;

		if (style.type == 2 || style.type == 4 || style.type == 64 || style.type == 8) {
			String sub = "";
			if (!fd.isDir) {
				// Style 4 prefixes the extra info, unless the view is checked, before the file
				// size.
				sub += ((style.type == 4 && fd.getExtraInfo().length() > 0 && !sel) ? fd.getExtraInfo() + "  " : "");
				sub += formatSize(fd.size, false);
				view.setSubtitle(sub, stcky);
			} else if (!fd.counted) {
				view.setSubtitle(LocaleHelper.getDirSign(), stcky);
			} else {
				sub += ((style.type == 4 && fd.getExtraInfo().length() > 0 && !sel) ? fd.getExtraInfo() + "  " : "");
				// A counted folder shows the number held in fd.size, formatted, in parentheses.
				sub += "(" + LocaleHelper.formatNumber(fd.size, true) + ")";
				view.setSubtitle(sub, stcky);
			}
		}
	}

	public static void fillSubtitleLight(final FileEntry7 fd, GridItemView view) {

		fillSubtitle(view, fd, true);
	}

	public static String formatSize(long size, boolean compact) {
		// One exact size value shows "?"; compact selects format 1, otherwise format 2.
		return size == 10737418241L ? "?" : DisplayUtils.formatFileSize(compact ? 1 : 2, size);
	}

	public static void fillInfoNoSticky(GridItemView view, final FileEntry7 fd, final KeyTypeInfo style, boolean detailed, int sort, boolean isRoot) {
		// Passes isUrl as false and isRoot as the root-volume flag.
		fillInfo(view, fd, style, detailed, sort, false, isRoot);
	}

}
