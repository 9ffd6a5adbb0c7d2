/*
 * Configures the provider by passing the VMPC-KSA3 cipher and key-generator classes, with their
 * names, to MiscUtils.logTwoClasses.
 */
package libs;

public class VmpcAlgorithmRegistrar
  extends CipherProviderBase
{
  @Override
  public final void configure(PathActionHandler provider)
  {
    MiscUtils.logTwoClasses(VmpcKsa3Cipher.class, provider, "Cipher.VMPC-KSA3", VmpcKsa3KeyGenerator.class, "KeyGenerator.VMPC-KSA3");
  }
}
