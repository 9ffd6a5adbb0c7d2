/*
 * Declares writing an object's encoding through a DerEncoder, which may fail with IOException.
 */
package libs;

import java.io.IOException;

public interface Writable {

    void writeTo(final DerEncoder derEncoder) throws IOException;
}
