package com.fenbemex;

import java.util.concurrent.CancellationException;

import libs.FileEntry;
import libs.FileEntry7;
import libs.PathHolder;

/**
 * Receives the progress of a file operation. Each callback does nothing by default except
 * that progress checks for an interruption of the working thread; subclasses override what they
 * report.
 */
public class ProgressListener {

    /** Ends the operation with a CancellationException once the current thread is interrupted. */
    public void interrupted() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("interrupted");
        }
    }

    /** done of total bytes or items. */
    public void onProgress(long done, long total) {
        interrupted();
    }

    /** Progress given as an offset into the current item. */
    public void onProgressOffset(long offset, long total) {
        onProgress(offset, total);
    }

    /** The operation moved on to path. */
    public void onProgressPath(String path, boolean isDirectory) {
        interrupted();
    }

    /** The item at path is finished. */
    public void onProgressDone(String path, boolean isDirectory) {
    }

    /**
     * The operation moved on to path, an item of size bytes (total for the whole item). Returns the
     * path to write to, null or empty to skip the item; by default path itself.
     */
    public String onProgressPath(String path, boolean isDirectory, long size, long total) {
        onProgressPath(path, isDirectory);
        return path;
    }

    /** The item at path, of size bytes (total for the whole item), is finished. */
    public void onProgressDone(String path, boolean isDirectory, long size, long total) {
        onProgressDone(path, isDirectory);
    }

    /** An entry was written or found. */
    public void onProgressFi(FileEntry7 entry) {
    }

    public void onProgressFi(FileEntry entry) {
    }

    /**
     * The target path exists already. The answer goes in holder.path (empty: skip the item); the
     * return value is the chosen action, 0 replace. By default the item replaces the target.
     */
    public int onFileExists(FileEntry7 entry, String path, PathHolder holder) {
        holder.path = path;
        return 0;
    }
}
