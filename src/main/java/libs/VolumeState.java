package libs;

import java.util.Arrays;

/**
 * Represents a volume state.
 */
public final class VolumeState {
  /** Level value for this {@link VolumeState} */
  public final Float level;

  /** Whether or not the device is muted */
  public final boolean muted;

  /** Increment value for this volume */
  public final Float increment;

  /** Incremental interval for this volume */
  public final Double stepInterval;

  /** Volume control type */
  public final java.lang.String controlType;

  /**
   * Creates volume state. A non-positive increment or step interval falls back to 0.05.
   *
   * @param level level value for this {@link VolumeState}
   * @param muted whether or not the device is muted
   * @param increment increment value for this volume
   * @param stepInterval incremental interval for this volume
   * @param controlType volume control type
   */
  public VolumeState(
          Float level, boolean muted, Float increment, Double stepInterval, java.lang.String controlType) {
    // Shared fallback for increment and stepInterval; the double field gets it widened from float.
    Float defaultStepInterval = 0.05F;
    this.level = level;
    this.muted = muted;
    // Unboxing means a null increment or stepInterval throws NullPointerException; zero and
    // negatives take the fallback.
    this.increment = increment > 0 ? increment : defaultStepInterval;
    // Widened from float, the fallback is 0.05000000074505806 rather than 0.05, and equals
    // compares exactly.
    this.stepInterval = stepInterval > 0 ? stepInterval : defaultStepInterval.doubleValue();
    this.controlType = controlType;
  }

  /**
   * Creates a volume state with level -1, unmuted, and default attenuation settings.
   */
  public VolumeState() {
    // Level -1 marks this default; stepInterval copies the increment widened to double, matching
    // the other constructor's fallback.
    this.level = -1.0F;
    this.muted = false;
    this.increment = 0.05F;
    this.stepInterval = this.increment.doubleValue();
    this.controlType = "attenuation";
  }

  @Override
  public boolean equals(java.lang.Object obj) {
    if (obj != null) {
      if (obj == this) {
        return true;
      }
      if (obj instanceof VolumeState) {
        VolumeState other = (VolumeState) obj;

        // All fields compare null-safely.
        return (level == null ? other.level == null : level.equals(other.level))
                && muted == other.muted
                && (increment == null ? other.increment == null : increment.equals(other.increment))
                && (stepInterval == null ? other.stepInterval == null : stepInterval.equals(other.stepInterval))
                && (controlType == null ? other.controlType == null : controlType.equals(other.controlType));
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes exactly the five fields equals compares, keeping the two consistent.
    return Arrays.hashCode(new java.lang.Object[] {level, muted, increment, stepInterval, controlType});
  }

  @Override
  public java.lang.String toString() {
    StringBuilder result = new StringBuilder();

    result.append("Volume{");
    result.append("level: ");
    result.append(level);
    result.append(", muted: ");
    result.append(muted);
    result.append(", increment: ");
    result.append(increment);
    result.append(", stepInterval: ");
    result.append(stepInterval);
    result.append(", controlType: ");
    result.append(controlType);
    result.append("}");

    return result.toString();
  }
}
