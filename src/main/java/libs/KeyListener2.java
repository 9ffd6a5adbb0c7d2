package libs;

public class KeyListener2 {
}
