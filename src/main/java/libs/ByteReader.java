package libs;

public class ByteReader {
}
