package libs;

public class CodeBlockEncoder {
}
