/*
 * Converts the next value read from an Asn1StreamParser into a Theme. Kind 0 wraps it in a
 * ChildListNode, and any other kind wraps it in a SetElement. toPrimitive gives the same result
 * but rethrows an IOException as a Style.
 */
package libs;

import java.io.IOException;

public final class ThemeSource implements Asn1Encodable, ThemeProvider {
    public final byte kind;
    public final Asn1StreamParser source;

    public ThemeSource(Asn1StreamParser source, byte kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Theme toPrimitive() {
        // Both branches are the same; the choice by kind is made in getTheme.
        switch (this.kind) {
            case 0:
                try {
                    return this.getTheme();
                } catch (IOException e) {
                    throw new Style(e.getMessage(), e, (byte) 0);
                }
            default:
                try {
                    return this.getTheme();
                } catch (IOException e) {
                    throw new Style(e.getMessage(), e, (byte) 0);
                }
        }
    }


    @Override
    public final Theme getTheme() throws IOException {
        switch (this.kind) {
            case 0:
                // Each call runs source.read() again and wraps whatever it returns.
                return new ChildListNode(this.source.read());
            default:
                return new SetElement(this.source.read());
        }
    }

}
