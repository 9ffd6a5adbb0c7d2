/*
 * Row model for menus and dialog lists that implements Checkable and orders entries by item id.
 * Title, subtitle and icon can be given directly. If they are null, they are resolved lazily once
 * from the first data element when it is a file entry, a ResolveInfo, a ResolveKey or an
 * ApplicationInfo. equals and hashCode both go through getHash. assignIndex records a menu
 * position both in fields and at the end of the data array.
 */
package libs;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.widget.Checkable;

import com.fenbemex.AppImpl;

import com.fenbemex.beta.R;
import java.util.ArrayList;

public final class ListEntry implements Comparable, Checkable
{
	public int itemId;
	public CharSequence subtitle, title;
	public Drawable icon, fallbackIcon;
	public java.lang.Object[] data;
	public final int kind;
	public ArrayList children;
	/**
	 * checkedChanged is set on every setChecked call, even when the value stays the same.
	 */
	public boolean checked, checkedChanged, flag, visible = true, enabled = true, clickable = true, hidden;
	public float weight = -1f;
	public int hashCache = 0;
	public int position;
	public Drawable stateIcon, sideIcon;
	public boolean checkable, centered, selectable, selected, highlighted, deletable = true;
	public int iconMargin;
	/** Progress 0..1 drawn under the row; negative for none. */
	public float progress = -1f;
	/** Index of the entry in its menu resource, and whether it sits on the second bar. */
	public int order;
	public boolean secondary;

	public ListEntry(int Id, Drawable icon, CharSequence title, java.lang.Object[] data)
	{
		this(Id, icon, title, "", data, 0, 0);
	}

	public ListEntry(int Id, Drawable icon, CharSequence title)
	{
		this(Id, icon, title, "", null, 0, 0);
	}

	public ListEntry(int Id, java.lang.String title)
	{
		this(Id, null, title, "", null, 0, 0);
	}

	public ListEntry(int Id)
	{
		// Uses the id itself as a string resource id for the title.
		this(Id, null, ResourceStrings.getString(Id), "", null, 0, 0);
	}

	/**
	 * Main constructor; the other constructors pass an empty subtitle, kind 0 and null data where
	 * those are not given.
	 */
	public ListEntry(int Id, Drawable icon, CharSequence title, CharSequence subtitle, java.lang.Object[] data, int kind, int flag)
	{
		itemId = Id;
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
		this.data = data;
		this.kind = kind;
	}

	public ListEntry(int Id, Drawable icon, CharSequence title, CharSequence subtitle)
	{
		this(Id, icon, title, subtitle, null, 0, 0);
	}

	public ListEntry(int Id, Drawable icon, CharSequence title, java.lang.String subtitle, java.lang.Object[] data)
	{
		this(Id, icon, title, subtitle, data, 0, 0);
	}

	/**
	 * Ascending by itemId.
	 */
	@Override
	public final int compareTo(java.lang.Object other)
	{
		return itemId - ((ListEntry) other).itemId;
	}

	/**
	 * Copies the existing data and then the items into a new, longer array; e.g. [f] plus (3,
	 * true) becomes [f, 3, true]. data must be non-null, since its length is read.
	 */
	public final void appendData(java.lang.Object... items)
	{
		java.lang.Object[] array = new java.lang.Object[this.data.length + items.length];

		int i = 0;

		for (int j = 0; j < this.data.length; j++)
		{
			array[i] = this.data[j];
			i++;
		}

		for (java.lang.Object item : items)
		{
			array[i] = item;
			i++;
		}

		this.data = array;
	}

	/** Where the row is shown: 0 in a popup menu, 1 in a dialog list. */
	public int mode;

	public final void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Each call appends two more elements to data, after whatever it already holds.
	 */
	public final void assignIndex(int index, boolean secondary)
	{
		this.order = index;
		this.secondary = secondary;
		// The button settings read and toggle these as data[1] and data[2].
		appendData(index, secondary);
	}

	/**
	 * Returns null, rather than throwing, when there is no data or the index is past its end.
	 */
	public final java.lang.Object getDataAt(int index)
	{
		if (data == null || data.length <= index)
			return null;

		return data[index];
	}

	/**
	 * A cached 0 means not yet computed. A file entry in data[0] supplies its hashId; otherwise
	 * the hash of toString is used, e.g. hashString("id-5") for id 5. Only the first data element
	 * is examined.
	 */
	public final int getHash()
	{
		if (hashCache != 0)
			return hashCache;
		else if (data != null)
		{
			java.lang.Object obj = data[0];

			if (obj instanceof FileEntry7)
				return hashCache = ((FileEntry7) obj).hashId;
		}

		return hashCache = StringUtils.hashString(toString());
	}

