package libs;

public class LogSender {
}
