package libs;

public class ListenerHolder {
}
