package libs;

import org.json.JSONObject;

/**
 * One node of a MEGA file listing (an entry of the "f" array): handle, owner key id, the
 * encrypted key ("k": key handle ':' encrypted key), the encrypted attributes, size, time and the
 * file attributes (thumbnail ids).
 */
public final class NodeInfo {
    public final java.lang.String handle;
    public final java.lang.String keyId;
    public final java.lang.String keyString;
    public final java.lang.String keyHandle;
    public final java.lang.String encryptedKey;
    public final java.lang.String attributes;
    public final java.lang.String fileAttributes;
    public final long size;
    public final long timestamp;

    public NodeInfo(JSONObject node) {
        this.handle = node.optString("h");
        this.keyId = node.optString("u");
        this.keyString = node.optString("k");
        int colon = keyString.indexOf(':');
        this.keyHandle = colon > 0 ? keyString.substring(0, colon) : "";
        this.encryptedKey = colon >= 0 ? keyString.substring(colon + 1) : keyString;
        this.attributes = node.optString("a");
        this.fileAttributes = node.optString("fa");
        this.size = node.optLong("s");
        this.timestamp = node.optLong("ts");
    }
}
