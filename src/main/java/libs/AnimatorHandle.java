/*
 * Drives a value animation: each holder in values is computed from a fraction of elapsed time over
 * duration, shaped by the interpolator, and listeners hear every update. start must run on a
 * Looper thread. It registers the animator in this thread's animating list, computes a first
 * frame, notifies state callbacks through onCommit and posts message 0 to the thread's
 * AnimationHandler. animationFrame turns a clock reading into a fraction and reports completion.
 * end jumps to fraction 1 and cancel stops early; both leave through removeFromFrame, which clears
 * the thread lists and sends onCancel to callbacks. playState, seekTime and startTime form the
 * timing state that these methods pass between them.
 */
package libs;

import android.os.Handler;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.HashMap;

public class AnimatorHandle extends ActionContext {
  /**
   * Per-thread AnimationHandler; start creates one the first time a thread needs it and reuses it
   * after that.
   */
  public static final ThreadLocal handlerHolder;
  /**
   * Per-thread animator lists, each built with its own tag byte in the static block; get() results
   * are cast to ArrayList, so every thread works on its own lists.
   */
  public static final AnimatorListLocal runningAnimators;
  public static final AnimatorListLocal animating;
  public static final AnimatorListLocal delayed;
  public static final AnimatorListLocal ended;
  public static final AnimatorListLocal canceled;
  public static final int DEFAULT_CAPACITY = 10;
  public static final AccelerateDecelerateInterpolator DEFAULT_INTERPOLATOR;
  /**
   * Offset in milliseconds that the next anchoring frame subtracts from the clock; -1 means none,
   * so the clock reading itself becomes seekTime.
   */
  public long startTime;
  public int repeatCount;
  public boolean started;
  /**
   * 0 makes the next animationFrame re-anchor seekTime, 1 means anchored and running, and start
   * sets 2; animationFrame computes a fraction only in states 1 and 2.
   */
  public int playState;
  public boolean running;
  public boolean initialized;
  public long playingTime;
  public PropertyHolder[] values;
  public HashMap valuesByName;
  /**
   * Clock reading that elapsed time is measured from; animationFrame takes fraction as (now -
   * seekTime) / duration.
   */
  public long seekTime;
  public long duration;
  public Interpolator interpolator;
  public ArrayList listeners;

  public AnimatorHandle() {
    super();
    this.startTime = -1L;
    this.repeatCount = 0;
    this.started = false;
    this.playState = 0;
    this.running = false;
    this.initialized = false;
    this.duration = 300L;
    this.interpolator = DEFAULT_INTERPOLATOR;
    this.listeners = null;
    return;
  }

  @Override
  public final void cancel() {
    // Acts only when playState is non-zero or the animator sits in this thread's animating or
    // delayed list; otherwise cancel does nothing.
    if (this.playState != 0 || ((ArrayList) animating.get()).contains(this) || ((ArrayList) delayed.get()).contains(this)) {
      // A running animator gets onPrepare on every callback here, and removeFromFrame then adds
      // onCancel.
      if (this.running) {
        ArrayList arrayList = this.stateCallbacks;
        if (arrayList != null) {
          int len;
          // The loop walks a snapshot, so callbacks can add or remove callbacks without breaking
          // it.
          ArrayList list = (ArrayList) arrayList.clone();
          len = list.size();
          for (int i = 0; i < len; i++) {
            ((StateCallback) list.get(i)).onPrepare(this);
          }
        }
      }
      removeFromFrame();
    }
  }

  @Override
  public ActionContext copy() {
    return copyAnimator();
  }

  @Override
  public Object clone() {
    return copyAnimator();
  }

  @Override
  public final void end() {
    // An animator already in the running or animating list only needs its values prepared; any
    // other is added to runningAnimators, which removeFromFrame takes it out of again.
    if (!(!((ArrayList) runningAnimators.get()).contains(this) && !((ArrayList) animating.get()).contains(this))) {
      if (!initialized) {
        initValues();
      }
    } else {
      this.started = false;
      initValues();
      ((ArrayList) runningAnimators.get()).add(this);
    }
    // Jumps straight to the final value by asking the interpolator for fraction 1, then leaves
    // every list.
    animateValue(1f);
    removeFromFrame();
  }

  @Override
  public ActionContext withDuration(long duration) {
    return setDuration(duration);
  }

  @Override
  public final void setInterpolator(Interpolator obj) {
    // A null interpolator means linear timing rather than the accelerate-decelerate default.
    if (obj != null) {
      this.interpolator = obj;
    } else {
      this.interpolator = new LinearInterpolator();
    }
  }

