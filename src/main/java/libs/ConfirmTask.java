package libs;

public class ConfirmTask {
}
