package libs;

import java.net.URL;

public final class SubscriptionRequest extends HttpMessage {

	public SubscriptionRequest() {
		setContentLength(0L);
	}

	public SubscriptionRequest(HttpMessage info) {
		this();
		copyFrom(info);
		connection = info.connection;
	}

	/***************************************************************************
	 * Initializes the <code>eventSubURL</code> for the specified service.
	 * 
	 * @param service Service.
	 **************************************************************************/
	public final void setService(UpnpService service) {
		String urlStr = service.serviceNode.getChildValue("eventSubURL");
		uri = urlStr;
		uri = AbstractBase.normalizeUrl(urlStr, true);

		String host = service.getRootDevice().getUrlBase();
		if (host == null || host.length() <= 0) {
			UpnpDevice dev = service.getDevice();
			if (dev != null)
				host = dev.getUrlBase();
		}

		if (host == null || host.length() <= 0) {
			UpnpDevice dev = service.getDevice();
			if (dev != null)
				host = dev.getLocation();
		}

		if (host == null || host.length() <= 0) {
			// the event URL is kept only when it parses as a URL
			try {
				new URL(urlStr);
			} catch (Exception e) {
				urlStr = host;
			}
		} else {
			urlStr = host;
		}

		String hostName = AbstractBase.getHost(urlStr);
		int port = AbstractBase.getPort(urlStr);
		setHostHeader(port, hostName);
		this.host = hostName;
		this.port = port;
	}

	/***************************************************************************
	 * Determines whether a subscription id is present.
	 * 
	 * @return true if the request contains a subscription id.
	 **************************************************************************/
	public final boolean hasSid() {
		return getSid().length() > 0;
	}

	public final UpnpResponse send() {
		HttpMessage httpResponse = post(port, this.host);
		return new UpnpResponse(httpResponse);
	}

	/***************************************************************************
	 * Returns the subscription id without its "uuid:" prefix.
	 * 
	 * @return The id, or an empty string if there is none.
	 **************************************************************************/
	public final String getSid() {
		String urlBase = this.getHeaderValue("");
		if (urlBase == null)
			return "";
		String uuidHdr = "uuid:";
		if (!urlBase.startsWith(uuidHdr))
			return urlBase;
		return urlBase.substring(uuidHdr.length(), urlBase.length());
	}

	/***************************************************************************
	 * Prepares a SUBSCRIBE request for the service with the given call back.
	 * 
	 * @param callback The call back to send with the request.
	 **************************************************************************/
	public final void initSubscribe(UpnpService service, String callback) {
		this.method = "SUBSCRIBE";
		setService(service);
		setWrappedHeader("CALLBACK", callback, "<", ">");
		setHeader("", "");
		setHeader("TIMEOUT", "Second-" + Long.toString(3000L));
	}

	/***************************************************************************
	 * Returns the subscription time out in seconds.
	 * 
	 * @return The timeout, or -1 if it cannot be parsed.
	 **************************************************************************/
	public final long getTimeout() {
		String timeStr = getHeaderValue("TIMEOUT");
		int idx = timeStr.indexOf('-') + 1;
		try {
			return Long.parseLong(timeStr.substring(idx, timeStr.length()));
		} catch (Exception e) {
			return -1;
		}
	}

	/***************************************************************************
	 * Determines whether a call back is present. If so, the subscription will be
	 * an event call back.
	 * 
	 * @return true if the request contains a call back.
	 **************************************************************************/
	public final boolean hasCallback() {
		return getWrappedHeader("CALLBACK", "<", ">").length() > 0;
	}
}
