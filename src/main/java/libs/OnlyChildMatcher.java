/*
 * Matches an SVG element that has no siblings, or no siblings with a given type name. It counts
 * the children of node1.second whose names fit; the element counts itself, so a match needs a
 * count of exactly 1.
 */
package libs;

import java.util.Iterator;

public final class OnlyChildMatcher implements Condition2
{
    public final String typeName;
    public final boolean ofType;

    public OnlyChildMatcher(String typeName, boolean ofType)
    {
        this.ofType = ofType;
        this.typeName = typeName;
    }

    @Override
    public boolean matches(Init parent, SvgElement node1)
    {
        boolean ot = ofType;
        String tn = typeName;
        if (ot && (tn == null))
        {
            // With ofType set and no name given, the element's own name is used, so only
            // same-named siblings count.
            tn = node1.getName();
        }
        int count = 1;
        // When node1.second is null the count stays at 1, so such an element always matches.
        if (node1.second != null)
        {
            count = 0;
            Iterator iter = node1.second.getChildren().iterator();
            while (iter.hasNext())
            {
                SvgElement node = (SvgElement) iter.next();
                if ((tn == null) || (node.getName().equals(tn)))
                {
                    count++;
                }
            }
        }
        return (count == 1);
    }

    @Override
    public String toString()
    {
        return ofType ? StringHelper.concat("only-of-type <", typeName, ">") : "only-child";
    }
}
