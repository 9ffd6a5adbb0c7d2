package libs;

public class Diagnostics5 {
}
