package libs;

public class DefaultSignerConfig extends SignerConfigBase {
    public DefaultSignerConfig() {
        // The two base flags are fixed as true and false, and the engine wraps a new BinaryWriter.
        super(true, false, new EngineWrapper(new BinaryWriter()));
    }
}
