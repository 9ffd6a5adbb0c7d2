package libs;

public class LoggerFactoryAdapter {
}
