package libs;

public class ApTask {
}
