package libs;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a FAT folder's children as nodes whose paths sit below path.
 */
public final class DirectoryLister {
    private DirectoryLister() {
    }

    public static List listEntries(FatDirectory folder, String path) {
        ArrayList list = new ArrayList();
        for (VirtualFatFile child : folder.children.values()) {
            // VirtualFatFile keeps its folder's path in path and its own in parentPath.
            child.path = path;
            child.parentPath = StringUtils2.joinPath(path, child.name);
            list.add(child);
        }
        return list;
    }
}
