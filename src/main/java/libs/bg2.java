package libs;

public class bg2 {
}
