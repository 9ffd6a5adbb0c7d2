package libs;

public class ResultSink {
}
