package libs;

public class Logger2 {
}
