package libs;

public class ItemRemover {
}
