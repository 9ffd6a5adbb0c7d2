package libs;

public class a72 {
}
