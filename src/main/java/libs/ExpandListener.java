package libs;

public class ExpandListener {
}
