/*
 * Draws a scroll bar from two child BitmapDrawables, a track and a thumb. setScrollParams records
 * range, offset and extent, and draw turns them into a thumb length and position within the
 * bounds. Alpha, color filter, state and mutation applied here are passed on to both children. The
 * alphaSet, colorFilterSet and mutated flags let prepareDrawable apply the same settings to a
 * child assigned later. As the children's callback, it relays their invalidate and schedule
 * requests through its own callback.
 */
package libs;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class ScrollBarDrawable extends Drawable implements Drawable.Callback {
    public boolean alphaSet;
    public int offset;
    public int range;
    public boolean vertical;
    public BitmapDrawable thumbDrawable;
    public int thumbOffset;
    public int thumbLength;
    /**
     * Set by setScrollParams when values change; with boundsChanged it lets draw reset the thumb
     * bounds.
     */
    public boolean paramsChanged;
    public int extent;
    public int alpha = 255;
    public ColorFilter colorFilter;
    public boolean colorFilterSet;
    public boolean mutated;
    public BitmapDrawable trackDrawable;
    public boolean boundsChanged;
    /**
     * Read by draw to decide whether the track may be drawn.
     */
    public boolean scrollable;

    /**
     * Brings a child up to this drawable's settings. It is mutated only if this drawable already
     * was, gets the same state, takes this as callback, and gets alpha or color filter only when
     * one was set explicitly. Null is ignored.
     */
    public final void prepareDrawable(BitmapDrawable bitmapDrawable) {
        if (bitmapDrawable != null) {
            if (this.mutated) {
                bitmapDrawable.mutate();
            }
            bitmapDrawable.setState(getState());
            bitmapDrawable.setCallback(this);
            if (this.alphaSet) {
                bitmapDrawable.setAlpha(this.alpha);
            }
            if (this.colorFilterSet) {
                bitmapDrawable.setColorFilter(this.colorFilter);
            }
        }
    }

    /**
     * The first call switches to vertical and marks bounds as changed. Values and paramsChanged
     * update only when one of the three differs, so repeating identical values does nothing more.
     */
    public final void setScrollParams(int range, int offset, int extent) {
        if (!this.vertical) {
            this.vertical = true;
            this.boundsChanged = true;
        }
        if (this.range != range || this.offset != offset || this.extent != extent) {
            this.range = range;
            this.offset = offset;
            this.extent = extent;
            this.paramsChanged = true;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        boolean vertical = this.vertical;
        int extent = this.extent;
        int range = this.range;
        boolean drawTrack = this.scrollable;
        boolean drawThumb;
        // Read as (drawTrack && extent <= 0) || range <= extent. When everything fits (range <=
        // extent), nothing is drawn, and a scrollable bar with no extent draws nothing. Otherwise
        // the thumb is drawn and the track follows scrollable.
        if (drawTrack && extent <= 0 || range <= extent) {
            drawTrack = false;
            drawThumb = false;
        } else {
            drawThumb = true;
        }
        Rect rect = this.getBounds();
        // All drawing is skipped when the bounds lie entirely outside the clip.
        if (!canvas.quickReject(rect.left, rect.top, rect.right, rect.bottom, Canvas.EdgeType.AA)) {
            if (drawTrack) {
                // Only a vertical bar has a track, and its bounds are reset only after a bounds
                // change.
                Drawable track = vertical ? this.trackDrawable : null;
                if (track != null) {
                    if (this.boundsChanged) {
                        track.setBounds(rect);
                    }
                    track.draw(canvas);
                }
            }
            if (drawThumb) {
                int length = vertical ? rect.height() : rect.width();
                // Thumb length is proportional to the visible share, with Dimens.barHeight as the
                // minimum. Example: length 1000, extent 200, range 1000 gives 200.
                int thumbLength = Math.round((float) length * extent / range);
                int minLength = Dimens.barHeight;
                if (thumbLength < minLength) {
                    thumbLength = minLength;
                }
                this.thumbLength = thumbLength;
                int offset = this.offset;
                int maxOffset = length - thumbLength;
                // The thumb travels length - thumbLength pixels as offset goes over range -
                // extent, which is positive here because range > extent. E.g. length 1000, thumb
                // 200, extent 200, range 1000 and offset 400 give 800*400/800 = 400; offset 900
                // gives 900, which is clamped to 800.
                int thumbOffset = Math.round((float) maxOffset * offset / (range - extent));
                if (thumbOffset <= maxOffset) {
                    maxOffset = thumbOffset;
                }
                this.thumbOffset = maxOffset;
                int currentLength = this.thumbLength;
                boolean updateBounds = this.paramsChanged || this.boundsChanged;
                // A horizontal bar computes the geometry above but draws no thumb.
                if (vertical) {
                    Drawable thumb = this.thumbDrawable;
                    if (thumb != null) {
                        // Bounds are recomputed only after new params or new bounds.
                        if (updateBounds) {
                            int top = rect.top + maxOffset;
                            thumb.setBounds(rect.left, top, rect.right, currentLength + top);
                        }
                        thumb.draw(canvas);
                    }
                }
            }
        }
    }

    @Override
    public final int getAlpha() {
        return this.alpha;
    }

    @Override
    public final ColorFilter getColorFilter() {
        return this.colorFilter;
    }

    @Override
    public final int getOpacity() {
        return -3;
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        // prepareDrawable makes this the children's callback, so an invalidate from a child
        // invalidates this whole drawable.
        this.invalidateSelf();
    }

    @Override
    public final boolean isStateful() {
        boolean stateful = true;
        Drawable drawable = this.trackDrawable;
        // True if either child is stateful or the base Drawable is.
        if (!(drawable != null && drawable.isStateful()) && !((drawable = this.thumbDrawable) != null && drawable.isStateful()) && !super.isStateful()) {
            stateful = false;
        }
        return stateful;
    }

    @Override
    public final Drawable mutate() {
        BitmapDrawable bitmapDrawable;
        // Runs only once. The children and the flag are left alone if the base mutate returns a
        // different object.
        if (!this.mutated && super.mutate() == this) {
            bitmapDrawable = this.trackDrawable;
            if (bitmapDrawable != null) {
                bitmapDrawable.mutate();
            }
            if ((bitmapDrawable = this.thumbDrawable) != null) {
                bitmapDrawable.mutate();
            }
            // Remembered so that prepareDrawable also mutates children assigned afterwards.
            this.mutated = true;
        }
        return this;
    }

    @Override
    public final void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        this.boundsChanged = true;
    }

    @Override
    public final boolean onStateChange(int[] state) {
        // Children get the same state. Results are OR-ed, so a change in any of the three returns
        // true and triggers a redraw.
        boolean changed = super.onStateChange(state);
        BitmapDrawable track = this.trackDrawable;
        if (track != null) {
            changed |= track.setState(state);
        }
        BitmapDrawable thumb = this.thumbDrawable;
        if (thumb != null) {
            changed |= thumb.setState(state);
        }
        return changed;
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {
        // A child's scheduling request is forwarded as this drawable's own.
        this.scheduleSelf(runnable, l);
    }

    @Override
    public final void setAlpha(int n) {
        this.alpha = n;
        // alphaSet marks the alpha as explicit so prepareDrawable applies it to children set
        // later.
        this.alphaSet = true;
        BitmapDrawable bitmapDrawable = this.trackDrawable;
        if (bitmapDrawable != null) {
            bitmapDrawable.setAlpha(n);
        }
        if ((bitmapDrawable = this.thumbDrawable) != null) {
            bitmapDrawable.setAlpha(n);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        // colorFilterSet lets prepareDrawable apply this filter to children set later, even when
        // the filter is null.
        this.colorFilterSet = true;
        Drawable drawable = this.trackDrawable;
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
        if ((drawable = this.thumbDrawable) != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ScrollBarDrawable: range=");
        stringBuilder.append(this.range);
        stringBuilder.append(" offset=");
        stringBuilder.append(this.offset);
        stringBuilder.append(" extent=");
        stringBuilder.append(this.extent);
        // "V" or "H" shows the orientation flag.
        stringBuilder.append(this.vertical ? " V" : " H");
        return stringBuilder.toString();
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        this.unscheduleSelf(runnable);
    }
}
