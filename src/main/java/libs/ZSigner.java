package libs;

import java.util.Map;
import java.util.TreeSet;

/**
 * Where an OAuth 1.0 signature goes: kind 1 appends the oauth_ parameters to the request URL,
 * any other kind sends them in an "Authorization: OAuth ..." header.
 */
public final class ZSigner {
    public final byte kind;

    public ZSigner(byte kind) {
        this.kind = kind;
    }

    /** Writes the oauth_ parameters of params (encoded) and the signature into request. */
    public void write(String signature, HttpRequestHandle request, RequestParams params) {
        switch (kind) {
            case 1: {
                StringBuilder url = new StringBuilder(request.getUrl());
                boolean hasQuery = url.indexOf("?") != -1;
                for (Map.Entry<String, TreeSet<String>> entry : params.entries.entrySet()) {
                    if (entry.getKey().startsWith("oauth_") || entry.getKey().startsWith("x_oauth_")) {
                        url.append(hasQuery ? '&' : '?').append(params.encode(entry.getKey(), false));
                        hasQuery = true;
                    }
                }
                url.append(hasQuery ? '&' : '?').append("oauth_signature=").append(UrlCodec.encode(signature));
                request.setUserAgent(url.toString());
                return;
            }
            default: {
                StringBuilder header = new StringBuilder("OAuth ");
                if (params.get("realm") != null) {
                    header.append("realm=\"").append(params.get("realm")).append("\", ");
                }
                for (Map.Entry<String, TreeSet<String>> entry : params.entries.entrySet()) {
                    if (entry.getKey().startsWith("oauth_") || entry.getKey().startsWith("x_oauth_")) {
                        header.append(entry.getKey()).append("=\"").append(entry.getValue().first()).append("\", ");
                    }
                }
                header.append("oauth_signature=\"").append(UrlCodec.encode(signature)).append('"');
                request.setReferer(header.toString());
                return;
            }
        }
    }
}
