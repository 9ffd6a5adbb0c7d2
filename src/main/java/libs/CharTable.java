package libs;

public class CharTable {
}
