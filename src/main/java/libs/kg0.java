package libs;

public class kg0 {
}
