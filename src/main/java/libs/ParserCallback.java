package libs;

import java.util.ArrayList;

/**
 * The callbacks of the Photoshop reader (ByteWrapper kind 14), one per part, chosen by kind:
 * 0 keeps the header in its ViewInfoStore's infoMap, 1 gives its ScriptTable the layer's name,
 * 2 keeps each channel plane of the merged image in its array (channels past its end are
 * dropped), and 3 (made with the table list) makes the ScriptTable of every layer record.
 */
public final class ParserCallback {
    public final byte kind;
    public final Object target;
    public final ArrayList tables;

    public ParserCallback(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
        this.tables = null;
    }

    public ParserCallback(ViewInfoStore store, ArrayList tables) {
        this.kind = 3;
        this.target = store;
        this.tables = tables;
    }

    public void headerLoaded(ImageHeader header) {
        ((ViewInfoStore) target).infoMap = header;
    }

    public void nameLoaded(String name) {
        ((ScriptTable) target).name = name;
    }

    public void channelLoaded(int channel, byte[] plane) {
        byte[][] channels = (byte[][]) target;
        if (channel < channels.length) {
            channels[channel] = plane;
        }
    }

    public void layerCreated(LayerParser layer) {
        tables.add(new ScriptTable(layer));
    }
}
