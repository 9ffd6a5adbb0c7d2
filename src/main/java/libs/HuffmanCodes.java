package libs;

public class HuffmanCodes {
}
