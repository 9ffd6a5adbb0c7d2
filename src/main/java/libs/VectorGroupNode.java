package libs;

import android.graphics.Matrix;

import java.util.ArrayList;

/**
 * A group node holding transform values, a matrix and a list of child nodes.
 */
public final class VectorGroupNode {
    public final Matrix pathMatrix;

    public final Matrix matrix = new Matrix();

    public final ArrayList children = new ArrayList();

    public float pivotX = 0;

    public float pivotY = 0;

    public float translateX = 0;

    public float scaleX = 1;

    public float scaleY = 1;

    public float rotation = 0;

    public float translateY = 0;

    public java.lang.String name = null;

    public VectorGroupNode() {
        this.pathMatrix = new Matrix();
    }

    /**
     * Deep copy constructor. All the children will be copied by iterating the
     * child list and calling each child's copy constructor based on its class type.
     * @param copy The group node that need to be copied.
     * @param targetsMap The target map that will be filled in while copying the group node.
     */
    public VectorGroupNode(final VectorGroupNode copy, final KeyedMap targetsMap) {
        // pathMatrix gets a new Matrix and then takes the source values; matrix keeps its own new
        // instance and is not copied.
        this.pathMatrix = new Matrix();
        this.pivotX = copy.pivotX;
        this.pivotY = copy.pivotY;
        this.translateX = copy.translateX;
        this.scaleX = copy.scaleX;
        this.scaleY = copy.scaleY;
        this.rotation = copy.rotation;
        this.translateY = copy.translateY;

        // Copy the target that associate with the current group node.
        this.name = copy.name;

        // Named groups are put in targetsMap so they can be reached by name in the copied tree.
        if (this.name != null) {
            targetsMap.put(this.name, this);
        }

        // Copy the matrix used by this group.
        this.pathMatrix.set(copy.pathMatrix);

        // Then go through all the children node in the copy, create the same
        // subgroup/path as
        // the children of this object.
        final ArrayList<java.lang.Object> children = copy.children;

        // Children are copied in source order, and nested groups recurse with the same targetsMap,
        // so names from the whole subtree land in one map.
        for (int i = 0; i < children.size(); ++i) {
            final java.lang.Object copyChild = children.get(i);
            // Stays null only on the error branch, which throws before it is read.
            ParamSet copyChild2 = null;

            if (copyChild instanceof VectorGroupNode) {
                final VectorGroupNode copyGroup = (VectorGroupNode) copyChild;

                this.children.add(new VectorGroupNode(copyGroup, targetsMap));

            }
            else {
                // Copy the children and add it in the new tree.
                if (copyChild instanceof ImageNode) { // Image
                    final ImageNode copyPath = (ImageNode) copyChild;

                    copyChild2 = new ImageNode(copyPath);

                }
                else if (copyChild instanceof CopyableState) { // States
                    final CopyableState copyPath = (CopyableState) copyChild;

                    copyChild2 = new CopyableState(copyPath);
                }
                else {
                    // Any child other than a group, ImageNode or CopyableState stops the copy, so
                    // unknown node types cannot be copied silently.
                    ErrorThrower.throwIllegalState("Unknown object in the tree!");
                    throw null;
                }

                this.children.add(copyChild2);

                // Add the target in the Target map.
                if (copyChild2.name != null) {
                    targetsMap.put(copyChild2.name, copyChild2);
                }
            }
        }
    }
}
