package libs;

public class BrowseStateTask {
}
