/*
 * Holds file information fields: allocation size, end of file, link count, and the delete-pending
 * and directory flags.
 */
package libs;

public final class SmbFileInfo implements FileMetadata
{
    public boolean deletePending;
    public boolean directory;
    public long allocationSize;
    public long endOfFile;
    public int numberOfLinks;

    @Override
    public final long getSize()
    {
        // The size getter always returns 0; the end-of-file value is reported only through
        // getCompressedSize.
        return 0;
    }

    @Override
    public final long getCompressedSize()
    {
        return endOfFile;
    }

    @Override
    public final int getAttributes()
    {
        return 0;
    }

    @Override
    public final String toString()
    {
        // Every field is listed under the SmbQueryInfoStandard label, for example
        // SmbQueryInfoStandard[allocationSize=4096,endOfFile=100,numberOfLinks=1,deletePending=false,directory=false].
        StringBuilder builder = new StringBuilder();
        builder.append("SmbQueryInfoStandard[");
        builder.append("allocationSize=");
        builder.append(allocationSize);
        builder.append(",endOfFile=");
        builder.append(endOfFile);
        builder.append(",numberOfLinks=");
        builder.append(numberOfLinks);
        builder.append(",deletePending=");
        builder.append(deletePending);
        builder.append(",directory=");
        builder.append(directory);
        builder.append("]");
        return new String(builder.toString());
    }
}
