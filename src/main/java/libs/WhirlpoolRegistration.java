/*
 * configure first adds the digest entry under the key MessageDigest.WHIRLPOOL with
 * WhirlpoolDigest's class name. It then passes the base name and both MAC class names to
 * addHmacAlgorithm.
 */
package libs;

// Registers the Whirlpool algorithms with a provider.
public class WhirlpoolRegistration extends ProviderRegistrar2 {
    public WhirlpoolRegistration() {
    }

    @Override
    public final void configure(PathActionHandler provider) {
        // The digest entry is added through onPathRenamed as a key and class-name pair.
        provider.onPathRenamed("MessageDigest.WHIRLPOOL", WhirlpoolDigest.class.getName());
        addHmacAlgorithm(provider, "WHIRLPOOL", WhirlpoolMac.class.getName(), HmacWhirlpool.class.getName());
    }
}
