package libs;

public class BackgroundTask2 {
}
