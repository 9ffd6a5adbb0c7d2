/*
 * Sets up BaseHmacProvider for VMPC-KSA3 with size 128 and new SecureRandomParams.
 */
package libs;

public class VmpcKsa3KeyGenerator extends BaseHmacProvider {
    public VmpcKsa3KeyGenerator() {
        super("VMPC-KSA3", 128, new SecureRandomParams());
    }
}
