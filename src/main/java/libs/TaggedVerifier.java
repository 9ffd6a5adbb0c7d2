/*
 * Pairs a tag byte with a string value. Each check method (appliesTo, matchesHost, verifyKey)
 * returns false for any tag and any arguments. getLine returns the stored value whatever the tag,
 * so the tag never changes a result.
 */
package libs;

import java.security.PublicKey;

public final class TaggedVerifier implements TagVerifier {

    public final byte tag;
    public final java.lang.String value;

    /**
     * Neither argument is checked; a null value comes back as is from getLine.
     */
    public TaggedVerifier(byte tag, java.lang.String value) {
        this.tag = tag;
        this.value = value;
    }

    @Override
    public final boolean appliesTo(VerifyContext source, java.lang.String name) {
        switch (this.tag) {
            case 0:
                return false;
            default:
                return false;
        }
    }

    @Override
    public final boolean matchesHost(java.lang.String s) {
        switch (this.tag) {
            case 0:
                return false;
            default:
                return false;
        }
    }

    @Override
    public final boolean verifyKey(PublicKey publicKey) {
        switch (this.tag) {
            case 0:
                return false;
            default:
                return false;
        }
    }

    @Override
    public final java.lang.String getLine() {
        switch (this.tag) {
            case 0:
                return this.value;
            default:
                return this.value;
        }
    }
}
