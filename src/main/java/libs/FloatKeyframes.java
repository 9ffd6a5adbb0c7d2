/*
 * Interpolates a float across a list of keyframes, each holding a position fraction and a value.
 * interpolate2 finds the pair of keyframes around the input fraction and maps the fraction into
 * that pair's span. It then either mixes the two values linearly or passes all three numbers to
 * the FloatBlender held in buffer. The two-keyframe case caches its endpoints on first use. copy
 * duplicates every keyframe into a new instance, whose cache starts empty.
 */
package libs;

import java.util.ArrayList;

public final class FloatKeyframes extends NetInfo {

    public float startValue;
    public float endValue;
    public float delta;
    /**
     * Set by the constructor and cleared once the two-keyframe endpoints are cached.
     */
    public boolean needsInit;

    public FloatKeyframes(FloatHolder... holders) {
        super(holders);
        this.needsInit = true;
    }

    public final float interpolate2(float fraction) {
        final ArrayList keyframes = (ArrayList) this.name;

        int size = this.blockSize;

        // With exactly two keyframes the input fraction is used directly, without reading the
        // keyframes' own fractions; e.g. values 2 and 10 at fraction 0.25 give 0.25 * 8 + 2 = 4.
        if (size == 0x2) {
            // Endpoints are read only once, so later changes to those two keyframes' values are
            // not seen here.
            if (needsInit) {
                needsInit = false;
                this.startValue = ((FloatHolder) keyframes.get(0)).value;
                this.endValue = ((FloatHolder) keyframes.get(1)).value;
                this.delta = this.endValue - this.startValue;
            }

            FloatBlender blender = (FloatBlender) this.buffer;
            if (blender == null) {
                return fraction * this.delta + this.startValue;
            } else {
                return ((Number) blender.blend(fraction, this.startValue, this.endValue)).floatValue();
            }
        }

        // Below the range, the first interval is extended backwards: keyframes at 0 and 0.5 with
        // values 0 and 10 give, for fraction -0.1, intervalFraction -0.2 and result -2.
        if (fraction <= 0.0f) {
            FloatHolder prevKeyframe = (FloatHolder) keyframes.get(0);
            FloatHolder nextKeyframe = (FloatHolder) keyframes.get(1);

            float prevValue = prevKeyframe.value;
            float nextValue = nextKeyframe.value;

            float intervalDuration = nextKeyframe.fraction - prevKeyframe.fraction;
            float intervalFraction = (fraction - prevKeyframe.fraction) / intervalDuration;

            FloatBlender blender = (FloatBlender) this.buffer;
            if (blender == null) {
                return (nextValue - prevValue) * intervalFraction + prevValue;
            } else {
                return ((Number) blender.blend(intervalFraction, prevValue, nextValue)).floatValue();
            }
        }

        // Likewise, at or above 1 the last interval is extended forwards.
        if (fraction >= 1.0f) {
            FloatHolder nextToLastKeyframe = (FloatHolder) keyframes.get(size - 2);
            FloatHolder lastKeyframe = (FloatHolder) keyframes.get(size - 1);

            float prevValue = nextToLastKeyframe.value;
            float nextValue = lastKeyframe.value;

            float intervalDuration = lastKeyframe.fraction - nextToLastKeyframe.fraction;
            float intervalFraction = (fraction - nextToLastKeyframe.fraction) / intervalDuration;

            FloatBlender blender = (FloatBlender) this.buffer;
            if (blender == null) {
                return (nextValue - prevValue) * intervalFraction + prevValue;
            } else {
                return ((Number) blender.blend(intervalFraction, prevValue, nextValue)).floatValue();
            }
        }

        FloatHolder prevKeyframe = (FloatHolder) keyframes.get(0);

        // Scans for the first keyframe whose fraction exceeds the input; the interval just before
        // it contains the input.
        for (int i = 1; i < size; i++) {
            FloatHolder nextKeyframe = (FloatHolder) keyframes.get(i);

            if (fraction < nextKeyframe.fraction) {
                float intervalDuration = nextKeyframe.fraction - prevKeyframe.fraction;
                float intervalFraction = (fraction - prevKeyframe.fraction) / intervalDuration;

                float prevValue = prevKeyframe.value;
                float nextValue = nextKeyframe.value;

                FloatBlender blender = (FloatBlender) this.buffer;
                if (blender == null) {
                    return (nextValue - prevValue) * intervalFraction + prevValue;
                } else {
                    return ((Number) blender.blend(intervalFraction, prevValue, nextValue)).floatValue();
                }
            }

            prevKeyframe = nextKeyframe;
        }

        // Reached when no keyframe lies beyond the input, so the last keyframe's value is returned
        // unchanged.
        KeyframeItem lastKeyframe = (KeyframeItem) keyframes.get(size - 1);
        return ((Number) lastKeyframe.getValue()).floatValue();
    }

    @Override
    public final java.lang.Object interpolate(float fraction) {
        return this.interpolate2(fraction);
    }

    @Override
    public final FloatKeyframes copy() {
        final ArrayList list = (ArrayList) this.name;
        final int listSize = list.size();

        final FloatHolder[] dup = new FloatHolder[listSize];

        for (int i = 0; i < listSize; i++) {
            final KeyframeItem keyframe = (KeyframeItem) list.get(i);
            final FloatHolder preValue = (FloatHolder) keyframe.copy();
            dup[i] = preValue;
        }

        return new FloatKeyframes(dup);
    }

    @Override
    public final java.lang.Object clone() {
        return this.copy();
    }

}
