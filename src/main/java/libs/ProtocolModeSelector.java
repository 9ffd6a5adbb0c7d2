package libs;

public final class ProtocolModeSelector extends EngineProvider {

    public final byte mode;

    public ProtocolModeSelector(byte mode) {
        super((byte) 3);
        this.mode = mode;
    }

    @Override
    public final PoolNode createEngine() {
        // Modes 0 and 1 get dedicated engines; any other byte falls back to FallbackModeEngine.
        switch (this.mode) {
            case 0: {
                return new PrimaryModeEngine(this);
            }
            case 1: {
                return new SecondaryModeEngine(this);
            }
            default: {
                return new FallbackModeEngine(this);
            }
        }
    }
}
