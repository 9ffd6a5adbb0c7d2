/*
 * A StreamProcessor built around a new AesEngine for each instance.
 */
package libs;

public class RawWrapper extends StreamProcessor {
    public RawWrapper() {
        super(new AesEngine());
    }
}
