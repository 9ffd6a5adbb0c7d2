package libs;

public class InsetsBuilder30 {
}
