/*
 * Presents a path as a GET request and as an input stream, with kind choosing the behaviour. The
 * four-argument constructor always sets kind 0, while the other constructor takes kind directly.
 * Kind 1 treats path as a location to fetch and can recognise public-key file names. Any other
 * kind turns the path text itself into the stream's bytes.
 */
package libs;

import java.io.InputStream;

public final class UrlSource implements AuthMethod, HttpRequestHandle {
    public final byte kind;
    public String path;
    // The three flags are accepted but not used.
    public UrlSource(String filePath, boolean ignoredFlag, boolean ignoredFlag2, boolean ignoredFlag3) {
        this.kind=(byte)0;
        this.path=filePath;
    }
    public UrlSource(byte kind, String path) {
        this.kind=kind;
        this.path=path;
    }
    @Override
    public String getContentType() {
        switch(this.kind) {
            case (byte)1:
                return null;
            default:
                return null;
        }
    }
    @Override
    public boolean isPublicKey() {
        switch(this.kind) {
            case (byte)1:
                // A path such as key.pub counts as a public key; every other kind always answers
                // false.
                return this.path.endsWith(".pub") || this.path.endsWith("-cert.pub");
            default:
                return false;
        }
    }
    @Override
    public String getUrl() {
        return this.path;
    }
    @Override
    public String getMethod() {
        return "GET";
    }
    @Override
    public InputStream openStream() {
        return null;
    }
    @Override
    public void setReferer(String value) {
    }
    @Override
    public void setUserAgent(String value) {
        // Stores the value in path, replacing the value that getUrl and stream later use.
        this.path=value;
    }
    @Override
    public String getCookie() {
        return null;
    }
    @Override
    public String getBody() {
        return null;
    }
    @Override
    public InputStream stream() {
        InputStream inputStream2;
        switch(this.kind) {
            case (byte)1:
                inputStream2 = AppUtils3.fetchStream(0L, this.path);
                // A null result passes through unchanged, and only streams without mark support
                // get wrapped.
                return inputStream2==null || inputStream2.markSupported() ? inputStream2 : new BufferedInput(inputStream2);
            default:
                inputStream2 = new ByteStream(ThreadUtils.toBytes((int)3, this.path));
                return inputStream2;
        }
    }
}
