package libs;

public class AutoTagProgress {
}
