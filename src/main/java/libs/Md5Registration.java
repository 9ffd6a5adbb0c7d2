/*
 * configure registers MD5 with the given provider. The MiscUtils calls tie "MessageDigest.MD5" and
 * its alias prefix to CloneableBuffer, Constants.MD5_ID and Md5HashMac. addHmacAlgorithm adds them
 * together with Md5KeyGenerator's class name, and addHmacAlias maps Algorithms.hmacMd5.
 */
package libs;

public class Md5Registration
		extends ProviderRegistrar2
{

	@Override
	public final void configure(PathActionHandler provider)
	{
		ProviderRegistrar2.addHmacAlgorithm(provider, "MD5", MiscUtils.appendAndLog(
																	MiscUtils.logAndBuild(CloneableBuffer.class, provider, "MessageDigest.MD5", "Alg.Alias.MessageDigest."),
																	Constants.MD5_ID, provider, "MD5",
																	Md5HashMac.class
																   ), Md5KeyGenerator.class.getName());
		ProviderRegistrar2.addHmacAlias("MD5", Algorithms.hmacMd5, provider);
	}
}
