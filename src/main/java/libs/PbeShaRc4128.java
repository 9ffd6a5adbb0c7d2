/*
 * Key factory named PBEWithSHAAnd128BitRC4, configured with the RC4 spec constant and fixed
 * superclass arguments.
 */
package libs;

public class PbeShaRc4128 extends PbeKeyFactory
{
    public PbeShaRc4128()
    {
        super("PBEWithSHAAnd128BitRC4", Constants.RC4_SPEC, true, 2, 1, 128, 0);
    }
}
