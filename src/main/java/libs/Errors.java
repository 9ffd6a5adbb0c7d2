package libs;

public class Errors {
}
