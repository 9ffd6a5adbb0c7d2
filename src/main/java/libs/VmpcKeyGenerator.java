package libs;

public class VmpcKeyGenerator extends BaseHmacProvider {
    public VmpcKeyGenerator() {
        super("VMPC", 128, new SecureRandomParams());
    }
}
