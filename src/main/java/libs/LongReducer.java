package libs;

public class LongReducer {
}
