package libs;

/**
 * A check for free space before writing: the target's space figures, when known, and whether the
 * user chose to go on regardless.
 */
public final class SpaceRequest {
    public final SpaceInfo spaceInfo;
    public final boolean ignored;

    public SpaceRequest(SpaceInfo spaceInfo, boolean ignored) {
        this.spaceInfo = spaceInfo;
        this.ignored = ignored;
    }
}