  @Override
  public void start() {
    long delay;
    // Without a Looper on the calling thread, start fails with AndroidRuntimeException before any
    // state changes.
    if (Looper.myLooper() == null) {
      throw new AndroidRuntimeException("Animators may only be run on Looper threads");
    }
    this.repeatCount = 0;
    this.playState = 0;
    this.started = false;
    ((ArrayList) animating.get()).add(this);
    // playState was reset to 0 just above, so delay is always 0 here.
    if (!this.initialized || this.playState == 0) {
      delay = 0;
    } else {
      delay = AnimationUtils.currentAnimationTimeMillis() - this.seekTime;
    }
    initValues();
    long animationTime = AnimationUtils.currentAnimationTimeMillis();
    // With playState 0 this stores startTime 0 and state 2, so this first animationFrame call
    // skips re-anchoring.
    if (this.playState != 1) {
      this.startTime = delay;
      this.playState = 2;
    }
    this.seekTime = animationTime - delay;
    // seekTime equals animationTime, so this first frame runs at fraction 0; a zero duration gives
    // fraction 1 instead.
    animationFrame(animationTime);
    // Back to state 0 with startTime 0, so the next animationFrame call anchors seekTime at its
    // own clock reading and resets startTime to -1.
    this.playState = 0;
    this.running = true;
    ArrayList list2 = this.stateCallbacks;
    if (list2 != null) {
      ArrayList clone2 = (ArrayList) list2.clone();
      int size3 = clone2.size();
      for (int i2 = 0; i2 < size3; i2++) {
        ((StateCallback) clone2.get(i2)).onCommit(this);
      }
    }
    // Each thread keeps one handler, and message 0 is posted on every start.
    Handler handler = (AnimationHandler) handlerHolder.get();
    if (handler == null) {
      handler = new AnimationHandler();
      handlerHolder.set((Object) handler);
    }
    handler.sendEmptyMessage(0);
  }

  public final void addListener(ValueListener listener) {
    if (this.listeners == null) {
      this.listeners = new ArrayList();
    }
    this.listeners.add(listener);
  }

  /**
   * values must be set beforehand, because values.length is read without a null check; listeners
   * are told in list order after every holder is updated.
   */
  public void animateValue(float fraction) {
    float interp = this.interpolator.getInterpolation(fraction);
    PropertyHolder[] values = this.values;
    int length = values.length;
    for (int i = 0; length > i; i++) {
      values[i].calculateValue(interp);
    }
    if (this.listeners != null) {
      int size = this.listeners.size();
      for (int i2 = 0; size > i2; i2++) {
        ValueListener listener = (ValueListener) this.listeners.get(i2);
        listener.onAnimationUpdate(this);
      }
    }
  }

  /**
   * Returns true only when the fraction reaches 1 and repeatCount is non-negative; states other
   * than 0, 1 and 2 return false without animating.
   */
  public final boolean animationFrame(long currentTime) {
    int state = this.playState;
    boolean done = true;
    if (state == 0) {
      this.playState = 1;
      long delay = this.startTime;
      // A startTime of -1 anchors at the current time; a non-negative startTime places seekTime
      // that many milliseconds back and is then used up.
      if (delay < 0L) {
        this.seekTime = currentTime;
      } else {
        this.seekTime = currentTime - delay;
        this.startTime = -1L;
      }
      state = 1;
    }
    if (state != 1 && state != 2) {
      return false;
    }
    long duration = this.duration;
    // Example: duration 300, seekTime 1000 and currentTime 1150 give 0.5; a zero duration jumps
    // straight to 1.
    float fraction = duration > 0L ? (float) (currentTime - this.seekTime) / duration : 1.0F;
    if (fraction >= 1.0F) {
      // 450 ms into a 300 ms run gives 1.5, which is clamped to 1 and ends the run.
      if (this.repeatCount >= 0) {
        fraction = Math.min(fraction, 1.0F);
      } else {
        if (this.stateCallbacks != null) {
          int size = this.stateCallbacks.size();
          for (int j = 0; j < size; j++) {
            ((StateCallback) this.stateCallbacks.get(j)).getClass();
          }
        }
        // A negative repeatCount wraps instead: fraction 1.5 adds 1 to repeatCount, keeps 0.5 and
        // moves seekTime forward one duration.
        this.repeatCount += (int) fraction;
        fraction %= 1.0F;
        this.seekTime += this.duration;
        done = false;
      }
    } else {
      done = false;
    }
    animateValue(fraction);
    return done;
  }

