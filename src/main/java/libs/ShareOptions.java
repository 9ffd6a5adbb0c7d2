/*
 * Network file system variant whose engine is a BoxFileSystem built from all ten constructor
 * arguments, passed on in order. It offers only SHA-1 for hashes and adds empty direct_link and
 * external_login entries to the parent's defaults.
 */
package libs;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;

public final class ShareOptions extends NetFileSystem {
    @Override
    public final String[] getHashAlgorithms() {
        return new String[]{"SHA-1"};
    }

    public ShareOptions(String tx, Charset elementCharset, boolean enableNameResolutionTestAndNtlmAuthentication, String userAgent, boolean offerExternalFallback, boolean getDataIsAllowed, boolean protocolVersionValid, long getLink, String tokenId, int anyDigestIsChecked) {
        this.engine = new BoxFileSystem(tx, elementCharset, enableNameResolutionTestAndNtlmAuthentication, userAgent, offerExternalFallback, getDataIsAllowed, protocolVersionValid, getLink, tokenId, anyDigestIsChecked);
    }

    @Override
    public final LinkedHashMap getDefaults() {
        LinkedHashMap items = super.getDefaults();
        // put replaces any value the parent already set for these keys.
        items.put("direct_link", "");
        items.put("external_login", "");
        return items;
    }
}
