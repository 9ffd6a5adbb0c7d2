package libs;

import com.fenbemex.AppImpl;

/**
 * The icon of an entry in the web listing (FileEntryJsonWriter): the name of its drawable, the
 * folder icon for a folder, else the file-type icon of its extension.
 */
public final class IconProvider {
    private IconProvider() {
    }

    public static String getIcon(FileEntry7 entry) {
        int icon = entry.directory ? IconRes.folder : AppImpl.fileTypeRegistry.getIconRes(entry.ext);
        return AppContext.appContext.getResources().getResourceEntryName(icon);
    }
}
