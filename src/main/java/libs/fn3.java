package libs;

public class fn3 {
}
