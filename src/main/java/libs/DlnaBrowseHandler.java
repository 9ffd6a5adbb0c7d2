/*
 * Fills a DLNA browse response node from the media server's shared lists, chosen by the node's id,
 * whose '$'-separated segments form a path. 0 is the root, 0$1 to 0$3 are the music, video and
 * picture menus, 0$4 lists a folder tree on disk, and deeper ids pick flat item lists, grouped
 * lists or the items of one group. Menu ids run the matching server scan first. Each shared list
 * is read under its own monitor, and disk listings go through server.list with a task that reports
 * a count back.
 */
package libs;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public final class DlnaBrowseHandler {
    public final DlnaServer server;

    public DlnaBrowseHandler(DlnaServer server) {
        this.server = server;
    }

    /**
     * Each branch adds to result and may raise i, and a break leads to the single childCount write
     * at the end, so an id that matches nothing gets childCount 0.
     */
    public void browse(BrowseNode result) {
        // Read once and handed to the scans and listing tasks below.
        Thread currentThread = Thread.currentThread();
        int i = 0;
        switch (result.getAttribute("id")) {
            case "0":
                // Root requests are serialized on the static browseLock, which every handler
                // shares.
                synchronized (DlnaServer.browseLock) {
                    BrowseNode node = result;
                    // A missing or non-numeric childCount stays 0, so the folders are added, while
                    // a positive count skips them.
                    String childCountText = node.getAttribute("childCount");
                    int childCount = 0;
                    try {
                        childCount = Integer.parseInt(childCountText);
                    } catch (Exception e) {
                        // no valid count yet: the root folders are added below
                    }
                    if (childCount <= 0) {
                        synchronized (server.rootFolders) {
                            // The four defaults are seeded only into an empty list, under that
                            // list's own lock; later requests list whatever the list then holds.
                            if (server.rootFolders.isEmpty()) {
                                server.rootFolders.addAll(Arrays.asList("Music", "Video", "Pictures", "Browse Folders"));
                            }
                        }
                        // Ids run 1, 2, 3 and so on in list order, so the default order gives
                        // Music 1, Video 2, Pictures 3 and Browse Folders 4, the same numbers as
                        // the 0$1 to 0$4 cases below.
                        for (String rootFolder : (LinkedList<String>) server.rootFolders) {
                            i++;
                            node.addContainer(rootFolder, String.valueOf(i));
                        }
                    }
                }
                break;
            case "0$1":
                // The scan runs before the menu is built, so the size checks below see its
                // results. Submenus appear only for non-empty lists, but each keeps a fixed id
                // from 2 to 5, so hiding one never renumbers the others.
                server.scanMusic(currentThread);
                result.addContainer("All Music", "1");
                if (server.musicFolders.size() > 0) {
                    result.addContainer("Folders", "2");
                }
                if (server.artists.size() > 0) {
                    result.addContainer("Artist", "3");
                }
                if (server.albums.size() > 0) {
                    result.addContainer("Album", "4");
                }
                if (server.genres.size() > 0) {
                    result.addContainer("Genre", "5");
                }
                break;
            case "0$1$1":
                // Holding the list's monitor while iterating keeps out writers that lock the same
                // list, and each item added raises i.
                synchronized (server.musicItems) {
                    Iterator it = server.musicItems.iterator();
                    while (it.hasNext()) {
                        result.addItem((SortableItem) it.next(), server.baseUrl);
                        i++;
                    }
                }
                break;
            case "0$1$2":
                synchronized (server.musicFolders) {
                    // Group lists are handed whole to DlnaServer.addContainers while their monitor
                    // is held.
                    DlnaServer.addContainers(result, server.musicFolders);
                }
                break;
            case "0$1$3":
                synchronized (server.artists) {
                    DlnaServer.addContainers(result, server.artists);
                }
                break;
            case "0$1$4":
                synchronized (server.albums) {
                    DlnaServer.addContainers(result, server.albums);
                }
                break;
            case "0$1$5":
                synchronized (server.genres) {
                    DlnaServer.addContainers(result, server.genres);
                }
                break;
            case "0$2":
                // The video and picture menus follow the music pattern: a scan, a fixed "All"
                // entry with id 1, and a Folders entry with id 2 only when there are folders.
                server.scanVideos(currentThread);
                result.addContainer("All Video", "1");
                if (server.videoFolders.size() > 0) {
                    result.addContainer("Folders", "2");
                }
                break;
            case "0$2$1":
                synchronized (server.videoItems) {
                    Iterator it = server.videoItems.iterator();
                    while (it.hasNext()) {
                        result.addItem((SortableItem) it.next(), server.baseUrl);
                        i++;
                    }
                }
                break;
            case "0$2$2":
                synchronized (server.videoFolders) {
                    DlnaServer.addContainers(result, server.videoFolders);
                }
                break;
            case "0$3":
                server.scanPictures(currentThread);
                result.addContainer("All Pictures", "1");
                if (server.pictureFolders.size() > 0) {
                    result.addContainer("Folders", "2");
                }
                break;
            case "0$3$1":
                synchronized (server.pictureItems) {
                    Iterator it = server.pictureItems.iterator();
                    while (it.hasNext()) {
                        result.addItem((SortableItem) it.next(), server.baseUrl);
                        i++;
                    }
                }
                break;
            case "0$3$2":
                synchronized (server.pictureFolders) {
                    DlnaServer.addContainers(result, server.pictureFolders);
                }
                break;
            case "0$4":
                // Browse Folders lists nothing unless a folders root is set.
                if (!StringUtils2.isEmpty(server.foldersRoot)) {
                    // the task stores the number of listed entries in counter[0]
                    int[] counter = new int[]{0};
                    // Any Throwable from the listing is logged rather than passed on, and i takes
                    // whatever count the task reached.
                    try {
                        server.list(server.foldersRoot, new LineHandlerTask(this, currentThread, counter, result, (byte) 0));
                    } catch (Throwable e) {
                        AppLogger.errorFormat("DLNAServer", "Browse Folders Root", StringUtils2.stackTraceOf(e));
                    }
                    i = counter[0];
                }
                break;
            default:
                String id = result.getAttribute("id");
                // Ids registered in folderPaths map to a disk path. These are listed the same way
                // as the folders root, with the id passed on to the task.
                String folderPath = (String) server.folderPaths.get(id);
                if (folderPath != null) {
                    int[] counter = new int[]{0};
                    try {
                        server.list(folderPath, new EntryCounterTask(this, currentThread, counter, id, result));
                    } catch (Throwable e) {
                        AppLogger.errorFormat("DLNAServer", "Browse Folders Sub", StringUtils2.stackTraceOf(e));
                    }
                    i = counter[0];
                    break;
                }
                // Other ids need a '$' after the first character. The prefix then picks which list
                // to index and which item field to match.
                if (id.lastIndexOf('$') > 0) {
                    // the last id segment is the 1-based position in the matching list
                    int index = AppUtils4.parseIntOr(1, id.substring(id.lastIndexOf('$') + 1)) - 1;
                    // A last segment of 0 gives index -1 and ends here. For example, 0$1$3$2 gives
                    // index 1, the second artist.
                    if (index < 0) {
                        break;
                    }
                    // Folder groups match each item's hash against the folder string. The index is
                    // checked against the list size before get, and an index out of range ends the
                    // branch with nothing added.
                    if (id.startsWith("0$1$2$")) {
                        if (index >= server.musicFolders.size()) {
                            break;
                        }
                        String folder = (String) server.musicFolders.get(index);
                        synchronized (server.musicItems) {
                            Iterator it = server.musicItems.iterator();
                            while (it.hasNext()) {
                                SortableItem mediaItem = (SortableItem) it.next();
                                if (folder.equals(mediaItem.hash)) {
                                    result.addItem(mediaItem, server.baseUrl);
                                    i++;
                                }
                            }
                        }
                        break;
                    }
                    if (id.startsWith("0$2$2$")) {
                        if (index >= server.videoFolders.size()) {
                            break;
                        }
                        String folder = (String) server.videoFolders.get(index);
                        synchronized (server.videoItems) {
                            Iterator it = server.videoItems.iterator();
                            while (it.hasNext()) {
                                SortableItem mediaItem2 = (SortableItem) it.next();
                                if (folder.equals(mediaItem2.hash)) {
                                    result.addItem(mediaItem2, server.baseUrl);
                                    i++;
                                }
                            }
                        }
                        break;
                    }
                    if (id.startsWith("0$3$2$")) {
                        if (index >= server.pictureFolders.size()) {
                            break;
                        }
                        String folder = (String) server.pictureFolders.get(index);
                        synchronized (server.pictureItems) {
                            Iterator it = server.pictureItems.iterator();
                            while (it.hasNext()) {
                                SortableItem mediaItem3 = (SortableItem) it.next();
                                if (folder.equals(mediaItem3.hash)) {
                                    result.addItem(mediaItem3, server.baseUrl);
                                    i++;
                                }
                            }
                        }
                        break;
                    }
                    // Artist, album and genre groups compare against extra.host, extra.iconUrl and
                    // extra.author respectively, and items with no extra are skipped.
                    if (id.startsWith("0$1$3$")) {
                        if (index >= server.artists.size()) {
                            break;
                        }
                        String artist = (String) server.artists.get(index);
                        synchronized (server.musicItems) {
                            Iterator it = server.musicItems.iterator();
                            while (it.hasNext()) {
                                SortableItem mediaItem4 = (SortableItem) it.next();
                                if (mediaItem4.extra != null && artist.equals(mediaItem4.extra.host)) {
                                    result.addItem(mediaItem4, server.baseUrl);
                                    i++;
                                }
                            }
                        }
                        break;
                    }
                    if (id.startsWith("0$1$4$")) {
                        if (index >= server.albums.size()) {
                            break;
                        }
                        String album = (String) server.albums.get(index);
                        synchronized (server.musicItems) {
                            Iterator it = server.musicItems.iterator();
                            while (it.hasNext()) {
                                SortableItem mediaItem5 = (SortableItem) it.next();
                                if (mediaItem5.extra != null && album.equals(mediaItem5.extra.iconUrl)) {
                                    result.addItem(mediaItem5, server.baseUrl);
                                    i++;
                                }
                            }
                        }
                        break;
                    }
                    if (id.startsWith("0$1$5$")) {
                        if (index >= server.genres.size()) {
                            break;
                        }
                        String genre = (String) server.genres.get(index);
                        synchronized (server.musicItems) {
                            Iterator it = server.musicItems.iterator();
                            while (it.hasNext()) {
                                SortableItem mediaItem6 = (SortableItem) it.next();
                                if (mediaItem6.extra != null && genre.equals(mediaItem6.extra.author)) {
                                    result.addItem(mediaItem6, server.baseUrl);
                                    i++;
                                }
                            }
                        }
                        break;
                    }
                }
                // Reached only when no branch matched; a negative or out-of-range index breaks out
                // earlier without logging.
                AppLogger.debugTagged("DLNAServer", "Not found > Node ID: " + result.getAttribute("id"));
                break;
        }
        result.setAttribute(i, "childCount");
    }

    /**
     * Skips the first 7 characters, takes everything up to the first '.' (char code 46), drops a
     * leading "icon/", and parses the rest with AppUtils4.parseIntOr using 0 as its fallback
     * argument. For example, "abcdefgicon/12.png" gives "icon/12" and then "12". The first '.'
     * must sit at index 7 or later, or substring throws.
     */
    public static int parseIconId(String str) {
        String substring = str.substring(7, str.indexOf(46));
        if (substring.startsWith("icon/")) {
            substring = substring.substring(5);
        }
        return AppUtils4.parseIntOr(0, substring);
    }
}
