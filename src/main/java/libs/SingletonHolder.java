package libs;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A single enum constant gives one instance per class loader.
 */
public enum SingletonHolder {
    INSTANCE;
    
    public InstanceListener listener;
    
    public final AtomicReference reference = new AtomicReference();

    static {
        // created only for the side effects of its construction
        new DualModeCodec((byte) 8);
    }

    SingletonHolder() {
    }
}
