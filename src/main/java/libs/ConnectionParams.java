package libs;

public class ConnectionParams {
}
