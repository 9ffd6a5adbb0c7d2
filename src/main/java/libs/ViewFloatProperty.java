package libs;

import android.view.View;

public final class ViewFloatProperty extends ValueConverter {
    public byte mode;

    public ViewFloatProperty(byte mode) {
        this(getPropertyName(mode));
        this.mode = mode;
    }

    public ViewFloatProperty(String name) {
        super(name);
    }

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
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
                View v = (View) holder.view.get();
                return v != null ? v.getLeft() + holder.translationX : 0.0f;
            }
            case 2: {
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
                View v = (View) holder.view.get();
                return v != null ? v.getTop() + holder.translationY : 0.0f;
            }
            case 3:
                return ViewStateHolder.attach((View) view).alpha;
            case 4:
                return ViewStateHolder.attach((View) view).pivotX;
            case 5:
                return ViewStateHolder.attach((View) view).pivotY;
            case 6:
                return ViewStateHolder.attach((View) view).translationX;
            case 7:
                return ViewStateHolder.attach((View) view).translationY;
            case 8:
                return ViewStateHolder.attach((View) view).rotationZ;
            case 9:
                return ViewStateHolder.attach((View) view).rotationX;
            case 10:
                return ViewStateHolder.attach((View) view).rotationY;
            case 0:
                return ViewStateHolder.attach((View) view).scaleY;
            default:
                return ViewStateHolder.attach((View) view).scaleX;
        }
    }

    @Override
    public final void setValue(Object view, Object value) {
        setFloatValue((Float) value, view);
    }

    public final void setFloatValue(float value, Object view) {
        switch (mode) {
            case 0: {
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
                if (holder.scaleY != value) {
                    holder.updateBounds();
                    holder.scaleY = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 1: {
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
                View v = (View) holder.view.get();
                if (v != null) {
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
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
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
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
                if (holder.alpha != value) {
                    holder.alpha = value;
                    View v = (View) holder.view.get();
                    if (v != null) v.invalidate();
                }
                break;
            }
            case 4: {
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
                if (!holder.pivotEnabled || holder.pivotX != value) {
                    holder.updateBounds();
                    holder.pivotEnabled = true;
                    holder.pivotX = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 5: {
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
                if (!holder.pivotEnabled || holder.pivotY != value) {
                    holder.updateBounds();
                    holder.pivotEnabled = true;
                    holder.pivotY = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 6: {
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
                if (holder.translationX != value) {
                    holder.updateBounds();
                    holder.translationX = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 7: {
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
                if (holder.translationY != value) {
                    holder.updateBounds();
                    holder.translationY = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 8: {
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
                if (holder.rotationZ != value) {
                    holder.updateBounds();
                    holder.rotationZ = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 9: {
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
                if (holder.rotationX != value) {
                    holder.updateBounds();
                    holder.rotationX = value;
                    holder.invalidateBounds();
                }
                break;
            }
            case 10: {
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
                if (holder.rotationY != value) {
                    holder.updateBounds();
                    holder.rotationY = value;
                    holder.invalidateBounds();
                }
                break;
            }
            default: {
                ViewStateHolder holder = ViewStateHolder.attach((View) view);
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
