/*
 * Copies first, second and third from a SnapshotSource into a new Snapshot.
 */
package libs;

public final class SnapshotCopy extends Snapshot {
    public SnapshotCopy(SnapshotSource source) {
        this.first = source.first;
        this.second = source.second;
        this.third = source.third;
    }
}
