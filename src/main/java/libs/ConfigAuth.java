package libs;

import java.util.Enumeration;

/**
 * Sequence of an {@link Asn1ObjectIdentifier} element followed by an optional
 * {@link Asn1Encodable} element. It is encoded again with the same kind of sequence it was read
 * from.
 */
public final class ConfigAuth extends Asn1Object implements Constants
{
    public final Asn1ObjectIdentifier app;

    public Asn1Encodable core;
    public boolean hybridMode = true;


    /**
     * Returns obj itself when it is already a ConfigAuth, null for null, and otherwise parses obj
     * as a sequence.
     */
    public static ConfigAuth fromAny(java.lang.Object obj)
    {

        if (obj instanceof ConfigAuth)
            return (ConfigAuth) obj;

        if (obj != null)
            return new ConfigAuth(Param.fromObject(obj));

        return null;

    }

    @Override
    public final Theme toPrimitive() {

        // The Asn1ObjectIdentifier element always comes first; core follows with tag number 0 only
        // when it is set.
        Init init = new Init((byte) 0);

        init.addCore(app);
        if (core != null) init.addCore(new HeightSpec(true, 0, core));

        // The output keeps the sequence kind that was read, so a decoded value is encoded again
        // the same way.
        if (hybridMode)
            return new SequenceParam(init);
        else
            return new GroupNode(init);
    }


    public ConfigAuth(Asn1ObjectIdentifier password, Asn1Object core)
    {
        this.app = password;
        this.core = core;
    }


    public ConfigAuth(Param seq)
    {
        Enumeration e = seq.elements();
        this.app = (Asn1ObjectIdentifier) e.nextElement();
        if (e.hasMoreElements())
        {
            this.core = ((Height) e.nextElement()).getObject();
        }

        // Only a SequenceParam source sets hybridMode; any other sequence kind clears it.
        this.hybridMode = seq instanceof SequenceParam;
    }
}
