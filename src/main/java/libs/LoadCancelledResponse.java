package libs;

public class LoadCancelledResponse {
}
