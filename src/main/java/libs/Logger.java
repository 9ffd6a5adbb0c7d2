package libs;

public class Logger {
}