  /**
   * Builds on super.copy(), then gives the copy its own listener list holding the same listener
   * objects. It resets the copy's timing and init state and duplicates every holder, indexing the
   * duplicates by property name.
   */
  public AnimatorHandle copyAnimator() {
    AnimatorHandle match = (AnimatorHandle) super.copy();
    if (this.listeners != null) {
      ArrayList listeners = this.listeners;
      match.listeners = new ArrayList();
      int numListeners = listeners.size();
      for (int i = 0; i < numListeners; i++) {
        match.listeners.add((ValueListener) listeners.get(i));
      }
    }
    match.startTime = -1;
    match.repeatCount = 0;
    match.initialized = false;
    match.playState = 0;
    match.started = false;
    PropertyHolder[] values = this.values;
    if (values != null) {
      int numValues = values.length;
      match.values = new PropertyHolder[numValues];
      match.valuesByName = new HashMap(numValues);
      for (int i = 0; i < numValues; i++) {
        PropertyHolder newValuesHolder = values[i].duplicate();
        match.values[i] = newValuesHolder;
        match.valuesByName.put(newValuesHolder.propertyName, newValuesHolder);
      }
    }
    return match;
  }

  /**
   * Resets playState to idle; onCancel reaches callbacks only if the animator was running, through
   * a snapshot of the list.
   */
  public final void removeFromFrame() {
    ((ArrayList) runningAnimators.get()).remove(this);
    ((ArrayList) animating.get()).remove(this);
    ((ArrayList) delayed.get()).remove(this);
    this.playState = 0;
    if (this.running) {
      ArrayList endListeners = this.stateCallbacks;
      if (endListeners != null) {
        ArrayList tmpListeners = (ArrayList) endListeners.clone();
        int numListeners = tmpListeners.size();
        for (int i = 0; i < numListeners; i++) {
          ((StateCallback) tmpListeners.get(i)).onCancel(this);
        }
      }
    }
    this.running = false;
  }

  /**
   * Runs once until setValues, setFloatValues or a copy clears initialized. A holder without a
   * blender gets the int or float accessor by its value type, and any blender found is also stored
   * as its keyframes' buffer; holders of other types keep a null blender.
   */
  public void initValues() {
    if (!this.initialized) {
      int numValues = this.values.length;
      for (int i = 0; i < numValues; i++) {
        PropertyHolder valuesHolder = this.values[i];
        FloatBlender blender = valuesHolder.interpolator;
        if (blender == null) {
          Class valueType = valuesHolder.valueType;
          blender = valueType == Integer.class ? PropertyHolder.intAccessor : valueType == Float.class ? PropertyHolder.floatAccessor : null;
          valuesHolder.interpolator = blender;
        }
        if (blender != null) {
          valuesHolder.keyframes.buffer = blender;
        }
      }
      this.initialized = true;
    }
  }

  /**
   * Zero is allowed and makes every frame fraction 1; a negative value goes to ErrorThrower with
   * the value in the message, and null is returned only if that call returns.
   */
  public AnimatorHandle setDuration(long duration) {
    if (duration >= 0L) {
      this.duration = duration;
      return this;
    }
    ErrorThrower.throwIllegalArgumentMessage(StringBuilders.prefixed(duration, "Animators cannot have negative duration: "));
    return null;
  }

  /**
   * When holders already exist, only the first one is updated; otherwise a float holder with an
   * empty property name is created. Clearing initialized makes the blenders resolve again.
   */
  public void setFloatValues(float... values) {
    if (values.length == 0) {
      return;
    }
    if (this.values != null && this.values.length != 0) {
      this.values[0].setFloatValues(values);
    } else {
      this.setValues(new FloatPropertyHolder("", values));
    }
    this.initialized = false;
  }

  /**
   * Indexes holders by property name; with duplicate names the later holder wins in valuesByName.
   */
  public final void setValues(PropertyHolder... values) {
    int numValues = values.length;
    this.values = values;
    this.valuesByName = new HashMap(numValues);
    for (PropertyHolder valuesHolder : values) {
      this.valuesByName.put(valuesHolder.propertyName, valuesHolder);
    }
    this.initialized = false;
  }

  @Override
  public String toString() {
    // One line per holder follows this identity header.
    String returnVal = "ValueAnimator@" + Integer.toHexString(this.hashCode());
    if (this.values != null) {
      for (int i = 0; i < this.values.length; i++) {
        returnVal = returnVal + "\n    " + this.values[i].toString();
      }
    }
    return returnVal;
  }

  static {
    handlerHolder = new ThreadLocal();
    runningAnimators = new AnimatorListLocal((byte)1);
    animating = new AnimatorListLocal((byte)2);
    delayed = new AnimatorListLocal((byte)3);
    ended = new AnimatorListLocal((byte)4);
    canceled = new AnimatorListLocal((byte)5);
    DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();
  }
}
