package libs;

public abstract class AbstractBase {
}
