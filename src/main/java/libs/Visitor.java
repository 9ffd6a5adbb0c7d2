package libs;

/**
 * Callback handed one ErrorInfo per call; its single method makes it lambda-friendly.
 */
public interface Visitor {
    void visit(ErrorInfo errorInfo);
}
