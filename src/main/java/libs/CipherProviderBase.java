package libs;

/**
 * Base of the algorithm registrations: each subclass maps its service names (such as
 * "Cipher.SALSA20" or "Alg.Alias.Mac.VMPC") to implementation class names through the provider it
 * is given.
 */
public abstract class CipherProviderBase {

    public abstract void configure(PathActionHandler provider);
}
