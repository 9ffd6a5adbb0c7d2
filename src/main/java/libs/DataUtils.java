package libs;

import java.io.File;

/** Walks the app's own data folders. */
public final class DataUtils {
    private DataUtils() {
    }

    /** Hands every shortcut file (.lnk) directly in the folder to the collector. */
    public static void collect(String folder, JsonCollector collector) {
        if (StringUtils2.isEmpty(folder)) {
            return;
        }
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".lnk")) {
                collector.add(file);
            }
        }
    }
}
