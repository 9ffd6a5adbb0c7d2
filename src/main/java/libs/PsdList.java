package libs;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A Photoshop descriptor value of type "VlLs": a 32-bit count, then that many typed values.
 */
public final class PsdList extends ObjectLogger {
    public final ArrayList items = new ArrayList();

    public PsdList(CountingInputStream4 reader) throws IOException {
        int count = reader.readInt();
        ObjectLogger.logger.finest("PsdList.count: " + count);
        for (int i = 0; i < count; i++) {
            this.items.add(BinaryMath.readPsdObject(reader));
        }
    }

    @Override
    public final String toString() {
        return "VlLs:" + this.items;
    }
}
