/*
 * Serializable value that holds a scheme, a key made from secret bytes, that key combined with
 * itself, a second key passed in, and four ChainState objects built from the scheme's paramP and
 * paramS. selectState maps a direction through StringUtils.selectIndex to one of those states.
 * Equality and hashing look only at the scheme, keyA and keyC.
 */
package libs;

import java.io.Serializable;
import java.util.Arrays;

public final class CipherSuite implements Serializable {
    public final SchemeSpec scheme;
    public final KeyBytes keyA;
    public final KeyBytes keyB;
    public final KeyBytes keyC;
    public final ChainState chainStateOne;
    public final ChainState chainStateTwo;
    public final ChainState chainStateThree;
    public final ChainState chainStateFour;

    /**
     * The keyA parameter is stored in keyC, while the keyA field is derived from secret, so
     * this.keyA and keyA are different values here.
     */
    public CipherSuite(SchemeSpec scheme, byte[] secret, KeyBytes keyA) {
        this.scheme = scheme;
        this.keyA = scheme.keyFromBytes(secret);
        this.keyB = this.keyA.combine(this.keyA);
        this.keyC = keyA;
        KeyBytes keyP = scheme.paramP;
        KeyBytes keyS = scheme.paramS;
        // Each ChainState receives this mid-construction; scheme and the three keys are already
        // assigned at this point, but later ChainState fields are not.
        this.chainStateOne = new ChainState(this, 1, keyP, keyS, keyS, (KeyBytes) null, false);
        this.chainStateTwo = new ChainState(this, 2, keyP, keyS, keyS, keyP, false);
        this.chainStateThree = new ChainState(this, 2, keyP, keyS, keyS, keyP, true);
        this.chainStateFour = ChainState.create(this, keyS, keyS, keyP);
    }

    public final ChainState selectState(int dir) {
        // Index 3 and any index outside 0–4 give null, so callers must handle a null state.
        switch (StringUtils.selectIndex(dir)) {
            case 0 -> {
                return this.chainStateOne;
            }
            case 1 -> {
                return this.chainStateTwo;
            }
            case 2 -> {
                return this.chainStateThree;
            }
            case 3 -> {
                return null;
            }
            case 4 -> {
                return this.chainStateFour;
            }

            default -> {
                return null;
            }
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof CipherSuite)) {
            return false;
        } else {
            CipherSuite otherSuite = (CipherSuite) o;
            // keyB and the four chain states are not compared; two suites count as equal when
            // scheme, keyA and keyC match.
            return this.scheme.equals(otherSuite.scheme) && this.keyA.equals(otherSuite.keyA) && this.keyC.equals(otherSuite.keyC);
        }
    }

    @Override
    public final int hashCode() {
        return this.scheme.hashCode() ^ Arrays.hashCode(this.keyA.bytes) ^ Arrays.hashCode(this.keyC.bytes);
    }
}
