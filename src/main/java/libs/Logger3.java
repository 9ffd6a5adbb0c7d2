package libs;

public class Logger3 {
}
