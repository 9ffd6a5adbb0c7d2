package libs;

public class CaseListener {
}
