package libs;

public class JumpListener {
}
