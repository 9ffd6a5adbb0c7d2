package libs;

public class AppUtils3 {
}
