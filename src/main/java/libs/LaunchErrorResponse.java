package libs;

public class LaunchErrorResponse {
}
