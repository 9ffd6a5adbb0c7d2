package libs;

/**
 * An SSDP M-SEARCH request for one search target (ST), sent to the multicast group; toString gives
 * the datagram text.
 */
public final class SsdpSearchRequest extends HttpMessage {

    public SsdpSearchRequest(String searchTarget) {
        this.method = "M-SEARCH";
        this.uri = "*";
        setHeader("HOST", "239.255.255.250:1900");
        setHeader("MAN", "\"ssdp:discover\"");
        setHeader("MX", "3");
        setHeader("ST", searchTarget);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(buildStartLine());
        for (String[] header : headers) {
            sb.append(header[0]).append(": ").append(header[1]).append("\r\n");
        }
        return sb.append("\r\n").toString();
    }
}
