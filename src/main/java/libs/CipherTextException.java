package libs;

public class CipherTextException extends RuntimeException {
}
