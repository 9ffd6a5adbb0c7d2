/*
 * Runnable with two jobs chosen by kind. Kind 0 is posted to the UI thread by
 * MessageDialog.confirm: it builds the confirmation dialog and ties ClickAction kind 0,
 * RunClickListener and DismissAction kind 1 to one ErrorReporter2. Kind 1 runs on a worker thread
 * started from ClickAction's default branch. It writes the selected entries as a quoted,
 * tab-separated list, copies it to the target path when needed, and reports the saved entry
 * through ThreadUtils.completeAdd.
 */
package libs;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.fenbemex.AppImpl;

import com.fenbemex.beta.R;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.Serializable;
import java.lang.Object;
import java.lang.String;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class SaveTextTask implements Runnable {

	public final Serializable entries;
	public final Object view;
	public final Object dialog;
	public final Object owner;
	// 0: show a confirmation dialog, 1: export the entries to a text file
	public final byte kind;
	
	public final Activity activity;
    public final String fileName;
    public final String path;

    /**
     * Kind 0 reuses fields: fileName is the title and path the message. entries, view, dialog and
     * owner hold the OK text, cancel text, remember key and reporter.
     */
    public SaveTextTask(Activity activity, String fileName, String path,
                        String okText, String cancelText, String rememberKey, ErrorReporter2 reporter) {
        kind = 0;
        this.activity = activity;
        this.fileName = fileName;
        this.path = path;
        entries = okText;
        this.view = cancelText;
        dialog = rememberKey;
        owner = reporter;
    }

    public SaveTextTask(String fileName, HashSet entries, String path, Activity activity, View view, MessageDialog dialog, BrowseDrawerController owner) {
        kind = 1;
        this.fileName = fileName;
        this.entries = entries;
        this.path = path;
        this.activity = activity;
        this.view = view;
        this.dialog = dialog;
        this.owner = owner;
    }
    
    @Override
    public final void run() {
    	byte currentKind = kind;
    	Object ownerValue = this.owner;
    	Object dialogValue = this.dialog;
    	Object viewValue = this.view;
    	String pathValue = this.path;
    	Serializable entriesValue = this.entries;
    	String nameValue = this.fileName;
    	switch(currentKind) {
    		case 0:
	    		String okText = (String) entriesValue;
	    		String cancelText = (String) viewValue;
	    		String rememberKey = (String) dialogValue;
	    		ErrorReporter2 reporter = (ErrorReporter2) ownerValue;
	    		MessageDialog confirmDialog = new MessageDialog(activity, fileName, path, 0);
	    		confirmDialog.setOkText(okText);
	            confirmDialog.setCancelText(cancelText);
	            confirmDialog.setCancelable(true);
	            
	            // A remember checkbox is added only when rememberKey is non-null; otherwise
	            // ClickAction gets null and stores nothing.
	            CheckBox rememberBox = null;
				if(rememberKey != null) {
					rememberBox = confirmDialog.addCheckBoxResWithListener(R.string.remember, false, null);
				}
				
				// Starts false, so a dismissal without OK reports false through DismissAction kind
				// 1; ClickAction kind 0 sets it to true before dismissing.
				AtomicReference<Boolean> confirmed = new AtomicReference();
				confirmed.set(false);
	            confirmDialog.okListener = new ClickAction(confirmed, confirmDialog, reporter, rememberBox, rememberKey, (byte) 0);
				confirmDialog.cancelListener = new RunClickListener(reporter, (byte)1);
				confirmDialog.setOnDismissListener(new DismissAction(reporter, confirmed, (byte)1));
		
				confirmDialog.showDialog(false);
	            return;
            default:
				FileEntry7 savedEntry = null;
				HashSet selection = (HashSet) entriesValue;
				Activity hostActivity = this.activity;
				View anchorView = (View) viewValue;
				MessageDialog nameDialog = (MessageDialog) dialogValue;
				BrowseDrawerController drawer = (BrowseDrawerController) ownerValue;
				
				try {
				    // The file is always written first to the download directory under the chosen
				    // name, whatever the target path.
				    java.io.File outFile = new java.io.File(VolumeRegistry.getDownloadDir(), nameValue);
				    SdFileSystem.setExecutable(outFile, false);

				    BufferedWriter writer = null;
				    try {
				        // FileWriter opens in overwrite mode. An existing file with the same name
				        // is replaced by the new header and rows.
				        writer = new BufferedWriter(new FileWriter(outFile, false));
				        // Six quoted columns split by a comma and a tab. A directory named docs
				        // gives the row "docs", "dir", "", "", then its timestamp and readable
				        // date.
				        writer.append("\"filename\",\t\"mimetype\",\t\"size\",\t\"readable_size\",\t\"timestamp\",\t\"readable_timestamp\"");
				        writer.newLine();
				        Iterator iterator = selection.iterator();

				        while(iterator.hasNext()) {
				            FileEntry7 entry = (FileEntry7) iterator.next();
				            StringBuilder line = (new StringBuilder()).append("\"").append(entry.getName()).append("\",\t\"");
				            String mimeType;
				            // Directories get "dir" as type and empty size columns; a file with no
				            // MIME type gets an empty type.
				            if (entry.directory) {
				                mimeType = "dir";
				            } else if (StringUtils2.isEmpty(entry.getMimeType())) {
				                mimeType = "";
				            } else {
				                mimeType = entry.getMimeType();
				            }

				            String size = entry.directory ? "" : String.valueOf(entry.size);
				            String readableSize = entry.directory ? "" : DisplayUtils.formatSizeWithBytes(entry.size, false);
				            writer.append(line.append(mimeType).append("\",\t\"").append(size).append("\",\t\"").append(readableSize).append("\",\t\"").append(String.valueOf(entry.timestamp)).append("\",\t\"").append(LocaleHelper.formatSmartDate(entry.timestamp, true, true)).append("\"").toString());
				            writer.newLine();
				        }
				    } finally {
				        IoUtils.closeQuietly(writer);
				    }

				    FileEntry7 fileEntry = SdFileSystem.fromFile(outFile);
				    boolean isContentUri = pathValue.startsWith("content://");
				    if (isContentUri) {
				        savedEntry = fileEntry;
				    } else {
				        String targetPath = StringUtils2.joinPath(pathValue, nameValue);
				        // No copy is made when the download file already sits at the joined target
				        // path.
				        if (outFile.getPath().equals(targetPath)) {
				            savedEntry = fileEntry;
				        } else {
				            FileEntry7 moved;
				            try {
				                // A failed copy to the target or a null result falls back to the
				                // download-directory entry.
				                moved = PathUtils.copyFromStream(fileEntry, targetPath);
				            } catch (Throwable e) {
				                moved = null;
				            }

				            if (moved == null) {
				                savedEntry = fileEntry;
				            } else {
				                fileEntry.setFlags(0);
				                savedEntry = moved;
				            }
				        }
				    }

				    // The cache manager's listener, when set, is told about the saved entry,
				    // whether that is the copy or the download file.
				    ListenerHolder listener = (ListenerHolder) AppImpl.cacheManager.listener;
				    if (listener != null) {
				    	listener.onFileSaved(savedEntry);
				    }

				    if (isContentUri) {
				        String savedPath = savedEntry.path;
				        hostActivity.runOnUiThread(new UiRunnable(hostActivity, savedPath, (byte)1));
				    }
				} catch (Throwable e) {
				    AppLogger.errorFormat("HUB_ST", "SAVE_TEXT", StringUtils2.stackTraceOf(e));
				    savedEntry = null;
				}

				// Runs after success or failure, with the drawer's current grid when a drawer
				// exists and null otherwise.
				ThreadUtils.completeAdd(hostActivity, anchorView, savedEntry, nameDialog, drawer, drawer != null ? drawer.activity.getCurrentGrid() : null, null, true);
    	}
    }
}
