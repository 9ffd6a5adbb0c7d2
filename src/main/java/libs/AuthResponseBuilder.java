package libs;

import cast.chromecast.CastChannel$AuthResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder of the Cast channel's AuthResponse. Merging takes the other message's set fields, appends
 * its intermediate certificates and its unknown fields.
 */
public final class AuthResponseBuilder extends AbstractSettings {
    public int bitField0;
    public CastMode signature = CastMode.X;
    public CastMode certificate = CastMode.X;
    public List intermediateCerts = new ArrayList();
    public int hashAlgorithm = 2;

    /** Merges response into this builder. */
    public final void mergeFrom(CastChannel$AuthResponse response) {
        if (response == CastChannel$AuthResponse.defaultInstance) {
            return;
        }
        if ((response.bitField0 & 0x1) == 0x1) {
            this.bitField0 |= 0x1;
            this.signature = response.signature;
        }
        if ((response.bitField0 & 0x2) == 0x2) {
            this.bitField0 |= 0x2;
            this.certificate = response.certificate;
        }
        this.intermediateCerts.addAll(response.intermediateCerts);
        if ((response.bitField0 & 0x4) == 0x4) {
            this.bitField0 |= 0x4;
            this.hashAlgorithm = response.hashAlgorithm;
        }
        this.defaults = this.defaults.concat(response.unknownFields);
    }

    /** The AuthResponse built so far, set or not. */
    public final CastChannel$AuthResponse build() {
        CastChannel$AuthResponse response = new CastChannel$AuthResponse(this);
        response.signature = this.signature;
        response.certificate = this.certificate;
        response.intermediateCerts = Collections.unmodifiableList(new ArrayList(this.intermediateCerts));
        response.hashAlgorithm = this.hashAlgorithm;
        response.bitField0 = this.bitField0;
        return response;
    }
}
