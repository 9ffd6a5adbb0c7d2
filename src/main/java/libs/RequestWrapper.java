package libs;

public final class RequestWrapper extends TagMapCodec {
	public final SftpCommand request;
	public final long requestId;

	public RequestWrapper(SftpCommand request, long requestId) {
		super(request);
		this.request = request;
		this.requestId = requestId;
		// The id is also written to the packet, right after the type.
		writeInt(requestId);
	}

	@Override
	public final java.lang.String toString() {
		// For requestId 7 this gives "Request{7;" + request + "}".
		return "Request" + '{' + requestId + ';' + request + '}';
	}
}
