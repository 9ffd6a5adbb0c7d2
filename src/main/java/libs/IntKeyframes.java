/*
 * Integer keyframe set that maps an animation fraction to an int. The keyframe list is read from
 * name, and blockSize serves as the keyframe count. getIntValue finds the two keyframes around the
 * fraction and interpolates linearly between them, or hands the work to buffer when one is set.
 * Fractions outside 0 to 1 are extrapolated from the first two or the last two keyframes.
 */
package libs;

import java.util.ArrayList;

public final class IntKeyframes extends NetInfo {

    public int startValue;
    public int endValue;
    public int delta;
    public boolean firstCall = true;

    public IntKeyframes(IntKeyframe... keyframes) {
        super(keyframes);
    }

    @Override
    public final java.lang.Object clone() {
        return copy();
    }

    @Override
    public final java.lang.Object interpolate(float fraction) {
        return getIntValue(fraction);
    }

    @Override
    public final IntKeyframes copy() {
        // Deep copy: each keyframe is copied, so the new set shares no keyframe objects with this
        // one.
        ArrayList keyframes = (ArrayList)this.name;
        int numKeyframes = keyframes.size();
        IntKeyframe[] newKeyframes = new IntKeyframe[numKeyframes];

        for (int i = 0; i < numKeyframes; ++i) {
            newKeyframes[i] = (IntKeyframe)((KeyframeItem)keyframes.get(i)).copy();
        }

        return new IntKeyframes(newKeyframes);
    }

    public final int getIntValue(float fraction) {
        ArrayList keyframes = (ArrayList)this.name;
        int blockSize = this.blockSize;
        IntKeyframe kf, kfOther;
        FloatBlender buffer;

        if (blockSize == 2) {
            // With exactly two keyframes, the start, end and delta are read once and cached. Later
            // changes to those two keyframes are not seen.
            if (this.firstCall) {
                this.firstCall = false;
                this.startValue = ((IntKeyframe)keyframes.get(0)).value;
                this.endValue = ((IntKeyframe)keyframes.get(1)).value;
                this.delta = endValue - startValue;
            }

            buffer = (FloatBlender)this.buffer;

            if (buffer != null) {
                return ((Number)buffer.blend(fraction, startValue, endValue)).intValue();
            } else {
                // For example, start 10, end 30 and fraction 0.25 give 10 + (int)(0.25 * 20) = 15.
                // The cast truncates toward zero.
                return startValue + (int)(fraction * delta);
            }
        } else if (fraction <= 0f) {
            kf = (IntKeyframe)keyframes.get(0);
            kfOther = (IntKeyframe)keyframes.get(1);

            int i1 = kf.value;
            int i2 = kfOther.value;
            float f = kf.fraction;

            // Extrapolates below the first keyframe. With keyframes (0, 0) and (0.5, 100),
            // fraction -0.1 gives intFraction -0.2 and a result of -20.
            float intFraction = (fraction - f) / (kfOther.fraction - f);
            buffer = (FloatBlender)this.buffer;

            if (buffer == null) {
                return i1 + (int)(intFraction * (float)(i2 - i1));
            } else {
                return ((Number) buffer.blend(
                        (float) intFraction, (int) i1, (int) i2)
                ).intValue();
            }
        } else if (fraction >= 1f) {
            kf = (IntKeyframe)keyframes.get(blockSize - 2);
            kfOther = (IntKeyframe)keyframes.get(blockSize - 1);
            int first = kf.value;
            int last = kfOther.value;
            float f = kf.fraction;

            // Rescales the fraction between the last two keyframes, which also extrapolates above
            // the last one.
            fraction = (fraction - f) / (kfOther.fraction - f);
            buffer = (FloatBlender)this.buffer;
            if (buffer == null) {
                return first + (int)(fraction * (float)(last - first));
            } else {
                return ((Number) buffer.blend(fraction, first, last)).intValue();
            }
        } else {
            IntKeyframe kfX = (IntKeyframe)keyframes.get(0);
            // Walks forward to the first keyframe whose fraction is greater than the input, then
            // interpolates from the keyframe just before it.
            for (int i = 1; i < blockSize; ++i) {

                IntKeyframe kfY = (IntKeyframe)keyframes.get(i);
                float f = kfY.fraction;
                if (fraction < f) {
                    float f1 = kfX.fraction;
                    float intFraction = (fraction - f1) / (f - f1);
                    int i1 = kfX.value;
                    int i2 = kfY.value;
                    buffer = (FloatBlender) this.buffer;
                    if (buffer == null) {
                        return i1 + (int)(intFraction * (float)(i2 - i1));
                    } else {
                        return ((Number) buffer.blend(intFraction, i1, i2)).intValue();
                    }
                } else {
                    kfX = kfY;
                }
            }
            // Reached only when no keyframe's fraction exceeds the input; returns the last
            // keyframe's value.
            return ((Number) ((KeyframeItem)keyframes.get(blockSize - 1)).getValue()).intValue();
        }
    }
}
