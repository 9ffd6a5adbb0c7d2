package libs;

public class ConfirmListener {
}
