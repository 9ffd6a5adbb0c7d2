package libs;

public class ItemUtils {
}
