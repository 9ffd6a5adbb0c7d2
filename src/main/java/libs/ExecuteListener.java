package libs;

public class ExecuteListener {
}
