package libs;

public class DefaultEngine7 extends BaseClient {

    /**
     * Fixed combination of buffer, holder and codec; takes no configuration.
     */
    public DefaultEngine7() {
        super(new DsBuffer(), new PlayerHolder(), new DualModeCodec((byte) 12));
    }
}
