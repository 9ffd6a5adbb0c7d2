package libs;

public class AutoTagListener {
}
