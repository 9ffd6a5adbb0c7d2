package libs;

public interface ErrorReporter {
}
