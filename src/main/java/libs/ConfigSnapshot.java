/*
 * Final class whose constructor takes a SnapshotSource and reads its second field.
 */
package libs;

public final class ConfigSnapshot {

    public ConfigSnapshot(SnapshotSource source) {
        int value = source.second;
    }
}
