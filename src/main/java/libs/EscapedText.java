package libs;

import java.util.Collections;

public final class EscapedText implements ValueCodec {
    public final String text;

    public EscapedText(String str) {
        this.text = str;
    }

    @Override
    public final Object read(CastHelper castHelper) {
        switch (castHelper.kind) {
            case 15:
                // For kind 15, empty text gives an empty list, anything else a one-item list
                // holding this.
                return StringUtils2.isEmpty(this.text) ? Collections.EMPTY_LIST : Collections.singletonList(this);
            default:
                return this;
        }
    }

    @Override
    public final void write(TextBuffer2 textBuffer) {
        // & is replaced first so the &lt; and &gt; added after are not escaped again: "a<b&"
        // becomes "a&lt;b&amp;".
        textBuffer.buffer.append(this.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }
}
