/*
 * Registers the MD2 digest, its alias entries and HMAC classes into the given table, passing each
 * helper call's result on to the next.
 */
package libs;

public class MD2MessageDigestProvider
  extends ProviderRegistrar2
{
  @Override
  public final void configure(PathActionHandler paramAlgorithms)
  {
    addHmacAlgorithm(paramAlgorithms, "MD2", MiscUtils.appendAndLog(MiscUtils.logAndBuild(Md2Digest.class, paramAlgorithms, "MessageDigest.MD2", "Alg.Alias.MessageDigest."), Constants.md2, paramAlgorithms, "MD2", Md2HashMac.class), HmacMd2Mac.class.getName());
  }
}
