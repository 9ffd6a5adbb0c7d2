package libs;

public class ChecksumClickListener {
}
