package libs;

public class BufferedStream {
}
