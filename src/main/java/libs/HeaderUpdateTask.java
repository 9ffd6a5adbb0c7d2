package libs;

public class HeaderUpdateTask {
}
