package libs;

import android.app.Activity;
import android.graphics.Point;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's recycle bin (AppImpl.alertCode). Each volume keeps its trash in the folder that
 * VolumeRegistry.getRecycleBin names: a trashed item keeps its name in a folder of the bin named by
 * a numeric key, the time it was trashed made unique, and the bin's data file ".data" holds one
 * line per item: key, 1 for a folder or 0, size, original path, separated by tabs.
 */
public final class RecycleHelper {
    public static final String DATA_FILE = ".data";
    private static final long DAY = 86400000L;

    /** Raised while items are restored or removed from the trash. */
    public static volatile boolean busy;

    /** The items of each bin, by bin path, as read from its data file; reloadAll drops them. */
    private static final HashMap<String, ArrayList<Item>> bins = new HashMap<>();

    /** Bins whose data file could not be read; they are neither cached nor written. */
    private static final HashSet<String> unread = new HashSet<>();

    /** kind is the callers' tag (1, or 17 for AppImpl's); every instance works on the same bins. */
    public RecycleHelper(byte kind) {
    }

    /** One trashed item: where it was and where it is kept now. */
    public static final class Item {
        public final String bin;
        public final long key;
        public final boolean isDirectory;
        public final long size;
        public final String originalPath;

        public Item(String bin, long key, boolean isDirectory, long size, String originalPath) {
            this.bin = bin;
            this.key = key;
            this.isDirectory = isDirectory;
            this.size = size;
            this.originalPath = originalPath;
        }

        /** The folder of the bin that holds the item. */
        public String getKeyPath() {
            return bin + "/" + key;
        }

        /** The trashed content inside the bin. */
        public String getStoredPath() {
            return getKeyPath() + "/" + getName();
        }

        public String getName() {
            return originalPath.substring(originalPath.lastIndexOf('/') + 1);
        }

        /** When the item was trashed. */
        public long getTime() {
            return key;
        }
    }

    /**
     * Moves entry into its volume's bin. The new item is added to pending, a map of bin path to
     * item list that rewriteDataFiles writes once the job ends, or written at once when pending is
     * null. False when the volume has no bin or the move fails.
     */
    public boolean moveToTrash(FileEntry7 entry, HashMap pending) {
        String bin = VolumeRegistry.getItemRecycleBin(entry);
        if (StringUtils2.isEmpty(bin) || entry.path.equals(bin) || entry.path.startsWith(bin + "/")) {
            return false;
        }
        File binDir = new File(bin);
        if (!binDir.isDirectory() && !binDir.mkdirs()) {
            return false;
        }
        Item item;
        synchronized (bins) {
            long key = System.currentTimeMillis();
            while (new File(bin, String.valueOf(key)).exists()) {
                key++;
            }
            File keyDir = new File(bin, String.valueOf(key));
            File stored = new File(keyDir, new File(entry.path).getName());
            if (!keyDir.mkdir()) {
                return false;
            }
            if (!new File(entry.path).renameTo(stored)) {
                keyDir.delete();
                return false;
            }
            item = new Item(bin, key, stored.isDirectory(), entry.size, entry.path);
            if (pending == null) {
                ArrayList<Item> items = load(bin);
                items.add(item);
                write(bin, items);
                return true;
            }
        }
        synchronized (pending) {
            ArrayList list = (ArrayList) pending.get(bin);
            if (list == null) {
                list = new ArrayList();
                pending.put(bin, list);
            }
            list.add(item);
        }
        return true;
    }

    /** Adds the items that a job trashed, by bin path, to each bin's data file. */
    public static void rewriteDataFiles(HashMap paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        synchronized (bins) {
            for (Object o : paths.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                String bin = (String) e.getKey();
                ArrayList<Item> items = load(bin);
                items.addAll((List<Item>) e.getValue());
                write(bin, items);
            }
        }
    }

    /**
     * Every trashed item of every volume, newest first. With days above 0 only the items trashed
     * within that many days.
     */
    public ArrayList listTrash(int days) {
        long cutoff = days > 0 ? System.currentTimeMillis() - days * DAY : Long.MIN_VALUE;
        ArrayList<Item> result = new ArrayList<>();
        synchronized (bins) {
            for (String bin : binPaths()) {
                for (Item item : load(bin)) {
                    // An item whose content went away outside the app is left out.
                    if (item.getTime() >= cutoff && new File(item.getStoredPath()).exists()) {
                        result.add(item);
                    }
                }
            }
        }
        Collections.sort(result, (a, b) -> Long.compare(b.key, a.key));
        return result;
    }

