package libs;

/**
 * Gets notified about updates on value changes.
 */
public interface FloatValueListener {

    /**
     * Called when the value was updated.
     *
     * @param value the new value
     */
    void onValueChanged(float value);

}
