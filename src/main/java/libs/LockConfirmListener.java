package libs;

public class LockConfirmListener {
}
