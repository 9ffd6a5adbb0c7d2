/*
 * Reads and writes one float animation property of a View through the ViewTransformAnimation
 * attached to it, with mode picking the property. convert returns the current value and
 * setFloatValue stores a new one. For properties that move or transform the view, each write sits
 * between updateBounds and invalidateBounds. x and y are not stored: they are the view's left or
 * top plus the stored translation.
 */
package libs;

import android.view.View;

public final class ViewFloatProperty extends ValueConverter {
    /**
     * Modes: 1 x, 2 y, 3 alpha, 4 pivotX, 5 pivotY, 6 translationX, 7 translationY, 8 rotation, 9
     * rotationX, 10 rotationY, 11 scaleX, 0 scaleY. The name-only constructor leaves mode at 0.
     */
    public byte mode;

    public ViewFloatProperty(byte mode) {
        // The superclass needs the name at construction, so it is derived from mode inside this().
        // Java allows mode to be assigned only after that call.
        this(getPropertyName(mode));
        this.mode = mode;
    }

    public ViewFloatProperty(String name) {
        super(name);
    }

    /**
     * Mode 0 and any mode above 11 both get the name scaleY.
     */
    private static String getPropertyName(byte mode) {
        switch (mode) {
            case 1: return "x";
            case 2: return "y";
            case 3: return "alpha";
            case 4: return "pivotX";
            case 5: return "pivotY";
            case 6: return "translationX";
            case 7: return "translationY";
            case 8: return "rotation";
            case 9: return "rotationX";
            case 10: return "rotationY";
            case 11: return "scaleX";
            default: return "scaleY";
        }
    }

    @Override
    public final Object convert(Object view) {
        switch (mode) {
            case 1: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                View v = (View) holder.view.get();
                // x is left plus translationX, so left 100 and translation 25 give 125. When
                // holder.view.get() returns null the value is 0.
                return v != null ? v.getLeft() + holder.translationX : 0.0f;
            }
            case 2: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                View v = (View) holder.view.get();
                return v != null ? v.getTop() + holder.translationY : 0.0f;
            }
            case 3:
                return ViewTransformAnimation.attach((View) view).alpha;
            case 4:
                return ViewTransformAnimation.attach((View) view).pivotX;
            case 5:
                return ViewTransformAnimation.attach((View) view).pivotY;
            case 6:
                return ViewTransformAnimation.attach((View) view).translationX;
            case 7:
                return ViewTransformAnimation.attach((View) view).translationY;
            case 8:
                // The rotation mode reads the rotationZ field.
                return ViewTransformAnimation.attach((View) view).rotationZ;
            case 9:
                return ViewTransformAnimation.attach((View) view).rotationX;
            case 10:
                return ViewTransformAnimation.attach((View) view).rotationY;
            // Mode 0 reads scaleY. Modes 11 and above reach the default branch and read scaleX.
            case 0:
                return ViewTransformAnimation.attach((View) view).scaleY;
            default:
                return ViewTransformAnimation.attach((View) view).scaleX;
        }
    }

    @Override
    public final void setValue(Object view, Object value) {
        // Unboxing the Float means a null value throws NullPointerException.
        setFloatValue((Float) value, view);
    }

    /**
     * Each branch writes only when the value differs, so repeating the same value causes no bounds
     * update or redraw.
     */
    public final void setFloatValue(float value, Object view) {
        switch (mode) {
            case 0: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                if (holder.scaleY != value) {
                    // updateBounds runs while the old value is still in place, and
                    // invalidateBounds runs after the new one is set. Swapping the order would run
                    // both with the new value.
                    holder.updateBounds();
                    holder.scaleY = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 1: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                View v = (View) holder.view.get();
                if (v != null) {
                    // Converts an absolute x back to a translation: x 130 on a view whose left is
                    // 100 stores translationX 30. With no view, nothing changes.
                    float target = value - v.getLeft();
                    if (holder.translationX != target) {
                        holder.updateBounds();
                        holder.translationX = target;
                        holder.invalidateBounds();
                    }
                }
                break;
            }
            case 2: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                View v = (View) holder.view.get();
                if (v != null) {
                    float target = value - v.getTop();
                    if (holder.translationY != target) {
                        holder.updateBounds();
                        holder.translationY = target;
                        holder.invalidateBounds();
                    }
                }
                break;
            }
            case 3: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                // Alpha does not move bounds, so only the view is invalidated to redraw.
                if (holder.alpha != value) {
                    holder.alpha = value;
                    View v = (View) holder.view.get();
                    if (v != null) v.invalidate();
                }
                break;
            }
            case 4: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                // Setting a pivot also turns pivotEnabled on. While it is off, even a value equal
                // to the stored pivot is written.
                if (!holder.pivotEnabled || holder.pivotX != value) {
                    holder.updateBounds();
                    holder.pivotEnabled = true;
                    holder.pivotX = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 5: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                if (!holder.pivotEnabled || holder.pivotY != value) {
                    holder.updateBounds();
                    holder.pivotEnabled = true;
                    holder.pivotY = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 6: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                if (holder.translationX != value) {
                    holder.updateBounds();
                    holder.translationX = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 7: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                if (holder.translationY != value) {
                    holder.updateBounds();
                    holder.translationY = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 8: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                if (holder.rotationZ != value) {
                    holder.updateBounds();
                    holder.rotationZ = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 9: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                if (holder.rotationX != value) {
                    holder.updateBounds();
                    holder.rotationX = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 10: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                if (holder.rotationY != value) {
                    holder.updateBounds();
                    holder.rotationY = value;
                    holder.invalidateBounds();
                }
                break;
            }
            // Modes 11 and above, including 11 itself, set scaleX here.
            default: {
                ViewTransformAnimation holder = ViewTransformAnimation.attach((View) view);
                if (holder.scaleX != value) {
                    holder.updateBounds();
                    holder.scaleX = value;
                    holder.invalidateBounds();
                }
                break;
            }
        }
    }
}
