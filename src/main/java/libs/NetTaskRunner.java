/*
 * Runs one network file-system call off the UI thread. The first argument is an Integer operation
 * code, and the rest are cast to that operation's parameters in the order each case reads them.
 * Codes 0 to 11 cover opening a stream, reading an entry, listing, a space query, owner, group and
 * mode changes, symlinks, modified time, folder creation, upload and a remote command; any other
 * code returns null. Every Throwable, including a wrong argument type or a null unboxed into a
 * primitive, is logged and turned into null, so a null result can't tell a failure from a call
 * that returned null.
 */
package libs;

import com.fenbemex.ProgressListener;

import java.util.Properties;

public final class NetTaskRunner extends BackgroundTask2 {
    public final NetFileSystem fileSystem;

    public NetTaskRunner(NetFileSystem netFileSystem) {
        this.fileSystem = netFileSystem;
    }

    @Override
    public final Object doInBackground(Object... objArr) {
        try {
            int intValue = (Integer) objArr[0];
            final NetFileSystem netFileSystem = this.fileSystem;
            switch (intValue) {
                case 0:
                    FileEntry7 fileEntry7 = (FileEntry7) objArr[1];
                    long longValue = (Long) objArr[2];
                    // Entry, long and Integer arrive at indices 1 to 3 but are handed to
                    // openStream in reverse order.
                    return netFileSystem.openStream((Integer) objArr[3], longValue, fileEntry7);
                case 1:
                    return netFileSystem.getEntry((String) objArr[1]);
                case 2:
                    return netFileSystem.listFiles((String) objArr[1], (TypeProbe) objArr[2]);
                case 3:
                    return netFileSystem.getStorageSpace((String) objArr[1], (Boolean) objArr[2]);
                case 4:
                    return netFileSystem.setOwner((String) objArr[1], (Integer) objArr[2], (Boolean) objArr[3]);
                case 5:
                    return netFileSystem.setGroup((String) objArr[1], (Integer) objArr[2], (Boolean) objArr[3]);
                case 6:
                    return netFileSystem.setMode((String) objArr[1], (Integer) objArr[2], (Boolean) objArr[3]);
                case 7:
                    return netFileSystem.createSymlink((String) objArr[1], (String) objArr[2], (Boolean) objArr[3]);
                case 8:
                    FileEntry7 fileEntry72 = (FileEntry7) objArr[1];
                    long longValue2 = (Long) objArr[2];
                    boolean boolValue = (Boolean) objArr[3];
                    boolean boolValue2 = (Boolean) objArr[4];
                    return this.fileSystem.setModifiedTime(fileEntry72, longValue2, boolValue, boolValue2);
                case 9:
                    return netFileSystem.createFolder((String) objArr[1], (ProgressListener) objArr[2], (Integer) objArr[3]);
                case 10:
                    ContentSource contentSource = (ContentSource) objArr[1];
                    long longValue3 = (Long) objArr[2];
                    String str = (String) objArr[3];
                    ProgressListener progressListener = (ProgressListener) objArr[4];
                    Properties properties = (Properties) objArr[5];
                    boolean boolValue3 = (Boolean) objArr[6];
                    // With an engine present, the upload goes through it using the parent path,
                    // that path's resolved id and the name taken from str; the long at index 2 and
                    // the properties at index 5 are read only by the plain upload below.
                    if (netFileSystem.engine != null) {
                        String parentPath = StringUtils2.getParentPath(str);
                        String name = StringUtils2.getFileName(IoUtils.getName(str), false, false);
                        String parentId = netFileSystem.resolveId(parentPath);
                        return netFileSystem.engine.uploadFile(parentPath, parentId, name, contentSource, boolValue3, progressListener);
                    }
                    return netFileSystem.upload(contentSource, longValue3, str, progressListener, properties, boolValue3);
                case 11:
                    return netFileSystem.exec((String) objArr[1], (String) objArr[2]);
                default:
                    return null;
            }
        } catch (Throwable th2) {
            AppLogger.errorFormat("NetExplorer", "NET_TASK", StringUtils2.errorMessage(th2));
            return null;
        }
    }
}
