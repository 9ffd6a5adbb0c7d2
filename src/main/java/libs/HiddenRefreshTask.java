package libs;

public class HiddenRefreshTask {
}
