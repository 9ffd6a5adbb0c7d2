package libs;

public class ByteStream {
}
