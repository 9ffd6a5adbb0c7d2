package libs;

public class DropListener {
}
