package libs;

public class CreateOption {
}
