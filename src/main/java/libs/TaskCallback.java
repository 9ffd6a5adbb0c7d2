/*
 * Callback whose type byte picks the action on a grid view and its drawer controller: 0 posts an
 * ActionRunnable5 and is the only case returning false, 1 navigates to a succeeded entry's path, 2
 * may post an ActionRunnable5 for CursorPager adapters, and any other value dispatches the
 * arguments through a DispatchRunnable2 after 300 ms.
 */
package libs;

public final class TaskCallback implements VarargsPredicate {

    public final byte type;
    public final BrowseDrawerController owner;
    public final BrowseGridView target;

    public TaskCallback(BrowseDrawerController owner, BrowseGridView adapter, byte type) {
        this.type = type;
        this.owner = owner;
        this.target = adapter;
    }

    @Override
    public final boolean test(java.lang.Object[] args) {
        final BrowseDrawerController host = this.owner;
        final BrowseGridView holder = this.target;

        switch (this.type) {
            case 0: {
                holder.post(new ActionRunnable5(host, (byte) 1));
                return false;
            }
            case 1: {
                // Needs at least one argument; a null or unsucceeded entry is skipped, but the
                // call still returns true.
                java.lang.Object firstArg = args[0];
                if (firstArg != null) {
                    FileEntry7 entry = (FileEntry7) firstArg;
                    if (entry.succeeded) {
                        host.navigateTo(holder, entry.path, null, true, null);
                    }
                }
                return true;
            }
            case 2: {
                // Nothing happens unless the adapter is a CursorPager; the result is true
                // either way.
                if (holder.getIAdapter() instanceof CursorPager) {
                    long baseMode = FileStateTracker.categoryOf(IoUtils.resolvePath(holder.getIAdapter().path, false));
                    // Only these path types get the extra refresh
                    if (baseMode == 16L * 1024 * 1024 || baseMode == 2L * 1024 * 1024 || baseMode == 32L * 1024 * 1024 || baseMode == 512L * 1024) {
                        holder.post(new ActionRunnable5(host, (byte) 0));
                    }
                }
                return true;
            }
            default: {
                // Dispatch after a short delay
                host.uiHandler.postDelayed(new DispatchRunnable2(host, holder, args, (byte) 8), 300L);
                return true;
            }
        }
    }
}
