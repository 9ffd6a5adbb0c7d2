package libs;

public class Data {
}
