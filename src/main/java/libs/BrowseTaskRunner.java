package libs;

public class BrowseTaskRunner {
}
