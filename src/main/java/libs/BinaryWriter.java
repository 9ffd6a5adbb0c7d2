package libs;

public class BinaryWriter {
}
