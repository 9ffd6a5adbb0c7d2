package libs;

public class EmptyDismissListener {
}
