package libs;

public class Collectors {
}
