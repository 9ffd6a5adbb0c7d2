/*
 * Reads FAT boot-sector fields from storage offset 0 and derives byte offsets and sizes from them.
 * fatOffset, dataAreaOffset and clusterCount build on each other. The non-final getters for total
 * sectors, sectors per FAT, root entry count and FAT type can be overridden by a subclass, and the
 * derived values follow.
 */
package libs;

public abstract class BootSector extends LittleEndianReader
{

    public BootSector( AlignedStorage storage )
    {
        // Starts reading at byte 0 of the storage and sets the inherited valid flag.
        super( storage, 0L );
        valid = true;
    }

    public final int clusterSize()
    {
        // Sectors per cluster (byte 13) times bytes per sector (offset 11), e.g. 8 × 512 = 4096
        // bytes.
        return readUnsignedByte( 13 ) * readUnsignedShort( 11 );
    }

    public final long clusterCount()
    {
        // Bytes left after the data-area offset, divided by cluster size. For example, 1,000,000
        // sectors of 512 bytes minus a 1,040,384-byte offset, divided by 4096, gives 124,746
        // clusters after integer division.
        return ((getTotalSectors() * readUnsignedShort( 11 )) - dataAreaOffset()) / clusterSize();
    }

    public final long fatOffset( int fatIndex )
    {
        long bpb_bytsPerSec = readUnsignedShort( 11 );
        // Reserved sectors (offset 14) come first, then whole FATs: with 512-byte sectors, 32
        // reserved sectors and 1000 sectors per FAT, FAT 1 starts at 1000·512 + 32·512 = 528,384.
        return (fatIndex * getSectorsPerFat() * bpb_bytsPerSec) + (readUnsignedShort( 14 ) * bpb_bytsPerSec);
    }

    public FatType getFatType()
    {
        // Returns FAT32 unless a subclass overrides it.
        return FatType.FAT32;
    }

    public final long dataAreaOffset()
    {
        long bpb_bytsPerSec = readUnsignedShort( 11 );
        long bpb_fatSz32 = getSectorsPerFat();
        long bpb_numFATs = readUnsignedByte( 16 );
        // Root directory entries are 32 bytes each, so this value is already in bytes, not
        // sectors.
        long rootDirSectors = getRootEntryCount() * 32L;
        // All FAT copies plus the reserved area plus the root directory. With 2 FATs, the example
        // above gives 1,024,000 + 16,384 + 0 = 1,040,384 bytes.
        return (bpb_fatSz32 * bpb_numFATs * bpb_bytsPerSec) + (fatOffset( 0 )) + rootDirSectors;
    }
    
    public int getRootEntryCount()
    {
        return readUnsignedShort( 17 );
    }
    
    public long getTotalSectors()
    {
        // A zero 16-bit count at offset 19 means the real count is stored as 32 bits at offset 32.
        if ( readUnsignedShort( 19 ) == 0 )
        {
            return readUnsignedInt( 32 );
        }
        else
        {
            return readUnsignedShort( 19 );
        }
    }
    
    public long getSectorsPerFat()
    {
        return readUnsignedShort( 22 );
    }

    @Override
    public final java.lang.String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( "Bootsector :\n" );
        builder.append( "oemName=" );
        StringBuilder oemName = new StringBuilder( 8 );
        // The OEM name is at most 8 bytes starting at offset 3 and ends early at the first zero
        // byte.
        for ( int i = 0; i < 8; i++ )
        {
            int ch = readUnsignedByte( 3 + i );
            if ( ch == 0 )
            {
                break;
            }
            oemName.append( (char)ch );
        }
        builder.append( oemName.toString() ).append( "\n" );
        builder.append( "medium descriptor = " ).append( readUnsignedByte( 21 ) ).append( "\n" );
        builder.append( "Nr heads = " ).append( readUnsignedShort( 26 ) ).append( "\n" );
        builder.append( "Sectors per track = " ).append( readUnsignedShort( 24 ) ).append( "\n" );
        builder.append( "Sector per cluster = " ).append( readUnsignedByte( 13 ) ).append( "\n" );
        builder.append( "byte per sector = " ).append( readUnsignedShort( 11 ) ).append( "\n" );
        builder.append( "Nr fats = " ).append( readUnsignedByte( 16 ) ).append( "\n" );
        builder.append( "Nr hidden sectors = " ).append( readUnsignedInt( 28 ) ).append( "\n" );
        builder.append( "Nr logical sectors = " ).append( readUnsignedShort(19 ) ).append( "\n" );
        builder.append( "Nr reserved sector = " ).append( readUnsignedShort( 14 ) ).append( "\n" );
        return builder.toString();

    }

}
