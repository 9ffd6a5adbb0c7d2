package libs;

public class ActionLogger {
}
