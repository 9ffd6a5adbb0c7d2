package libs;

public class BufferConfig {
}
