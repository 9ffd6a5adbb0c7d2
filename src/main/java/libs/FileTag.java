package libs;

import java.nio.charset.StandardCharsets;

/** An ASN.1 GeneralizedTime (tag 0x18): "YYYYMMDDhhmmss[.fff]" followed by "Z" or an offset. */
public final class FileTag extends Theme {
	public final byte[] time;

	public FileTag(byte[] time) {
		this.time = time.clone();
	}

	/** The GeneralizedTime given, held by an Asn1Encodable, or DER-encoded; null gives null. */
	public static FileTag fromObject(Object obj) {
		if (obj == null || obj instanceof FileTag) {
			return (FileTag) obj;
		}
		if (obj instanceof Asn1Encodable && ((Asn1Encodable) obj).toPrimitive() instanceof FileTag) {
			return (FileTag) ((Asn1Encodable) obj).toPrimitive();
		}
		if (obj instanceof byte[]) {
			try {
				return fromObject(Theme.decode((byte[]) obj));
			} catch (java.io.IOException e) {
				throw new IllegalArgumentException("encoding error in getInstance: " + e.toString());
			}
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public String getTime() {
		return new String(time, StandardCharsets.US_ASCII);
	}

	@Override
	public boolean isCompatible(Theme other) {
		return other instanceof FileTag && java.util.Arrays.equals(time, ((FileTag) other).time);
	}

	@Override
	public void writeTo(Wrapper3 out) {
		out.writeBlock(0x18, time);
	}

	@Override
	public int getTypeCode() {
		return 1 + ByteSizeUtils.sizeOfLengthPrefix(time.length) + time.length;
	}

	@Override
	public boolean isTerminal() {
		return false;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(time);
	}
}
