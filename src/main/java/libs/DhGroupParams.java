package libs;

public class DhGroupParams {
}
