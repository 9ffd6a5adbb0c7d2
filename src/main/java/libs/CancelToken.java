package libs;

public class CancelToken {
}
