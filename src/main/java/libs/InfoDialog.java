/*
 * Shows a paged properties dialog for one or more file entries, with one pager page per entry. The
 * constructor sets up a MiViewPager and a HashPagerAdapter and opens on the last entry. populate
 * fills a page's rows from an entry, then schedules refreshViews through a 100 ms debounced
 * runnable. refreshViews writes the shared totals and starts background threads for folder sizes
 * and metadata, interrupting any earlier thread of the same kind. Pager callbacks keep pageIndex
 * and currentEntry in step with the visible page, and the click handlers and openPath act on that
 * entry.
 */
package libs;

import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Implements StateListener so the pager reports scroll state to onStateChanged and page changes to
 * onModeChanged; the dialog is also the click listener that populate attaches to its clickable
 * value views.
 */
public final class InfoDialog extends BaseDialog implements StateListener {

	/**
	 * Main-thread handler for both refresh runnables; because the same runnable instances are
	 * always posted, removeCallbacks can cancel a post that is still pending.
	 */
	public final Handler uiHandler = AppUtils4.mainHandler();
	public final BrowseDrawerController callback;
	public final HashPagerAdapter adapter;
	/**
	 * Folder-size worker for the page being refreshed; each computeSizesAsync call interrupts the
	 * previous one and replaces it.
	 */
	public InterruptibleThread sizeThread;
	/**
	 * Metadata worker; loadMetadataAsync interrupts the previous one before it starts a new one.
	 */
	public InterruptibleThread metaThread;
	public InterruptibleThread unusedThread;
	public final int primaryColor = ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000");
	public final int secondaryColor = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");
	/**
	 * Each label is built once at construction and reused on every page that populate fills.
	 */
	public final String pathLabel = ErrorUtils.appendInt(R.string.path, ":", new StringBuilder());
	public final String uriLabel = ErrorUtils.appendInt(R.string.content_uri, ":", new StringBuilder());
	public final String sizeLabel = ErrorUtils.appendInt(R.string.size, ":", new StringBuilder());
	public final String usedLabel = ErrorUtils.appendInt(R.string.used, ":", new StringBuilder());
	public final String totalSizeLabel = ErrorUtils.appendInt(R.string.total_size, ":", new StringBuilder());
	public final String totalUsedLabel = ErrorUtils.appendInt(R.string.total_used, ":", new StringBuilder());
	public final String modifiedLabel = ErrorUtils.appendInt(R.string.modified, ":", new StringBuilder());
	public final String accessedLabel = ErrorUtils.appendInt(R.string.accessed, ":", new StringBuilder());
	public final String changedLabel = ErrorUtils.appendInt(R.string.changed, ":", new StringBuilder());
	public final String mimeLabel = ErrorUtils.appendInt(R.string.type, ":", new StringBuilder());
	public final String hiddenLabel = ErrorUtils.appendInt(R.string.hidden, ":", new StringBuilder());
	public final String ownerLabel = ErrorUtils.appendInt(R.string.perm_owner, ":", new StringBuilder());
	public final String groupLabel = ErrorUtils.appendInt(R.string.perm_group, ":", new StringBuilder());
	public final String contextLabel = ErrorUtils.appendInt(R.string.context, ":", new StringBuilder());
	public final String permissionLabel = ErrorUtils.appendInt(R.string.permissions, ":", new StringBuilder());
	public final String linkToLabel = ErrorUtils.appendInt(R.string.linked_to, ":", new StringBuilder());
	/**
	 * Totals shared by all pages; populate and refreshViews copy them into each page's total rows,
	 * and a null value shows as empty text.
	 */
	public String totalUsedValue;
	public String totalSizeValue;
	public final String extraLabel = ErrorUtils.appendInt(R.string.metadata, ":", new StringBuilder());
	/**
	 * Upper-cased with the default locale and shown as the clickable text of the hash-types row.
	 */
	public final String checksumText = LocaleHelper.getString(R.string.checksum).toUpperCase(Locale.getDefault());
	public final String folderText = LocaleHelper.getString(R.string.folder);
	public final String unknownText = LocaleHelper.getString(R.string.unknown);
	public final String computingText = LocaleHelper.getString(R.string.computing);
	/**
	 * True when more than one entry was given; it switches on the total rows and is passed to the
	 * date picker.
	 */
	public final boolean multiple;
	/**
	 * These views belong to the page most recently populated and are overwritten on each populate;
	 * changedView and accessedView are reassigned only when that entry has a positive time.
	 */
	public TextView modifiedView;
	public TextView accessedView;
	public TextView changedView;
	public TextView totalUsedView;
	public TextView totalSizeView;
	/**
	 * Entry of the visible page; the constructor starts it at the last entry and onModeChanged
	 * updates it, and onClick and openPath read it.
	 */
	public FileEntry7 currentEntry;
	public final MiViewPager pager;
	/**
	 * Page index last reported by onModeChanged; it selects currentEntry and is passed to
	 * HashDialog, OwnerLoader and MetaLoader.
	 */
	public int pageIndex = 0;
	public int savedPageIndex = -1;
	/**
	 * Variant 0 is posted 300 ms after a page change and variant 1 is posted 100 ms after
	 * scheduleRefresh; each is a single instance so repeated posts collapse into one run.
	 */
	public final RefreshTask delayedRefresh = new RefreshTask(this, (byte) 0);
	public final RefreshTask refreshRunnable = new RefreshTask(this, (byte) 1);
	public boolean sizeComputed;
	public boolean initialized;

