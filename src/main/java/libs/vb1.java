package libs;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * A Cast channel message whose bytes could not be parsed.
 */
public class vb1 extends InvalidProtocolBufferException {

    public vb1(String message) {
        super(message);
    }
}
