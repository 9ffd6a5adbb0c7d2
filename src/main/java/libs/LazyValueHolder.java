package libs;

/**
 * Builds a HeldValue via create on first getCached and reuses it; a null result makes the next
 * call try again.
 */
public abstract class LazyValueHolder {
    public HeldValue cached;

    public abstract HeldValue create();

    public final synchronized HeldValue getCached() {
        HeldValue value = this.cached;
        if (value != null) {
            return value;
        }
        HeldValue created = create();
        this.cached = created;
        return created;
    }
}
