/*
 * A header record of type XmlResourceMap whose writeExtra is empty, so it adds nothing through
 * that step.
 */
package libs;

public final class XmlResourceMapper extends HeaderRecord {

	public XmlResourceMapper() {
		super(ResChunkType.XmlResourceMap);
	}

	@Override
	public final void writeExtra(LittleEndianWriter writer) {
	}
}
