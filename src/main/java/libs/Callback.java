package libs;

public class Callback {
}
