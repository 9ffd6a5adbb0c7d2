package libs;

public class DhKeyParams {
}
