package libs;

public class KeyParams2 {
}
