package libs;

import java.util.Collections;

/**
 * An HTML node that writes nothing but always survives the removal of empty elements, so a table
 * cell or row that holds it is written even when it has no content.
 */
public final class NodeSpacer implements ValueCodec {
    public static final NodeSpacer SPACER = new NodeSpacer();

    private NodeSpacer() {
    }

    @Override
    public Object read(CastHelper in) {
        return in.kind == 15 ? Collections.singletonList(this) : this;
    }

    @Override
    public void write(TextBuffer2 out) {
    }
}
