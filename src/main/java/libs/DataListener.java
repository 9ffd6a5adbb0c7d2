package libs;

public class DataListener {
}