	public final long getStableId()
	{
		// Adds the file's modification time, so the same file hash at another date gives another id.
		return (data != null && data[0] instanceof FileEntry7) ? ((FileEntry7) data[0]).lastModified + getHash() : getHash();
	}

	@Override
	public final int hashCode()
	{
		return getHash();
	}

	@Override
	public final java.lang.String toString()
	{
		return "id-" + itemId;
	}

	/**
	 * Entries count as equal when their getHash values match, so two entries wrapping the same
	 * file are equal whatever their ids.
	 */
	@Override
	public final boolean equals(java.lang.Object obj)
	{
		return obj instanceof ListEntry && ((ListEntry) obj).getHash() == getHash();
	}

	/**
	 * Runs only while icon is null. A file gets its icon from the type registry using the file's
	 * icon key. The app types fall back to the generic "apk" type icon when the package supplies
	 * none, and the result is stored in icon.
	 */
	public final Drawable getIcon()
	{
		if (icon == null)
		{
			if (data != null)
			{
				java.lang.Object obj = data[0];

				if (obj instanceof FileEntry7)
					return icon = ViewUtils.toDrawable(AppImpl.fileTypeRegistry.loadIcon(null, (FileEntry7) obj, ((FileEntry7) obj).getIconKey(), false, true));
				else if (obj instanceof ResolveInfo)
				{
					icon = PackageUtils.getIcon((ResolveInfo) obj);

					if (icon == null)
						icon = AppImpl.fileTypeRegistry.getTypeIcon("apk", true);

					return icon;
				}
				else if (obj instanceof ResolveKey)
				{
					icon = PackageUtils.getIcon(((ResolveKey) obj).resolveInfo);

					if (icon == null)
						icon = AppImpl.fileTypeRegistry.getTypeIcon("apk", true);

					return icon;
				}
				else if (obj instanceof ApplicationInfo)
				{
					icon = PackageUtils.getIcon((ApplicationInfo) obj);

					if (icon == null)
						icon = AppImpl.fileTypeRegistry.getTypeIcon("apk", true);
				}
			}
		}

		return icon;
	}

	@Override
	public final boolean isChecked()
	{
		return checked;
	}

	@Override
	public final void setChecked(boolean bChecked)
	{
		checkedChanged = true;
		checked = bChecked;
	}

	@Override
	public final void toggle()
	{
		setChecked(!checked);
	}

	/**
	 * Resolves from the app or activity label once and falls back to the "unknown" string; file
	 * entries get no title here.
	 */
	public final CharSequence getTitle()
	{
		if (title == null)
		{
			if (data != null)
			{
				java.lang.Object obj = data[0];

				if (obj instanceof ResolveInfo)
				{
					title = PackageHelper.getLabel((ResolveInfo) obj);
					if (title == null)
						title = ResourceStrings.getString(R.string.unknown);
				}
				else if (obj instanceof ResolveKey)
				{
					title = PackageHelper.getLabel(((ResolveKey) obj).resolveInfo);
					if (title == null)
						title = ResourceStrings.getString(R.string.unknown);
				}
				else if (obj instanceof ApplicationInfo)
				{
					title = PackageUtils.getAppLabel((ApplicationInfo) obj);
					if (title == null)
						title = ResourceStrings.getString(R.string.unknown);
				}
			}
		}

		return title;
	}

	/**
	 * Built as app label, newline, activity class name without its package; e.g. activity
	 * a.b.MainActivity of app "Mail" gives "Mail\nMainActivity".
	 */
	public final CharSequence getSubtitle()
	{
		if (subtitle == null)
		{
			if (data != null)
			{
				java.lang.Object obj = data[0];
				ResolveInfo info = null;

				if (obj instanceof ResolveInfo)
					info = (ResolveInfo) obj;
				else if (obj instanceof ResolveKey)
					info = ((ResolveKey) obj).resolveInfo;

				if (info != null && info.activityInfo != null)
				{
					if (info.activityInfo.applicationInfo != null)
					{
						subtitle = PackageUtils.getAppLabel(info.activityInfo.applicationInfo) + "\n";
					}
					else
						subtitle = "";
				}

				// Reached when data[0] gives no activity info; an empty string is stored so the
				// lookup does not repeat.
				if (subtitle == null)
				{
					subtitle = "";
					return subtitle;
				}

				if (info.activityInfo.name != null)
				{
					// Append the activity class name without its package
					ActivityInfo activityInfo = info.activityInfo;
					java.lang.String className;

					if (activityInfo == null)
						className = "NULL";
					else
					{
						// Keeps only the part after the last dot; a name without a dot is used
						// whole.
						int dot = activityInfo.name.lastIndexOf(".");
						className = activityInfo.name;

						if (dot >= 0)
							className = className.substring(dot + 1);
					}

					subtitle += className;
				}
			}
		}

		return subtitle;
	}
}
