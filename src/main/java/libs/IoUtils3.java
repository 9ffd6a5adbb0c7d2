package libs;

public class IoUtils3 {
}
