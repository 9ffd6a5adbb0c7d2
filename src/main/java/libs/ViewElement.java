/*
 * An element whose getElementName() returns "view"; it adds nothing else.
 */
package libs;

public final class ViewElement extends AbstractHolder2 implements Marker13 {
    @Override
    public final String getElementName() {
        return "view";
    }
}
