package libs;

/**
 * A stream over one section of a MOBI book, served to the e-book web view; a missing section
 * (null) reads as empty.
 */
public final class MediaInputStream extends CountingInputStream2 {

	public MediaInputStream(ByteStream section) {
		super(section != null ? section : new ByteStream());
	}
}
