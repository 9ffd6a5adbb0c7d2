package libs;

public final class RecordInfo {

	public boolean selected;

	public int count;

	public long size;

	public String path;

	public String name;

	public String mimeType;

	public String extension;
}
