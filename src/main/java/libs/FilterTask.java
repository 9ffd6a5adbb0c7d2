package libs;

public class FilterTask {
}
