/*
 * Id3Frame variant whose size is a plain 4-byte big-endian integer, read from bytes offset + 4
 * through offset + 7 and written back through IoUtils.
 */
package libs;

public final class WordKey extends Id3Frame
{
	@Override
    public byte[] encodeSize()
    {
        byte[] bytes = new byte[4];
        IoUtils.writeIntBigEndian(this.size, 0, bytes);
        return bytes;
    }
	
	@Override
    public void parseSize(int offset, byte[] data)
    {
        this.size = BinaryMath.packBytes4(data[offset + 4], data[offset + 5], data[offset + 6], data[offset + 7]);
    }
	public WordKey(int offset, byte[] data) throws ParseException2
	{
		super(offset, data);
	}
	
	public WordKey(java.lang.String name, byte[] data) 
	{
		super(name, data);
	}
	
	/**
	 * Only another WordKey can be equal; the comparison of contents is left to Id3Frame.
	 */
	@Override
    public boolean equals(java.lang.Object other)
    {
        if (!(other instanceof WordKey))
        {
            return false;
        }
        else
        {
            return super.equals(other);
        }
    }
}
