package libs;

import com.fenbemex.activities.BrowseActivity;

public final class ResultCallback3 implements ResultListener
{
    public final AbstractFileSystem storage;
    public final BrowseActivity activity;
    public final String path;
    public final BrowseGridView gridView;
    public final boolean flag;
    
    public ResultCallback3(final BrowseActivity activity, final AbstractFileSystem fileSystem, final String path, final boolean flag, final BrowseGridView gridView)
    {
        this.activity = activity;
        storage = fileSystem;
        this.path = path;
        this.flag = flag;
        this.gridView = gridView;
    }
    
    /**
     * Unlocks the volume with the key in path (kept when flag), then on success schedules a refresh
     * after 300 ms. On error or cancellation it locks it again and reports on the UI thread.
     */
    @Override
    public final void onResult(final ByteProgressListener task)
    {
        final BrowseActivity activity = this.activity;
        final AbstractFileSystem storage = this.storage;
        final BrowseGridView view = this.gridView;
        final ThreadGroup browseThreads = BrowseActivity.browseThreads;
        
        Throwable t = null;
        try
        {
            if ((storage instanceof LocalStorageRoot))
            {
                ((LocalStorageRoot)storage).mountVolume(path, flag);
            }
            else if ((storage instanceof RemoteStorageRoot))
            {
                ((RemoteStorageRoot)storage).setPassword(path, flag);
            }
            
            if (!TaskRunner.isCancelled())
            {
                // Drops every pending message on the handler, so only the newest refresh stays
                // queued.
                view.handler.removeCallbacksAndMessages(null);
                view.handler.postDelayed(new DispatchTask(activity, view, (byte)6), 300L);
                return;
            }
            
            // Cancellation takes the same reset and report path as a failure.
            throw new InterruptedException();
        }
        catch (Throwable e)
        {
            t = e;
        }
        
        // Lock the volume again after a failure or cancellation
        try
        {
            // A failure while locking is swallowed so the report below still runs.
            if ((storage instanceof LocalStorageRoot))
            {
                ((LocalStorageRoot)storage).mountVolume(null, false);
            }
            else if ((storage instanceof RemoteStorageRoot))
            {
                ((RemoteStorageRoot)storage).setPassword(null, false);
            }
        }
        catch (Throwable ignored)
        {
        }
        
        // t is never null here: the only way past the first try is through its catch.
        activity.runOnUiThread(new DispatchTask3(activity, t, view, storage, (byte)2));
    }
}
