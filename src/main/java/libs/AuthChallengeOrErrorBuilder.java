package libs;

import cast.chromecast.CastChannel$AuthChallenge;
import cast.chromecast.CastChannel$AuthError;

/**
 * Builder of the Cast channel's one-enum messages, chosen by kind: 0 AuthChallenge
 * (hashAlgorithm), 1 AuthError (errorType). Merging takes the other message's set field and
 * appends its unknown fields.
 */
public final class AuthChallengeOrErrorBuilder extends AbstractSettings {
    public final byte kind;
    public int bitField0;
    /** hashAlgorithm for kind 0, errorType for kind 1. */
    public int value;

    public AuthChallengeOrErrorBuilder(byte kind) {
        this.kind = kind;
        this.value = kind == 0 ? 2 : 1;
    }

    /** Merges challenge into this builder. */
    public final void mergeChallenge(CastChannel$AuthChallenge challenge) {
        if (challenge == CastChannel$AuthChallenge.defaultInstance) {
            return;
        }
        if ((challenge.bitField0 & 0x1) == 0x1) {
            this.bitField0 |= 0x1;
            this.value = challenge.hashAlgorithm;
        }
        this.defaults = this.defaults.concat(challenge.unknownFields);
    }

    /** Merges error into this builder. */
    public final void mergeError(CastChannel$AuthError error) {
        if (error == CastChannel$AuthError.defaultInstance) {
            return;
        }
        if ((error.bitField0 & 0x1) == 0x1) {
            this.bitField0 |= 0x1;
            this.value = error.errorType;
        }
        this.defaults = this.defaults.concat(error.unknownFields);
    }

    /** The AuthChallenge built so far, set or not. */
    public final CastChannel$AuthChallenge buildChallenge() {
        CastChannel$AuthChallenge challenge = new CastChannel$AuthChallenge(this);
        challenge.hashAlgorithm = this.value;
        challenge.bitField0 = this.bitField0 & 0x1;
        return challenge;
    }

    /** The AuthError built so far, set or not. */
    public final CastChannel$AuthError buildError() {
        CastChannel$AuthError error = new CastChannel$AuthError(this);
        error.errorType = this.value;
        error.bitField0 = this.bitField0 & 0x1;
        return error;
    }
}
