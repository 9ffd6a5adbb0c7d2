package libs;

public class DataConnector {
}
