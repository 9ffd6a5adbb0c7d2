package libs;

public class Rc6CipherSpec extends BaseCipher {
    public Rc6CipherSpec() {
		// The cipher is always backed by a new Rc2Engine.
		super(new BufferConfig(new Rc2Engine()), 0, 1, 64, 8);
    }
}
