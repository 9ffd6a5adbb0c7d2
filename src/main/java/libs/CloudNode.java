/*
 * Builds one node of a remote file tree from a NodeInfo record and a map of keys. Types 2, 3, 4
 * and 100 stand for fixed root folders: they take a localized display path and a fixed name and
 * stop there. Type -2 keeps only the copied basic fields. Any other type goes down the decryption
 * path. That path finds the parent key by handle, decrypts the node key, and uses the derived AES
 * key to decrypt the attribute blob. The node's name is read from that blob, and a file id is
 * taken from the file attributes.
 */
package libs;

import com.fenbemex.beta.R;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudNode {
    /**
     * Matches digits, then ":0*", then a run without slashes; group 2 becomes fileId, so
     * "12:0*abc/x" gives "abc".
     */
    public static final Pattern KEY_PATTERN = Pattern.compile("(\\d*):0\\*([^/]+)");
    public final String handle;
    public final int type;
    public String encryptedKey;
    public String decryptedKey;
    public String displayPath;
    public String keyId;
    public long size;
    public long timestamp;
    /**
     * Stays empty unless the file attributes contain a KEY_PATTERN match.
     */
    public String fileId = "";
    public String name;

    public CloudNode(String handle) {
        this.type = 1;
        this.handle = handle;
    }

    public CloudNode(LinkedHashMap map, NodeInfo nodeInfo, int type) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, JSONException {
        this.type = type;
        this.keyId = nodeInfo.keyId;
        this.encryptedKey = nodeInfo.encryptedKey;
        this.handle = nodeInfo.handle;
        this.size = nodeInfo.size;
        this.timestamp = nodeInfo.timestamp;
        // Nodes of type -2 carry only the basic fields
        if (type != -2) {
            // Each root-folder case returns early, so no key or attribute decoding happens for
            // these types.
            switch (type) {
                case 2:
                    this.displayPath = LocaleHelper.getString(R.string.files);
                    this.name = "files";
                    return;
                case 3:
                    this.displayPath = LocaleHelper.getString(R.string.shared);
                    this.name = "shared";
                    return;
                case 4:
                    this.displayPath = LocaleHelper.getString(R.string.trash);
                    this.name = "trash";
                    return;
                default:
                    switch (type) {
                        case 100:
                            this.displayPath = LocaleHelper.getString(R.string.home);
                            this.name = "home";
                            return;
                    }
            }
            // keyString is expected in the form "handle:encodedKey"; the part before the first
            // colon is the fallback handle when keyHandle is empty.
            String keyString = nodeInfo.keyString;
            String keyHandle = nodeInfo.keyHandle;
            int indexOf = keyString.indexOf(":");
            if (StringUtils2.isEmpty(keyHandle)) {
                keyHandle = keyString.substring(0, indexOf);
            }
            // Looks up the parent key by handle; a handle missing from the map yields a null key.
            Key key = (Key) map.get(keyHandle);
            String encodedKey = keyString.substring(indexOf + 1);
            // Only the text before the first slash is decrypted; any trailing part is dropped.
            int indexOf2 = encodedKey.indexOf("/");
            if (indexOf2 >= 0) {
                encodedKey = encodedKey.substring(0, indexOf2);
            }
            byte[] nodeKey = CryptoUtil.decryptKey(key, encodedKey);
            this.decryptedKey = StringUtils2.decodeSafe(nodeKey, Charsets2.BINARY);
            // The unpacked bytes, not the raw node key, become the AES key for the attributes.
            byte[] aesKey = CryptoUtil.unpackKey(nodeKey);
            byte[] attributes = ThreadUtils.decode(11, nodeInfo.attributes);
            byte[] decrypted = CryptoUtil.decrypt(new SecretKeySpec(aesKey, "AES"), attributes, 0, attributes.length);
            String attributesText = StringUtils2.decodeSafe(decrypted, Charsets2.TEXT);
            if (attributesText.startsWith("MEGA")) {
                // 125 is the code point of '}', so the JSON runs from after the four-character
                // prefix to the last closing brace.
                int lastIndexOf = attributesText.lastIndexOf(125);
                // Requires the brace to come after the prefix; for a prefix followed by
                // {"n":"a.txt"} the name becomes "a.txt".
                if (lastIndexOf > 4) {
                    this.name = new JSONObject(attributesText.substring(4, lastIndexOf + 1)).getString("n");
                } else {
                    // Without a usable brace, or without the prefix, the whole decrypted text
                    // becomes the name.
                    this.name = attributesText;
                }
            } else {
                this.name = attributesText;
            }
            if (!StringUtils2.isEmpty(nodeInfo.fileAttributes)) {
                try {
                    Matcher matcher = KEY_PATTERN.matcher(nodeInfo.fileAttributes);
                    String[] groups = {"", ""};
                    // With no match both groups stay empty, so fileId is set to "".
                    if (matcher.find()) {
                        groups[0] = matcher.group(1);
                        groups[1] = matcher.group(2);
                    }
                    this.fileId = groups[1];
                } catch (Throwable unused) {
                }
            }
        }
    }
}
