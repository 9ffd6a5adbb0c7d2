package libs;

/**
 * Both mode values make the same loader.load(request) call, and the result is always true.
 */
public final class LoadTask2 implements VarargsPredicate {
	public final byte mode;
	public final SmbFileSystem loader;
	public final Request3 request;

	public LoadTask2(SmbFileSystem loader, Request3 request, byte mode) {
		this.mode = mode;
		this.loader = loader;
		this.request = request;
	}

	@Override
	public final boolean call(Object[] args) {
		switch (mode) {
			case 0:
				Request3 r = request;
				SmbFileSystem l = loader;
				l.load(r);
				break;
			default:
				Request3 smbRequest = request;
				SmbFileSystem smb = loader;
				smb.load(smbRequest);
				break;
		}
		return true;
	}
}
