/*
 * Holds a gradient's paint settings and accepts only GradientStop children. It keeps them in
 * insertion order in a list that getChildren returns directly.
 */
package libs;

import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

public abstract class GradientElement extends SvgElement implements ChildList {
    public Boolean filled;
    public Matrix transform;
    public String units;
    public int mode;
    public ArrayList children = new ArrayList();

    @Override
    public final void addChild(AbstractBinding binding) throws XmlException {
        if (binding instanceof GradientStop) {
            this.children.add(binding);
            return;
        }
        // Any other child type is rejected with an XmlException naming that child.
        throw new XmlException("Gradient elements cannot contain " + binding + " elements.");
    }

    @Override
    public final List getChildren() {
        return this.children;
    }
}
