/*
 * Produces Diffie-Hellman key pairs through the JCA KeyPairGenerator interface, resolving domain
 * parameters only on the first generateKeyPair call after setup. Parameters come from a
 * DHParameterSpec passed to initialize, else from a spec table looked up by key size, else from
 * new DsaParamGenerator output kept in a static cache that every instance shares under cacheLock.
 * The resolved parameters go into a DhKeyPairEngine, which makes each pair, and the raw keys are
 * wrapped as JCA keys. Calling initialize with a strength clears that state so the next pair
 * resolves again.
 */
package libs;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Hashtable;

import javax.crypto.spec.DHParameterSpec;

public class DhKeyPairGenerator
     extends KeyPairGenerator
{
    /**
     * Maps an Integer key size to DhKeyGenParameters; only parameters generated here are stored,
     * never those found in the spec table.
     */
    public final static Hashtable       keyParamCache = new Hashtable();
    public final static java.lang.Object cacheLock = new java.lang.Object();

    public DhKeyGenParameters params;
    public final DhKeyPairEngine generator = new DhKeyPairEngine((byte) 0);

    /**
     * Used when initialize has not set a size.
     */
    public int             keySize = 1024;
    public final int     certainty = 20;
    public SecureRandom    random = new SecureRandom();
    /**
     * False makes the next generateKeyPair resolve parameters for keySize and push them into the
     * generator.
     */
    public boolean         initialized = false;

    public DhKeyPairGenerator()
    {
        super("DH");
    }

    @Override
    public final KeyPair generateKeyPair()
    {
        if (!initialized)
        {
            Integer paramsKey = keySize;

            // This check runs without the lock so a cached size skips it.
            if (keyParamCache.containsKey(paramsKey))
            {
                params = (DhKeyGenParameters)keyParamCache.get(paramsKey);
            }
            else
            {
                DHParameterSpec spec = AesCmacProvider.specTable.lookupSpec(keySize);

                if (spec != null)
                {
                    params = new DhKeyGenParameters(this.random,
                            new DhDomainParams(spec.getL(), spec.getP(), spec.getG()));
                }
                else
                {
                    synchronized (cacheLock)
                    {
                        // Checked again under the lock, because another thread may have stored
                        // this size since the unlocked check.
                        if (keyParamCache.containsKey(paramsKey))
                        {
                            params = (DhKeyGenParameters)keyParamCache.get(paramsKey);
                        }
                        else
                        {
                            DsaParamGenerator pGen = new DsaParamGenerator();
                            pGen.pBits = keySize;
                            pGen.qBits = certainty;
                            pGen.random = this.random;
                            DhDomainParams dhParams = pGen.generateParameters();

                            params = new DhKeyGenParameters(this.random, dhParams);

                            keyParamCache.put(paramsKey, params);
                        }
                    }
                }
            }

            // The engine reads these parameters for this and every later pair until initialize is
            // called again.
            generator.params = params;
            initialized = true;
        }

        ConverterPair pair = generator.generate();
        DhPrivateKey privateKey = (DhPrivateKey)pair.first;
        DhPublicKey publicKey = (DhPublicKey)pair.second;

        return new KeyPair(new DhPrivateKeyWrapper(privateKey), new DhPublicKeyWrapper(publicKey));
    }


    @Override
    public final void initialize(
        AlgorithmParameterSpec params,
        SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        if (params instanceof DHParameterSpec)
        {
            DHParameterSpec     dhP = (DHParameterSpec)params;

            this.params = new DhKeyGenParameters(random,
                    new DhDomainParams(dhP.getL(), dhP.getP(), dhP.getG()));
            this.generator.params = this.params;
            initialized = true;
        }
        else
        {
            Dispatcher.throwInvalidAlgorithmParameter("parameter object not a DHParameterSpec");
        }
    }

    /**
     * Clears any parameters set before, so the next pair is resolved again for this key size and
     * random.
     */
    @Override
    public final void initialize(
        int strength,
        SecureRandom random)
    {
        this.keySize = strength;
        this.random = random;
        initialized = false;
    }
}
