/*
 * Holds four separately created lists, all empty at first, and six style slots that each start at
 * NullableValue.EMPTY. It has no behavior of its own. The lists are final, so they can be filled
 * but not replaced, while the style slots can be reassigned.
 */
package libs;

import java.util.ArrayList;

public final class Styles {
    public final ArrayList pending;
    public final ArrayList ready;
    public final ArrayList active;
    public final ArrayList retired;
    public NullableValue titleStyle;
    public NullableValue bodyStyle;
    public NullableValue headerStyle;
    public NullableValue footerStyle;
    public NullableValue linkStyle;
    public NullableValue codeStyle;

    public Styles() {
        this.pending = new ArrayList();
        this.ready = new ArrayList();
        this.active = new ArrayList();
        this.retired = new ArrayList();
        this.titleStyle = NullableValue.EMPTY;
        this.bodyStyle = NullableValue.EMPTY;
        this.headerStyle = NullableValue.EMPTY;
        this.footerStyle = NullableValue.EMPTY;
        this.linkStyle = NullableValue.EMPTY;
        this.codeStyle = NullableValue.EMPTY;
    }
}
