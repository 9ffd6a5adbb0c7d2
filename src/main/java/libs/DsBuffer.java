package libs;

public class DsBuffer {
}
