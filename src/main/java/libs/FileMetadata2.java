/*
 * Holds one file's metadata fields, with three int words of bit flags that are edited through
 * setFlagBit.
 */
package libs;

import java.util.Calendar;

public final class FileMetadata2
{
    public boolean enabled;
    public String name;
    public String path;
    public String label;
    public Calendar date;
    public final int[] flags;
    public int version;
    public long timestamp;
    public String prefix;
    public String suffix;

    public FileMetadata2()
    {
        this.flags = new int[3];
        this.version = 3;
        this.timestamp = -1;
        this.prefix = "";
        this.suffix = "";
    }

    public final void setFlagBit(int slot, int bit, boolean set)
    {
        // Example: slot 1 and bit 3 give mask 8; setting ORs 8 into flags[1], and clearing ANDs it
        // with ~8. The slot must be 0 to 2, and Java masks the shift, so bit 32 acts as bit 0.
        int mask = 1 << bit;
        if (set)
        {
            flags[slot] |= mask;
        }
        else
        {
            flags[slot] &= ~mask;
        }
    }
}
