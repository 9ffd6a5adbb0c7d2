package libs;

import java.util.Collections;
import java.util.Set;

/**
 * The certificate pins a client requires, with the chain cleaner that orders a server's chain
 * before the pins are compared. DEFAULT pins nothing.
 */
public final class PinningPolicy {
    public static final PinningPolicy DEFAULT = new PinningPolicy(Collections.emptySet(), null);

    public final Set pins;
    public final DeviceInfo chainCleaner;

    public PinningPolicy(Set pins, DeviceInfo chainCleaner) {
        this.pins = pins;
        this.chainCleaner = chainCleaner;
    }
}
