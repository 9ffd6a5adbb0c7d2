package libs;

public class AutoTagCancelListener {
}
