package libs;

import java.util.ArrayList;

/**
 * Global list of PartitionKind instances. Two built-in entries are added when the class loads,
 * before any register call.
 */
public abstract class ProviderRegistry {
    public static final ArrayList providers = new ArrayList();

    static {
        PartitionKind awsS3Provider = new PartitionKind((byte) 0);
        synchronized (ProviderRegistry.class) {
            providers.add(awsS3Provider);
        }
        PartitionKind opduProvider = new PartitionKind((byte) 1);
        synchronized (ProviderRegistry.class) {
            providers.add(opduProvider);
        }
    }

    /**
     * Entries are appended in call order. A repeated instance is stored again.
     */
    public static synchronized void register(PartitionKind partitionKind) {
        synchronized (ProviderRegistry.class) {
            providers.add(partitionKind);
        }
    }
}
