package libs;

public final class RecordInfo {

	public boolean selected;

	public int count;

	public long size;

	public String path;

	public String name;

	public String mimeType;

	public String extension;

	/** Archive info: the compression method (a CompressionMethod id), its option and level. */
	public int methodType = -1;

	public String methodOption;

	public int methodLevel;
}
