package libs;

public class ji3 {
}
