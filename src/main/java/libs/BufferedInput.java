package libs;

public class BufferedInput {
}
