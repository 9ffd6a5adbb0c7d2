package libs;

public final class ProtocolModeSelector extends EngineProvider {

    public final byte mode;

    public ProtocolModeSelector(byte mode) {
        super((byte) 3);
        this.mode = mode;
    }

    @Override
    public final PoolNode createEngine() {
        // Mode 1 makes the array pool's keys; any other mode makes bitmap size and config keys.
        switch (this.mode) {
            case 0: {
                return new BitmapKey(this);
            }
            case 1: {
                return new ArrayPoolKey(this);
            }
            default: {
                return new BitmapKey(this);
            }
        }
    }
}
