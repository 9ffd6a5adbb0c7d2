package libs;

import java.util.concurrent.CountDownLatch;

/**
 * Holds one of several things, chosen by the constructor: a parsed URL (uri and text), a result
 * that one thread sets and another waits for (kind 23), or a reference to its owner.
 */
public class ErrorReporter2 {

    public final int kind;
    /** The URL's parts, for the URL form. */
    public Object uri;
    /** The URL text, for the URL form. */
    public Object text;
    public Object components;
    /** The owner object, for the owner form. */
    public Object owner;

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Object result;

    public ErrorReporter2(String url) {
        this.kind = -1;
        this.text = url;
        this.uri = new UrlParts(url);
    }

    public ErrorReporter2(byte kind) {
        this.kind = kind;
    }

    public ErrorReporter2(Object owner) {
        this.kind = -2;
        this.owner = owner;
    }

    /** The URL's host, for the URL form. */
    public String getHost() {
        return ((UrlParts) uri).host;
    }

    /** The URL's port, or -1 when it names none, for the URL form. */
    public int getPort() {
        return ((UrlParts) uri).port;
    }

    /** Hands the result to the waiting thread. */
    public void setResult(Object value) {
        this.result = value;
        done.countDown();
    }

    /** Waits until setResult is called and returns its value. */
    public Object getResult() throws InterruptedException {
        done.await();
        return result;
    }

    @Override
    public String toString() {
        return text != null ? text.toString() : super.toString();
    }
}
