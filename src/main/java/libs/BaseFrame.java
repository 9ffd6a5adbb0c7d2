package libs;

/**
 * Body of an ID3v2 frame. load undoes unsynchronisation (a 0x00 stuffed after each 0xFF) when the
 * tag uses it, then hands the bytes to parse; serialize gives the body back.
 */
public abstract class BaseFrame {
	protected final boolean unsynchronisation;

	public BaseFrame(boolean unsynchronisation) {
		this.unsynchronisation = unsynchronisation;
	}

	protected final void load(byte[] data) throws ParseException2 {
		parse(unsynchronisation ? resynchronise(data) : data);
	}

	static byte[] resynchronise(byte[] data) {
		byte[] out = new byte[data.length];
		int n = 0;
		for (int i = 0; i < data.length; i++) {
			out[n++] = data[i];
			if (data[i] == (byte) 0xFF && i + 1 < data.length && data[i + 1] == 0) {
				i++;
			}
		}
		return java.util.Arrays.copyOf(out, n);
	}

	public abstract void parse(byte[] data) throws ParseException2;

	public abstract byte[] serialize();
}
