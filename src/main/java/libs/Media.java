/*
 * A Wrapper3 that drops its first writeTag call and passes later ones to the superclass.
 */
package libs;

import java.io.OutputStream;

public final class Media extends Wrapper3 {
    /**
     * Per instance, so each stream suppresses exactly one tag.
     */
    public boolean skipFirst = true;

    public Media(OutputStream outputStream) {
        super(outputStream);
    }

    @Override
    public final void writeTag(int value) {
        if (skipFirst) {
            skipFirst = false;
        } else {
            super.writeTag(value);
        }
    }
}
