package libs;

import jcifs.smb.SmbFile;

/**
 * Both mode values make the same loader.releaseRequest(request) call, and the result is always true.
 */
public final class LoadTask2 implements VarargsPredicate {
	public final byte mode;
	public final SmbFileSystem loader;
	public final SmbFile request;

	public LoadTask2(SmbFileSystem loader, SmbFile request, byte mode) {
		this.mode = mode;
		this.loader = loader;
		this.request = request;
	}

	@Override
	public final boolean test(Object... args) {
		switch (mode) {
			case 0:
				SmbFile r = request;
				SmbFileSystem l = loader;
				l.releaseRequest(r);
				break;
			default:
				SmbFile smbRequest = request;
				SmbFileSystem smb = loader;
				smb.releaseRequest(smbRequest);
				break;
		}
		return true;
	}
}
