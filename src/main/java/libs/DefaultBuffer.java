package libs;

public class DefaultBuffer extends PbeKeyFactory {

	public DefaultBuffer() {
		super("", Constants.DEFAULT_MODE, true, 0, 0, 64, 64);
	}
}
