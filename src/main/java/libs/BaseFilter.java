package libs;

/**
 * The parameters of one key of an asymmetric scheme; isPrivate tells a private key from a public
 * one.
 */
public class BaseFilter implements Marker3 {
	public final boolean isPrivate;

	public BaseFilter(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
}
