package libs;

public class KeyParams {
}
