package libs;

import javax.crypto.spec.OAEPParameterSpec;

public class DefaultOaepSpec extends OaepCipherBase {
    public DefaultOaepSpec() {
        super(OAEPParameterSpec.DEFAULT);
    }
}
