package libs;

import java.io.IOException;

/** Thrown by a transfer decoder on data that breaks its encoding. */
public class DecodeException3 extends IOException {
    public DecodeException3(String message) {
        super(message);
    }
}