	/**
	 * entries must not be empty, since entries.get(size - 1) throws on an empty list.
	 */
	public InfoDialog(BaseActivity activity, BrowseDrawerController callback, ArrayList<FileEntry7> entries) {
		super(activity, true, true);
		setContentView(ResourceIds.dialog_info);
		this.callback = callback;
		// Width is the smaller of the x value from getMinMaxScreenSize and 360 dp; at density 2.0
		// with x = 1080 px the width is 720 px, and height wraps its content.
		findViewById(R.id.dialog_view).setLayoutParams(
				new FrameLayout.LayoutParams(Math.min(DisplayUtils.getMinMaxScreenSize().x, DisplayUtils.dpToPx(360.0f)), FrameLayout.LayoutParams.WRAP_CONTENT));
		multiple = entries.size() > 1;
		// Starts on the last entry; with three entries the initial index is 2.
		int initialIndex = entries.size() - 1;
		currentEntry = entries.get(initialIndex);
		String resolvedPath = BaseActivity.resolvePath(null, currentEntry);
		setDefaultTitle(resolvedPath);
		setOkVisible(false);
		// The OK button is hidden in every case, and Cancel is hidden too when
		// ThemeUtils.dialogCloseInHeader is set.
		if (ThemeUtils.dialogCloseInHeader) {
			setCancelVisible(false);
		}
		setOnDismissListener(new DismissListener(this, (byte) 3));
		// The dialog's contentView must be a MiViewPager; otherwise the cast throws
		// ClassCastException.
		pager = (MiViewPager) contentView;
		pager.addListener(this);
		adapter = new HashPagerAdapter(this, entries, (byte) 1);
		pager.setAdapter(adapter);
		pager.setPageMargin(DisplayUtils.size10 * 2);
		pager.setPadding(0, 0, 0, 0);
		pager.setPage(false, initialIndex);
	}

	/**
	* Resolves a root/remote entry to its underlying entry.
	*/
	public static FileEntry7 resolveEntry(FileEntry7 entry) {
		// Only entries outside the native, local-root and remote-root file systems are resolved.
		// The lookup goes through root access for local entries and through the remote resolver
		// otherwise. If the lookup finds nothing, the original entry is returned.
		if (!entry.getFileSystem().isVirtual() && !(entry.getFileSystem() instanceof LocalStorageRoot) && !(entry.getFileSystem() instanceof RemoteStorageRoot)) {
			FileEntry7 rootEntry = null;
			if (entry.isLocal) {
				RootAccess root = RootAccess.getInstance();
				rootEntry = root.getNode(entry.path);
			} else {
				rootEntry = entry.getFileSystem().lookup(entry.path);
			}
			if (rootEntry != null) {
				// The second lookup uses the found entry's own file system, so the entry returned
				// comes from that file system rather than from the root or remote node itself.
				return rootEntry.getFileSystem().lookup(rootEntry.path);
			}
		}
		return entry;
	}

