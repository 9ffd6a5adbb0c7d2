package libs;

public class CharsetResolver {
}