    /**
     * Moves the item back to where it was, under a free name when that path is taken, and drops it
     * from the bin. The restored path, or null when the move fails.
     */
    public String restore(Item item) {
        synchronized (bins) {
            File stored = new File(item.getStoredPath());
            File target = freeFile(new File(item.originalPath));
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            if (!stored.renameTo(target)) {
                return null;
            }
            new File(item.getKeyPath()).delete();
            ArrayList<Item> items = load(item.bin);
            items.remove(find(items, item.key));
            write(item.bin, items);
            return target.getPath();
        }
    }

    /**
     * Deletes trashed items for good. Code 3 empties the bins, 4 takes the items older than a day,
     * 1 those older than a week and 2 those older than a month.
     */
    public void purgeTrash(int code) {
        long age = code == 4 ? DAY : code == 1 ? 7 * DAY : code == 2 ? 30 * DAY : 0L;
        long cutoff = code == 3 ? Long.MAX_VALUE : System.currentTimeMillis() - age;
        busy = true;
        try {
            synchronized (bins) {
                for (String bin : binPaths()) {
                    ArrayList<Item> items = load(bin);
                    boolean changed = false;
                    for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
                        Item item = it.next();
                        if (item.getTime() < cutoff && AbstractFileSystem.localDelete(new File(item.getKeyPath()))) {
                            it.remove();
                            changed = true;
                        }
                    }
                    if (changed) {
                        write(bin, items);
                    }
                }
            }
        } finally {
            busy = false;
        }
    }

    /** Reads every bin's data file again and drops the items whose content is gone. */
    public static void reloadAll() {
        synchronized (bins) {
            bins.clear();
            for (String bin : binPaths()) {
                ArrayList<Item> items = load(bin);
                int count = items.size();
                for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
                    if (!new File(it.next().getStoredPath()).exists()) {
                        it.remove();
                    }
                }
                if (items.size() != count) {
                    write(bin, items);
                }
            }
        }
    }

    /**
     * The trash menu: empty it all, or the items older than a day, a week or a month, or read the
     * bins again. Each runs off the UI thread.
     */
    public void showActionMenu(Activity activity) {
        OptionDialog menu = new OptionDialog(activity, LocaleHelper.getString(R.string.empty), null);
        ArrayList rows = new ArrayList();
        rows.add(new ListEntry(0, LocaleHelper.getString(R.string.all)));
        rows.add(new ListEntry(1, LocaleHelper.getPluralOrString(R.plurals.num_days_ago, 1)));
        rows.add(new ListEntry(2, LocaleHelper.getPluralOrString(R.plurals.num_weeks_ago, 1)));
        rows.add(new ListEntry(3, LocaleHelper.getPluralOrString(R.plurals.num_months_ago, 1)));
        rows.add(new ListEntry(4, LocaleHelper.getString(R.string.refresh)));
        ScopedHolder holder = new ScopedHolder(this);
        menu.setItems(rows, (parent, view, position, id) ->
                new InterruptibleThread(new ViewTask(holder, position, (byte) 5)).start(), false);
        menu.show();
    }

    /**
     * Lists the trashed items with a check box each; Restore moves the checked ones back off the UI
     * thread, then tells how many came back and refreshes the browser that task holds.
     */
    public static void showRestoreDialog(Activity activity, ArrayList list, IntegrityCheckTask task, RecycleHelper helper) {
        if (list == null || list.isEmpty()) {
            ToastUtils.show(R.string.no_item);
            return;
        }
        OptionDialog dialog = new OptionDialog(activity, LocaleHelper.getString(R.string.restore), null);
        ArrayList rows = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Item item = (Item) list.get(i);
            String folder = ThreadUtils.getDisplayPath(StringUtils.getParent(item.originalPath), true);
            rows.add(new ListEntry(i, null, item.getName(), folder + "  " + LocaleHelper.formatRecentDate(item.getTime()),
                    new Object[]{item}));
        }
        dialog.setItems(rows, null, true);
        dialog.setPositiveButton(R.string.restore);
        dialog.positiveListener = v -> {
            ArrayList checked = dialog.getSelectedItems();
            if (checked.isEmpty()) {
                return;
            }
            new InterruptibleThread(() -> {
                // x counts the files and y the folders that came back.
                Point restored = new Point();
                busy = true;
                try {
                    for (Object row : checked) {
                        Item item = (Item) ((ListEntry) row).getDataAt(0);
                        if (helper.restore(item) != null) {
                            if (item.isDirectory) {
                                restored.y++;
                            } else {
                                restored.x++;
                            }
                        }
                    }
                } finally {
                    busy = false;
                }
                activity.runOnUiThread(() -> {
                    ToastUtils.show(String.format(LocaleHelper.getString(R.string.restored_x_files),
                            LocaleHelper.formatCount(restored, false)));
                    Object host = task != null ? task.task : null;
                    if (host instanceof BrowseDrawerController) {
                        ((BrowseDrawerController) host).refreshAll();
                    } else if (activity instanceof BrowseActivity && ((BrowseActivity) activity).drawer != null) {
                        ((BrowseActivity) activity).drawer.refreshAll();
                    }
                });
            }).start();
        };
        dialog.setNeutralButton(R.string.more, new ClickHandler2(helper, activity, (byte) 4));
        dialog.show();
    }

    /** The trashed items behind the entries of set (an entry of the trash listing keeps its item in trashEntry). */
    public static ArrayList collect(java.util.Set set) {
        ArrayList<Item> items = new ArrayList<>();
        for (Object o : set) {
            Object item = ((FileEntry7) o).trashEntry;
            if (item instanceof Item) {
                items.add((Item) item);
            }
        }
        return items;
    }

    /** The bins of the known volumes. */
    private static ArrayList<String> binPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (Object volume : AppImpl.volumeRegistry.getVolumes(false)) {
            String bin = VolumeRegistry.getRecycleBin((CallerInfo) volume);
            if (bin != null && !paths.contains(bin) && new File(bin).isDirectory()) {
                paths.add(bin);
            }
        }
        return paths;
    }

    /** The bin's items, read from its data file on first use. Callers hold the bins lock. */
    private static ArrayList<Item> load(String bin) {
        ArrayList<Item> items = bins.get(bin);
        if (items != null) {
            return items;
        }
        items = new ArrayList<>();
        File data = new File(bin, DATA_FILE);
        if (data.exists()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] fields = line.split("\t", 4);
                    if (fields.length == 4) {
                        try {
                            items.add(new Item(bin, Long.parseLong(fields[0]), "1".equals(fields[1]), Long.parseLong(fields[2]), fields[3]));
                        } catch (NumberFormatException e) {
                            AppLogger.warnTagged("RecycleHelper", "Bad line in " + data + ": " + line);
                        }
                    }
                }
            } catch (Throwable th) {
                AppLogger.errorTagged("RecycleHelper", StringUtils2.describeThrowable(th));
                unread.add(bin);
                return items;
            }
        }
        unread.remove(bin);
        bins.put(bin, items);
        return items;
    }

    /** Writes the bin's data file from items. Callers hold the bins lock. */
    private static void write(String bin, ArrayList<Item> items) {
        if (unread.contains(bin)) {
            return;
        }
        bins.put(bin, items);
        File data = new File(bin, DATA_FILE);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(data), StandardCharsets.UTF_8)) {
            for (Item item : items) {
                out.write(item.key + "\t" + (item.isDirectory ? "1" : "0") + "\t" + item.size + "\t" + item.originalPath + "\n");
            }
        } catch (Throwable th) {
            AppLogger.errorTagged("RecycleHelper", StringUtils2.describeThrowable(th));
        }
    }

    private static Item find(ArrayList<Item> items, long key) {
        for (Item item : items) {
            if (item.key == key) {
                return item;
            }
        }
        return null;
    }

    /** file, or "name (n).ext" beside it for the first n that is free. */
    private static File freeFile(File file) {
        if (!file.exists()) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            File candidate = new File(file.getParentFile(), base + " (" + n + ")" + ext);
            if (!candidate.exists()) {
                return candidate;
            }
        }
    }
}
