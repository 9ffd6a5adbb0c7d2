/*
 * Request handle that exposes URL, method, cookie and body. It lets callers set the referer and
 * user agent, and opens an input stream that may throw IOException.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;

public interface HttpRequestHandle {
	java.lang.String getUrl();
	java.lang.String getMethod();
	InputStream openStream() throws IOException;
	void setReferer(java.lang.String str);
	void setUserAgent(java.lang.String str);
	java.lang.String getCookie();
	java.lang.String getBody();
}
