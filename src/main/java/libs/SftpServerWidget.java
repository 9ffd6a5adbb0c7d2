/*
 * Has two jobs: static code for the SFTP server home-screen widget, and instances whose role
 * depends on the constructor used. updateWidget rebuilds the widget's RemoteViews and tells
 * ServerManager about the new state. Kind 1 acts as an archive output listener: it opens one
 * output file per volume and reports each finished file. Kind 2 joins path parts with append3 and
 * renders them with toString. The Object fields hold different types per kind, and each method's
 * casts assume the matching kind.
 */
package libs;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.fenbemex.ProgressListener;
import com.fenbemex.activities.ConfigSFtpWidget;
import com.fenbemex.addons.Archive$OutStreamListener;

import com.fenbemex.beta.R;
import java.io.DataOutput;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public final class SftpServerWidget implements Archive$OutStreamListener {
    public final Serializable prefix;
    public static SmbSession widgetHolder;
    public static final ServerManager settings = new ServerManager();
    /**
     * 0, 1 or 2, fixed by the constructor; toString branches on it, and the other methods assume a
     * matching kind.
     */
    public final byte kind;
    public Object buffer;
    public Object cachedEntry;
    public final Object extra;
    public final Object lock;
    public static String cachedPath;
    public static boolean initialized;
    public static boolean enabled;
    
    public SftpServerWidget() {
    	super();
        this.kind = 0;
        this.cachedEntry = new HashMap();
        this.lock = new Object();
        this.prefix = new HashMap();
        this.buffer = new SftpPasswordProvider(this);
        this.extra = new SftpServerLogger();
     }
    
    /**
     * Puts the same id 132469 into the appWidgetId extra that updateWidget uses as the broadcast
     * request code.
     */
    public static Intent createConfigIntent(Context context) {
      Intent newIntent = new Intent(context, ConfigSFtpWidget.class);
      newIntent.setPackage(AppUtils4.packageName());
      newIntent.putExtra("appWidgetId", 132469);
      newIntent.setFlags(268435456 | 536870912);
      return newIntent;
    }
    
    /**
     * Requires both a session holder and the initialized flag.
     */
    public static boolean isReady() {
        return (widgetHolder != null && initialized);
    }
    
    /**
     * Any failure is logged under "SFTPServer" and swallowed, so a broken widget update never
     * reaches the caller.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            boolean newEnable) {
        try {
            Intent intent;
            RemoteViews remoteView = new RemoteViews(AppUtils4.packageName(), ResourceIds.widget_sftp);
            intent = ServerManager.buildServerIntent(context, newEnable, "sftp");
            remoteView.setOnClickPendingIntent(R.id.widget_sftp_toggle,
                    PendingIntent.getBroadcast(context, 132469,
                    intent, ViewUtils.pendingFlags(134217728)));
            // On devices without ARGB_8888 support, bitmaps decode as ARGB_4444.
            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            
            if (!DeviceInfo.isArgb8888Supported()) {
                imageOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
            }
            
            // Shows the on or off icon matching the state being set.
            remoteView.setImageViewBitmap(R.id.widget_sftp_switch,
                    newEnable ? ThemeUtils.decodeResourceBitmap(IconRes.icon_widget_server_on, imageOptions, false)
                                : ThemeUtils.decodeResourceBitmap(IconRes.icon_widget_server_off, imageOptions, false));
            
            appWidgetManager.updateAppWidget(appWidgetId, remoteView);
            // The server tile is updated only after the widget update succeeds.
            settings.updateServerTile(newEnable);
        } catch (Throwable e) {
            AppLogger.errorFormat("SFTPServer", "UW", StringUtils2.stackTraceString(e));
        }
    }
    
    /**
     * In kind 2, the first call seeds a builder with cachedEntry, which is empty, and later calls
     * add prefix before each part. With prefix "/", appending "a" then "b" gives "a/b".
     */
    public void append3(CharSequence paramCharSequence) {
        StringBuilder joined = (StringBuilder) this.buffer;
        if (joined != null) {
          joined.append((String) this.prefix);
        } else {
          this.buffer = new StringBuilder().append((String) this.cachedEntry);
        }
      ((StringBuilder) this.buffer).append(paramCharSequence);
     }
    
    @Override
    public InputStream getInputStream(String path) {
    	// Reuses the last looked-up entry while its key equals path, so repeated reads of one path
    	// look it up once; cachedEntry starts null in kind 1.
    	FileEntry7 entry = (FileEntry7) this.cachedEntry;
    	if(entry == null || !entry.key.equals(path)) {
    		this.cachedEntry = PathUtils.getEntryForPath(path);
        }
        return ((FileEntry7) this.cachedEntry).openStream(0L);
     }
    
    @Override
    public DataOutput getOutputStream(int suffix) throws Exception {
    	ProgressListener lock = (ProgressListener) this.lock;
    	StringBuilder prefix = (StringBuilder) this.prefix;
    	
        // A non-empty prefix holds the previous volume's path, which is now finished and is
        // reported to the listener before being replaced.
        if (prefix.length() > 0) {
        	if (lock != null) {
        		lock.onProgressFi(((ArchiveFileSystem2) extra).parent.getEntry(prefix.toString()));
        	}
        }
        
        prefix.setLength(0);
        // A suffix above 0 adds a three-digit volume number: base "out.zip" with suffix 2 gives
        // "out.zip.002", while suffix 0 leaves "out.zip".
        prefix.append((String) this.buffer + (suffix <= 0 ? "" : java.lang.String.format(Locale.US, ".%03d", Integer.valueOf(suffix))));
        
        try {
          MiRandomAccessFile file = new MiRandomAccessFile(prefix.toString(), "rw");
          // Truncates so that no bytes from an earlier file at this path remain.
          file.setLength(0L);
          return file;
        } catch (Throwable err) {
          // Logs the path with the stack trace, then rethrows as an I/O exception.
          AppLogger.errorFormat("Explorer", "OUT_ARC", new StringBuilder(prefix.toString()).append("\n").append(StringUtils2.stackTraceString(err)).toString());
          throw ViewUtils.toIoException(err);
        }
     }
    
    @Override
    public String toString() {
        switch(this.kind) {
          case 2: {
            String suffix = (String) this.lock;
            String result;
            // Before any append3 call, kind 2 returns extra, which is empty.
            if ((StringBuilder) this.buffer == null) {
                result = (String) this.extra;
            } else {
                boolean noSuffix = suffix.equals("");
                StringBuilder joined = (StringBuilder) this.buffer;
                if (noSuffix) {
                    result = joined.toString();
                } else {
                    // append the suffix temporarily, then restore the builder
                    int length = joined.length();
                    result = ((StringBuilder) this.buffer).append(suffix).toString();
                    ((StringBuilder) this.buffer).setLength(length);
                }
            }
            return result;
          }
          default: {
            // Kinds 0 and 1 fall back to the default Object text.
            return super.toString();
          }
        }
      }
    
    /**
     * Kind 2: startDir becomes the text placed between parts, and both suffix and empty-result
     * values are empty.
     */
    public SftpServerWidget(String startDir) {
        super();
        this.kind = 2;
        this.cachedEntry = "";
        this.prefix = startDir.toString();
        this.lock = "";
        this.extra = "";
     }
    
    /**
     * Kind 1: the builder e is reused as the current volume path, and baseName is the stem that
     * volume numbers are appended to.
     */
    public SftpServerWidget(ArchiveFileSystem2 fileSystem, StringBuilder e, ProgressListener listener, String baseName) {
        super();
        this.kind = (byte)1;
        this.extra = fileSystem;
        this.prefix = e;
        this.lock = listener;
        this.buffer = baseName;
     }
}