	/** The text with the last occurrence of part (the entry's name in its path) in bold. */
	public static CharSequence highlight(String part, String text) {
		// An empty part or a part not found returns the text unchanged; for text "/docs/a/a" and
		// part "a", lastIndexOf gives 8, so only the final "a" is bold.
		int start = StringUtils2.isEmpty(part) ? -1 : text.lastIndexOf(part);
		if (start < 0) {
			return text;
		}
		android.text.SpannableString styled = new android.text.SpannableString(text);
		styled.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, start + part.length(), 0);
		return styled;
	}

	/**
	* Fills the page views for the given entry.
	*/
	public final void populate(ViewGroup root, final FileEntry7 entry) {
		// Filling a page unlocks the pager; onStateChanged also unlocks it whenever a state other
		// than idle is reported.
		pager.locked = false;

		// Apply common styles from BaseDialog
		BaseDialog.setTextColorRecursive(root, primaryColor);
		BaseDialog.setTypefaceText(root, R.id.file_info_location, pathLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_uri, uriLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_size, sizeLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_used, usedLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_total_size, totalSizeLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_total_used, totalUsedLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_modified, modifiedLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_accessed, accessedLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_changed, changedLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_mimetype, mimeLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_hidden, hiddenLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_owner, ownerLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_group, groupLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_context, contextLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_permission, permissionLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_link_to, linkToLabel);
		BaseDialog.setTypefaceText(root, R.id.file_info_extra, extraLabel);

		// Apply text color to all value fields
		int rowCount = root.getChildCount();
		// Only direct TableRow children are visited, and each row's value view is taken to be
		// child index 1; a row with fewer children yields null and is skipped.
		for (int i = 0; i < rowCount; i++) {
			View view = root.getChildAt(i);
			if (view instanceof TableRow) {
				TextView tv = (TextView) ((TableRow) view).getChildAt(1);
				if (tv != null) {
					tv.setTextColor(secondaryColor);
				}
			}
		}

		// Total Size
		TextView totalSizeValueView = (TextView) root.findViewById(R.id.info_total_size);
		totalSizeValueView.setTypeface(ThemeUtils.defaultTypeface);
		// Total Used
		TextView totalUsedValueView = (TextView) root.findViewById(R.id.info_total_used);
		totalUsedValueView.setTypeface(ThemeUtils.defaultTypeface);
		// Size
		TextView sizeValueView = (TextView) root.findViewById(R.id.info_size);
		sizeValueView.setTypeface(ThemeUtils.defaultTypeface);
		// Used
		TextView usedValueView = (TextView) root.findViewById(R.id.info_used);
		usedValueView.setTypeface(ThemeUtils.defaultTypeface);
		// Location
		TextView locationValueView = (TextView) root.findViewById(R.id.info_location);
		locationValueView.setTypeface(ThemeUtils.defaultTypeface);
		locationValueView.setOnClickListener(this);
		locationValueView.setTextColor(ThemeUtils.getLinkColors());
		// Long-click variant 0 is for the location value and variant 1 for the link target; both
		// carry this page's entry.
		locationValueView.setOnLongClickListener(new ValueLongClickListener(this, entry, (byte) 0));

		String rawPath = ThreadUtils.toDisplayPath(entry.path, false);
		String locationText = ThreadUtils.formatPath(rawPath, false);
		// Paths over 42 characters keep their first 20 and last 20 characters around "… "; a
		// 50-character path becomes exactly 42 characters, and if the cut falls inside the file
		// name, highlight finds no match and leaves the text plain.
		if (locationText.length() > 42)
			locationText = new StringBuilder(locationText.substring(0, 20)).append("… ").append(locationText.substring(locationText.length() - 20)).toString();
		String displayValue = StringUtils2.getFileName(rawPath, false, false);
		locationValueView.setText(highlight(displayValue, locationText));
		// Content URI
		TextView uriValueView = (TextView) root.findViewById(R.id.info_uri);
		uriValueView.setTypeface(ThemeUtils.defaultTypeface);
		uriValueView.setOnClickListener(this);
		uriValueView.setTextColor(ThemeUtils.getLinkColors());
		uriValueView.setOnLongClickListener(new UriLongClickListener(this, (byte) 0));

		String authority = FileProvider.AUTHORITY;
		String uriText = new StringBuilder("content://").append(authority).toString();
		String path = FileProvider.registerPath(entry, false, false);
		int idx = path.indexOf('/');
		if (idx > 0) {
			String tmp = path.substring(0, idx);
			StringBuilder sb = new StringBuilder(uriText);
			sb.append("/").append(tmp);
			uriText = sb.toString();
		}
		String fileName = path.substring(path.lastIndexOf('/') + 1);
		// Names over 25 characters keep only their last 25 characters after "… ", and this branch
		// skips the "… /" prefix.
		if (fileName.length() > 25)
			fileName = "… " + fileName.substring(fileName.length() - 25);
		else if (path.indexOf('/', idx + 1) > 0)
			fileName = "… /" + fileName;

		uriText = new StringBuilder(uriText).append("/").append(fileName).toString();
		uriValueView.setText(uriText);
		// Total size display
		EncryptionChecker.get(entry.path);
		// Totals appear only for a multi-entry dialog, and total used only for local entries. The
		// values come from totalSizeValue and totalUsedValue and may still be null here.
		// refreshViews sets them again.
		if (multiple) {
			root.findViewById(R.id.info_total_size_row).setVisibility(View.VISIBLE);
			totalSizeValueView.setText(totalSizeValue);
			if (entry.isLocal) {
				root.findViewById(R.id.info_total_used_row).setVisibility(View.VISIBLE);
				totalUsedValueView.setText(totalUsedValue);
			} else {
				root.findViewById(R.id.info_total_used_row).setVisibility(View.GONE);
			}
		} else {
			root.findViewById(R.id.info_total_size_row).setVisibility(View.GONE);
			root.findViewById(R.id.info_total_used_row).setVisibility(View.GONE);
		}
		// Size/used display
		if (entry.isFolder && entry.isLink()) {
			root.findViewById(R.id.info_size_row).setVisibility(View.GONE);
			root.findViewById(R.id.info_used_row).setVisibility(View.GONE);
		} else if (entry.isFolder) {
			root.findViewById(R.id.info_size_row).setVisibility(View.VISIBLE);
			sizeValueView.setMinLines(2);
			sizeValueView.setText(computingText);
			if (entry.isLocal) {
				root.findViewById(R.id.info_used_row).setVisibility(View.VISIBLE);
				usedValueView.setMinLines(2);
				usedValueView.setText(computingText);
			} else {
				root.findViewById(R.id.info_used_row).setVisibility(View.GONE);
			}
		} else {
			root.findViewById(R.id.info_size_row).setVisibility(View.VISIBLE);
			sizeValueView.setMinLines(1);
			sizeValueView.setText(DisplayUtils.formatSizeWithBytes(entry.size, true));
			if (entry.isLocal) {
				root.findViewById(R.id.info_used_row).setVisibility(View.VISIBLE);
				// Used space for a local file is its size rounded to the volume's block size.
				long blocksSize = VolumeRegistry.alignToBlock(entry.size, entry.path);
				String usedStr = DisplayUtils.formatSizeWithBytes(blocksSize, true);
				// The second format call passes false. When the block-aligned text starts with the
				// real-usage text, the two values agree and one line is shown; otherwise an
				// effective-usage line is added and two lines are reserved. A realUsed of 0 or
				// less keeps a single line.
				long realUsed = 0;
				if (entry.isLocal) {
					RootAccess rootAccess = RootAccess.getInstance();
					realUsed = rootAccess.getDiskUsage(entry.path);
				}
				if (realUsed > 0) {
					String realUsedStr = DisplayUtils.formatSizeWithBytes(realUsed, false);
					if (!usedStr.startsWith(realUsedStr)) {
						StringBuilder sb = new StringBuilder(usedStr);
						sb.append("\n").append(LocaleHelper.getString(R.string.effective)).append(": ").append(realUsedStr);
						usedStr = sb.toString();
						usedValueView.setMinLines(2);
					} else {
						usedValueView.setMinLines(1);
					}
				} else {
					usedValueView.setMinLines(1);
				}
				usedValueView.setText(usedStr);
			} else {
				root.findViewById(R.id.info_used_row).setVisibility(View.GONE);
			}
		}
		// Timestamps
		long modified = entry.modified;
		long changed = entry.changeTime;
		long accessed = entry.accessTime;
		modifiedView = (TextView) root.findViewById(R.id.info_modified);
		modifiedView.setTypeface(ThemeUtils.defaultTypeface);
		modifiedView.setOnClickListener(this);
		modifiedView.setTextColor(ThemeUtils.getLinkColors());
		modifiedView.setText(LocaleHelper.formatDateTime(modified));
		modifiedView.setMinLines(modified > 0 ? 2 : 1);
		View changedRow = root.findViewById(R.id.table_changed_time);
		if (changed > 0) {
			if (changedRow.getVisibility() != View.VISIBLE)
				changedRow.setVisibility(View.VISIBLE);
			changedView = (TextView) root.findViewById(R.id.info_changed);
			changedView.setTypeface(ThemeUtils.defaultTypeface);
			changedView.setText(LocaleHelper.formatSmartDate(changed, true, true));
			changedView.setMinLines(1);
		} else if (changedRow.getVisibility() != View.GONE) {
			changedRow.setVisibility(View.GONE);
		}
		View accessedRow = root.findViewById(R.id.table_accessed_time);
		if (accessed > 0) {
			if (accessedRow.getVisibility() != View.VISIBLE)
				accessedRow.setVisibility(View.VISIBLE);
			accessedView = (TextView) root.findViewById(R.id.info_accessed);
			accessedView.setTypeface(ThemeUtils.defaultTypeface);
			accessedView.setText(LocaleHelper.formatSmartDate(accessed, true, true));
			accessedView.setMinLines(1);
		} else if (accessedRow.getVisibility() != View.GONE) {
			accessedRow.setVisibility(View.GONE);
		}
		// MIME type
		TextView mimeValueView = (TextView) root.findViewById(R.id.info_mimetype);
		mimeValueView.setTypeface(ThemeUtils.defaultTypeface);
		// Folders show the folder text; files show their MIME type, or the unknown text when it is
		// null.
		mimeValueView.setText(entry.isFolder ? folderText : entry.getMimeType() != null ? entry.getMimeType() : unknownText);
		// Permission
		TextView permissionValueView = (TextView) root.findViewById(R.id.info_permission);
		permissionValueView.setTypeface(ThemeUtils.defaultTypeface);
		// With no permission string, a read/write summary is shown and the view is not clickable;
		// a readable but not writable entry shows "r/-".
		if (StringUtils2.isEmpty(entry.getPermissions())) {
			String perm = entry.canRead && entry.canWrite ? "r/w" : entry.canRead ? "r/-" : entry.canWrite ? "-/w" : "-/-";
			permissionValueView.setText(perm);
			permissionValueView.setOnClickListener((View.OnClickListener) null);
		} else {
			// The permission string must have at least 10 characters. For "-rwxr-xr-x",
			// substring(1, 10) is "rwxr-xr-x", the two inserts make "rwx r-x r-x", and then the
			// parseMode result and a "  >" marker are appended.
			String permStr = entry.getPermissions().substring(1, "-rwxrwxrwx".length());
			StringBuilder sb = new StringBuilder(permStr);
			sb.insert(3, " ").insert(7, " ");
			permStr = sb.toString();
			permStr = new StringBuilder(permStr).append("  ").append(RootAccess.parseMode(entry.getPermissions())).append("  >").toString();
			permissionValueView.setText(permStr);
			permissionValueView.setOnClickListener(this);
			permissionValueView.setTextColor(ThemeUtils.getLinkColors());
		}
		// Comments
		if (entry.isLink()) {
			root.findViewById(R.id.info_tags_row).setVisibility(View.GONE);
		} else {
			MiEditText commentEdit = (MiEditText) root.findViewById(R.id.file_comment);
			commentEdit.setMaxLines(1);
			commentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
			commentEdit.setTypeface(ThemeUtils.defaultTypeface);
			commentEdit.setHint(LocaleHelper.getString(R.string.meta_comment));
			FileEntry9 props = AppImpl.zipHelper.getOrNewEntry(entry.path);
			String comment = props.getProperty("tags");
			boolean hasComment = comment != null;
			if (hasComment)
				commentEdit.setText(comment);
			commentEdit.addTextChangedListener(new TagsWatcher(this, hasComment, commentEdit, entry, props));
		}
		// Hidden
		TextView hiddenValueView = (TextView) root.findViewById(R.id.info_ishidden);
		hiddenValueView.setTypeface(ThemeUtils.defaultTypeface);
		hiddenValueView.setText(LocaleHelper.getString(entry.isHidden() ? R.string.yes : R.string.no));
		// Link To
		if (!entry.isLink()) {
			root.findViewById(R.id.info_link_to_row).setVisibility(View.GONE);
		} else {
			root.findViewById(R.id.info_link_to_row).setVisibility(View.VISIBLE);
			TextView linkToValueView = (TextView) root.findViewById(R.id.info_link_to);
			linkToValueView.setOnClickListener(this);
			linkToValueView.setOnLongClickListener(new ValueLongClickListener(this, entry, (byte) 1));
			linkToValueView.setText(entry.linkTarget);
			linkToValueView.setTextColor(ThemeUtils.getLinkColors());
		}
		// Ownership
		if (StringUtils2.isEmpty(entry.getPermissions())) {
			root.findViewById(R.id.info_owner_row).setVisibility(View.GONE);
			root.findViewById(R.id.info_group_row).setVisibility(View.GONE);
			root.findViewById(R.id.info_context_row).setVisibility(View.GONE);
		} else {
			// Owner
			root.findViewById(R.id.info_owner_row).setVisibility(View.VISIBLE);
			TextView ownerValueView = (TextView) root.findViewById(R.id.info_owner);
			ownerValueView.setTypeface(ThemeUtils.defaultTypeface);
			ownerValueView.setOnClickListener(this);
			ownerValueView.setTextColor(ThemeUtils.getLinkColors());
			String ownerText = ((Permissions) entry.permissions).getOwnerName()
				+ "  "
				+ ((Permissions) entry.permissions).getOwnerId()
				+ "  >";
			ownerValueView.setText(ownerText);
			// Group
			root.findViewById(R.id.info_group_row).setVisibility(View.VISIBLE);
			TextView groupValueView = (TextView) root.findViewById(R.id.info_group);
			groupValueView.setTypeface(ThemeUtils.defaultTypeface);
			groupValueView.setOnClickListener(this);
			groupValueView.setTextColor(ThemeUtils.getLinkColors());
			String groupText = ((Permissions) entry.permissions).getGroupName()
				+ "  "
				+ ((Permissions) entry.permissions).getGroupId()
				+ "  >";
			groupValueView.setText(groupText);
			// Context
			root.findViewById(R.id.info_context_row).setVisibility(View.GONE);
		}
		// Hash types
		if (entry.isFolder || entry.isLink()) {
			root.findViewById(R.id.info_hash_types_row).setVisibility(View.GONE);
		} else {
			root.findViewById(R.id.info_hash_types_row).setVisibility(View.VISIBLE);
			TextView hashTypesValueView = (TextView) root.findViewById(R.id.info_hash_types);
			hashTypesValueView.setTypeface(ThemeUtils.monospaceTypeface);
			hashTypesValueView.setOnClickListener(this);
			hashTypesValueView.setText(checksumText);
			hashTypesValueView.setTextColor(ThemeUtils.getLinkColors());
		}
		// --- Extra Row ---
		View extraRow = root.findViewById(R.id.info_extra_row);
		boolean hasExtra = false;

		// Entry types that carry extra info
		boolean limitedEntry = !entry.isFolder && ((entry.category == 16384L) || (entry.category == 65536L) || (entry.category == 32768L)
		|| (entry.category == 524288L) || (entry.category == 2097152L));
		if (limitedEntry)
			hasExtra = true;
		// Device of the mount point
		MountEntry mp = entry.isLocal ? AppImpl.volumeRegistry.getMountForPath(entry.getMountKey()) : null;
		String mpDesc = mp != null ? mp.device : "";
		if (!StringUtils2.isEmpty(mpDesc))
			hasExtra = true;
		// Building extra content
		SpannableStringBuilder extraContent = null;
		if (!StringUtils2.isEmpty(mpDesc)) {
			extraContent = new SpannableStringBuilder("");
			if (extraContent.length() > 0)
				extraContent.append("\n");
			extraContent.append(LocaleHelper.getString(R.string.device)).append(": ").append(mpDesc);
		}
		// If no extra content, hide row
		if (!hasExtra) {
			if (extraRow.getVisibility() != View.GONE) {
				extraRow.setVisibility(View.GONE);
			}
		} else {
			// Lines from buildInfoLines are joined with newlines, and empty lines or lines
			// starting with "/" are dropped. If the list has lines but all are dropped, an empty
			// builder remains non-null and the row shows with empty text.
			List<CharSequence> lines = GridItemView.buildInfoLines("", (ContentInfo2) entry.meta, 8192L, entry.category, "  -  ");

			if (lines.size() > 0) {
				if (extraContent == null) {
					extraContent = new SpannableStringBuilder("");
				}
				for (CharSequence line : lines) {
					if (!StringUtils2.isEmpty(line) && !line.toString().startsWith("/")) {
						if (extraContent.length() > 0) {
							extraContent.append("\n");
						}
						extraContent.append(line);
					}
				}
			}
			if (entry.category != 16384L && entry.category != 65536L && !"mp3".equalsIgnoreCase(entry.extension) && !"zip".equalsIgnoreCase(entry.extension)) {
				"apk".equalsIgnoreCase(entry.extension);
			}
			// Show the row only when there is content
			if (extraContent != null) {
				if (extraRow.getVisibility() != View.VISIBLE) {
					extraRow.setVisibility(View.VISIBLE);
				}
				TextView tv = (TextView) root.findViewById(R.id.info_extra);
				tv.setText(extraContent);
			} else {
				if (extraRow.getVisibility() != View.GONE) {
					extraRow.setVisibility(View.GONE);
				}
			}
		}

		// Scheduled after all views are set, so the debounced refresh finds this page's total and
		// size views.
		scheduleRefresh();
	}

	@Override
	public void reset() {
	}

	@Override
	public void setRunning(boolean b) {
		// Input state is kept on the activity, so the dialog and the activity read the same flag.
		activity.inputShown = b;
	}

	@Override
	public boolean isInputShown() {
		return activity.inputShown;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. Clicks on the URI and context views are consumed without action,
		// and any id not matched here falls through to BaseDialog.onClick.
		if (v.getId() == R.id.info_hash_types) {
			new HashDialog(activity, currentEntry, adapter.items, pageIndex).show();
			return;
		} else if (v.getId() == R.id.info_uri) {
			return;
		} else if (v.getId() == R.id.info_location) {
			openPath(currentEntry.path);
		} else if (v.getId() == R.id.info_link_to) {
			openPath(currentEntry.linkTarget);
			return;
		} else if (v.getId() == R.id.info_owner || v.getId() == R.id.info_group) {
			int id = v.getId();
			int i = pageIndex;
			boolean owner = id == R.id.info_owner;
			// Owner and group details load on a background thread named "COG"; the owner flag and
			// the clicked view id tell OwnerLoader which field to handle.
			new InterruptibleThread(new OwnerLoader(this, owner, currentEntry, i, id), "COG").start();
			return;
		} else if (v.getId() == R.id.info_context) {
			return;
		} else if (v.getId() == R.id.info_permission) {
			// The permission editor gets all adapter entries, and ViewTask is bound to the
			// permission view id.
			new PermissionDialog(activity, adapter.items, new ViewTask(this, R.id.info_permission, (byte) 5)).show();
			return;
		} else if (v.getId() == R.id.info_modified || v.getId() == R.id.info_accessed || v.getId() == R.id.info_changed) {
			v.getId();
			FileEntry7 entry = currentEntry;
			// All three timestamp views open the same picker. It starts at the entry's modified
			// time when that is above a fixed threshold, and otherwise at the current time.
			long millis = entry.modified > 18000000 ? entry.modified : System.currentTimeMillis();
			AppDialog.showDatePicker(activity, R.string.apply, millis, new ChromeCallback(this, (byte) 5), null, 0, multiple);
			return;
		}
		super.onClick(v);
	}

	/**
	 * With no callback nothing happens and the dialog stays open. Otherwise the dialog closes, the
	 * grid selection is cleared, and then a folder entry is navigated to path and a file is opened
	 * as a one-element set. currentEntry's folder flag, not path, picks the branch.
	 */
	public final void openPath(String path) {
		BrowseDrawerController callback = this.callback;
		if (callback == null) {
			return;
		}
		dismiss();
		callback.resetGridSelection(false);
		if (currentEntry.isFolder) {
			this.callback.navigatePath(path, false, null, false, true);
		} else {
			LinkedHashSet<FileEntry7> entries = new LinkedHashSet<>();
			FileEntry7 e = currentEntry;
			entries.add(e);
			e = currentEntry;
			this.callback.openContent(false, entries, e, false, 0);
		}
	}

	/**
	 * Debounces refreshes: three calls within 100 ms cancel each other's posts, so only one run
	 * happens, 100 ms after the last call.
	 */
	public final void scheduleRefresh() {
		uiHandler.removeCallbacks(refreshRunnable);
		uiHandler.postDelayed(refreshRunnable, 100);
	}

	/**
	 * A null view does nothing. Any Throwable is logged under "RCD" rather than thrown, so a
	 * failure does not escape the handler that ran the refresh. Metadata uses the pageIndex field.
	 */
	public final void refreshViews(View dialogView, FileEntry7 activeEntry) {
		if (dialogView == null) return;
		try {
			// 1. Set total size/used values
			totalSizeView = (TextView) dialogView.findViewById(R.id.info_total_size);
			totalSizeView.setText(totalSizeValue);
			totalUsedView = (TextView) dialogView.findViewById(R.id.info_total_used);
			totalUsedView.setText(totalUsedValue);
			// 2. Dynamic fields
			TextView sizeView = (TextView) dialogView.findViewById(R.id.info_size);
			TextView usedView = (TextView) dialogView.findViewById(R.id.info_used);
			// 3. Starts size calculation if folder
			if (activeEntry != null && activeEntry.isFolder && !activeEntry.isLink()) {
				computeSizesAsync(sizeView, usedView, activeEntry);
			}
			// 4. Starts metadata load
			loadMetadataAsync(activeEntry, pageIndex);
		} catch (Throwable e) {
			AppLogger.errorFormat("InfoDialog", "RCD", StringUtils2.stackTrace(e));
		}
	}

	public final void computeSizesAsync(final TextView sizeView, final TextView usedView, FileEntry7 entry) {
		HashSet<FileEntry7> entries = new HashSet<>();
		entries.add(entry);
		// Cancels previous thread
		if (sizeThread != null && !sizeThread.isInterrupted()) {
			sizeThread.interrupt();
		}
		// Starts sizing
		sizeThread = new InterruptibleThread(new ThreadedTransfer(entries, true, new DocumentHandler(this, sizeView, usedView), true),
			new StringBuilder("SIZE_").append(System.nanoTime()).toString());
		sizeThread.start();
	}

	public final void loadMetadataAsync(FileEntry7 selected, int pageIndex) {
		// Metadata loads only for local entries that have no permission string yet. Entries that
		// already carry one return at once.
		if (selected == null || !selected.isLocal || !StringUtils2.isEmpty(selected.getPermissions()))
			return;
		final String path = selected.path;
		boolean metaIgnored = false;
		// ignoredPaths and pendingPaths are static, so what one dialog learns about a volume
		// applies to every later call.
		for (Object ignored : VolumeRegistry.ignoredPaths) {
			if (VolumeRegistry.isUnderPath(path, (String) ignored)) {
				metaIgnored = true;
				break;
			}
		}
		if (metaIgnored)
			return;
		boolean metaPending = false;
		for (Object pending : VolumeRegistry.pendingPaths) {
			if (VolumeRegistry.isUnderPath(path, (String) pending)) {
				metaPending = true;
				break;
			}
		}
		// Unknown volume: skip fuse mounts, remember the rest
		if (!metaPending) {
			CallerInfo meta = AppImpl.volumeRegistry.createVolume(path, false);
			MountEntry volume = AppImpl.volumeRegistry.findMountFor(meta.path, true);
			if (volume != null && "fuse".equalsIgnoreCase(volume.fsType)) {
				VolumeRegistry.ignoredPaths.add(meta.path);
				return;
			}
			VolumeRegistry.pendingPaths.add(meta.path);
		}
		// Always cancel previous
		if (metaThread != null && !metaThread.isInterrupted()) {
			metaThread.interrupt();
		}
		// Start new
		metaThread = new InterruptibleThread(new MetaLoader(this, selected, pageIndex),
			new StringBuilder("META_").append(System.nanoTime()).toString());
		metaThread.start();
	}

	@Override
	public void onStateChanged(int n) {
		// 0: pager is idle
		if (n == 0) {
			scheduleRefresh();
		} else {
			// Unlocks the pager for any state other than idle; an idle report schedules the
			// debounced refresh instead.
			pager.locked = false;
		}
	}

	@Override
	public void onModeChanged(int n) {
		// n is the new page index, and a repeated report for the same index is ignored. A change
		// updates currentEntry, debounces a 300 ms refresh, resets the title, and attaches a click
		// listener to the thumbnail that loadThumbnail returns.
		if (pageIndex != n) {
			pageIndex = n;
			currentEntry = adapter.getItemAt(pageIndex);
			uiHandler.removeCallbacks(delayedRefresh);
			uiHandler.postDelayed(delayedRefresh, 300);
			setTitleWithSubtitle(BaseActivity.resolvePath(null, currentEntry), null);
			loadThumbnail(currentEntry).setOnClickListener(new ViewClickListener2(this, (byte) 5));
		}
	}
}
