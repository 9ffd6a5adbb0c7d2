/*
 * Boot-sector reader whose root entry count is always 0, and whose total sectors and sectors per
 * FAT come from readUnsignedInt at 32 and 36.
 */
package libs;

public final class HeaderReader extends BootSector
{
    public HeaderReader(AlignedStorage source)
    {
        super(source);
    }

    @Override
    public int getRootEntryCount()
    {
        return 0;
    }

    @Override
    public long getTotalSectors()
    {
        return readUnsignedInt(32);
    }

    @Override
    public long getSectorsPerFat()
    {
        return readUnsignedInt(36);
    }
}
