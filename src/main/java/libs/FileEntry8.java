/*
 * A mutable record of one file entry; offset and size start at 0, and lastModified starts at
 * construction time.
 */
package libs;

import java.util.Date;

public final class FileEntry8 {
    public java.lang.String name;
    public java.lang.String path;
    public long offset = 0;
    public long size = 0;
    public byte[] data;
    public Date lastModified = new Date();
    public boolean signed;
    public boolean deleted = false;
    public UnsignedInt meta;

}
