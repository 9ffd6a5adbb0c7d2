package libs;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.FileDescriptor;

/** Helpers around {@link Os#lseek}. */
public abstract class FileSeeker {

    /** Returns the current offset of the descriptor. */
    public static long currentOffset(FileDescriptor fd) throws ErrnoException {
        return Os.lseek(fd, 0L, OsConstants.SEEK_CUR);
    }

    /** Moves the offset of the descriptor to the given absolute position and returns the resulting offset. */
    public static long seekTo(FileDescriptor fd, long pos) throws ErrnoException {
        return Os.lseek(fd, pos, OsConstants.SEEK_SET);
    }

    /** Queries the current offset of the descriptor without moving it; errors are rethrown unchecked. */
    public static void syncPosition(FileDescriptor fd) {
        try {
            // Offset 0 with SEEK_CUR leaves the position unchanged, and the returned offset is
            // discarded.
            Os.lseek(fd, 0L, OsConstants.SEEK_CUR);

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /** Rewinds the offset of the descriptor to the start; errors are rethrown unchecked. */
    public static void rewind(FileDescriptor fd) {
        try {
            Os.lseek(fd, 0L, OsConstants.SEEK_SET);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T)e;
    }
}
