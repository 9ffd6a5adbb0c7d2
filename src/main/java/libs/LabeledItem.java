/*
 * ResourceAttribute subtype that adds a mutable label string and passes its constructor arguments
 * straight to the superclass.
 */
package libs;

import java.lang.String;

public final class LabeledItem extends ResourceAttribute {
    public LabeledItem(ByteBufferReader resourceSource, int i) {
        super(resourceSource, i);
    }

    public String label;
}
