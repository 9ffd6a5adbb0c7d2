/*
 * Holds one of five unrelated value shapes in the same three fields, with kind recording which
 * constructor filled them: a MAC instance (0), a name with bytes and a number (1), a PEM key type
 * with items and data (2), a service component (3), or a parsed HTTP status line (4). Each reader
 * casts target and name to the type its kind implies. So initKey works only on kind 0, toBundle
 * only on kind 3, and toString's custom form only on kind 4; any other kind fails the cast or gets
 * the default string.
 */
package libs;

import android.content.ComponentName;
import android.os.Bundle;

import java.io.Serializable;
import java.net.ProtocolException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ConnectionInfo {
    /**
     * Set once by the constructor and never changed; toString switches on it, and the other
     * members assume it matches their casts.
     */
    public final byte kind;
    /**
     * A Mac, byte[], ArrayList, ComponentName or HttpProtocol, depending on kind.
     */
    public final java.lang.Object target;
    /**
     * The algorithm name, a plain name, key data bytes, a process name or a status message,
     * depending on kind; toBundle needs a non-null String here.
     */
    public Serializable name;
    /**
     * The MAC length in bytes, the caller's number, the key type, the version code (1 for
     * components) or the HTTP status code.
     */
    public int code;

    public ConnectionInfo(java.lang.String algorithm) {
        this.kind = 0;
        this.name = algorithm;
        try {
            Mac mac = javax.crypto.Mac.getInstance(algorithm);
            this.target = mac;
            // getMacLength gives the tag size in bytes, for example 32 for HmacSHA256.
            this.code = mac.getMacLength();
        } catch (NoSuchAlgorithmException e) {
            ErrorThrower.throwRuntime(e);
            // Ends this path so the final field target is never left unassigned.
            throw null;
        }
    }

    /**
     * Accepts "HTTP/1.0 ", "HTTP/1.1 " or "ICY ", then a three-character code and an optional
     * space plus reason; "HTTP/1.1 200 OK" gives HTTP_1_1, 200 and "OK". Every malformed line
     * raises ProtocolException with the line appended.
     */
    public static ConnectionInfo parseStatusLine(java.lang.String line) throws ProtocolException {
        HttpProtocol protocol;
        int statusLineStart;
        if (line.startsWith("HTTP/1.")) {
            statusLineStart = 9;
            if (line.length() < 9 || line.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(line));
            }
            // Index 7 holds the minor version digit and index 8 must be a space: '0' gives
            // HTTP_1_0, '1' gives HTTP_1_1, and anything else is rejected.
            int httpMinorVersion = line.charAt(7) - 48;
            if (httpMinorVersion != 0) {
                if (httpMinorVersion == 1) {
                    protocol = HttpProtocol.HTTP_1_1;
                } else {
                    throw new ProtocolException("Unexpected status line: ".concat(line));
                }
            } else {
                protocol = HttpProtocol.HTTP_1_0;
            }
        } else if (line.startsWith("ICY ")) {
            // ICY replies carry no version, so they count as HTTP/1.0 and the code starts at index
            // 4.
            protocol = HttpProtocol.HTTP_1_0;
            statusLineStart = 4;
        } else {
            throw new ProtocolException("Unexpected status line: ".concat(line));
        }
        if (line.length() < statusLineStart + 3) {
            throw new ProtocolException("Unexpected status line: ".concat(line));
        }
        int code;
        try {
            // Exactly three characters form the code, so "HTTP/1.1 404 Not Found" parses
            // substring(9, 12) = "404".
            code = Integer.parseInt(line.substring(statusLineStart, statusLineStart + 3));
        } catch (NumberFormatException e) {
            throw new ProtocolException("Unexpected status line: ".concat(line));
        }
        int statusLineStart2 = statusLineStart + 3;
        java.lang.String message;
        // A reason must follow a single space; "HTTP/1.1 200" gives an empty message and "HTTP/1.1
        // 200x" is rejected.
        if (line.length() > statusLineStart2) {
            if (line.charAt(statusLineStart2) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(line));
            }
            message = line.substring(statusLineStart2 + 1);
        } else {
            message = "";
        }
        return new ConnectionInfo(protocol, code, message);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Valid only for kind 3, where target is the service ComponentName.
        bundle.putParcelable("shizuku:user-service-arg-component", (ComponentName) this.target);
        bundle.putBoolean("shizuku:user-service-arg-debuggable", false);
        bundle.putInt("shizuku:user-service-arg-version-code", this.code);
        bundle.putBoolean("shizuku:user-service-arg-daemon", true);
        bundle.putBoolean("shizuku:user-service-arg-use-32-bit-app-process", false);

        java.lang.String processName = (java.lang.String) this.name;
        if (processName != null) {
            bundle.putString("shizuku:user-service-arg-process-name", processName);
            return bundle;
        }
        // A null process name is rejected here instead of being written into the bundle.
        LongReducer.throwNullPointer("process name suffix must not be null");
        return null;
    }


    /**
     * Valid only on a kind 0 instance; keys the Mac with the raw bytes under the algorithm name
     * kept in name.
     */
    public void initKey(byte[] key) {
        try {
            ((Mac) this.target).init(new SecretKeySpec(key, (java.lang.String) this.name));
        } catch (InvalidKeyException e) {
            ErrorThrower.throwRuntime(e);
        }
    }

    @Override
    public java.lang.String toString() {
        switch (this.kind) {
            case 4: {
                java.lang.String message = (java.lang.String) this.name;
                HttpProtocol protocol = (HttpProtocol) this.target;
                StringBuilder sb = new StringBuilder();
                // Any protocol other than HTTP_1_0 prints as HTTP/1.1, and an empty message still
                // leaves a trailing space, as in "HTTP/1.1 200 ".
                sb.append(protocol == HttpProtocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1");
                sb.append(' ');
                sb.append(this.code);
                sb.append(' ');
                sb.append(message);
                return sb.toString();
            }
            default:
                return super.toString();
        }
    }

    public ConnectionInfo(java.lang.String name, byte[] data, int code) {
        this.kind = 1;
        this.name = name;
        this.target = data;
        this.code = code;
    }

    public ConnectionInfo(int keyType, ArrayList items, byte[] data) {
        this.kind = 2;
        // A key type of 0 is refused with a null-pointer style error, and the throw below ends
        // that path.
        if (keyType == 0) {
            LongReducer.throwNullPointer("PEM Key Type required");
            throw null;
        } else {
            this.code = keyType;
            this.target = items;
            this.name = data;
        }
    }

    public ConnectionInfo(HttpProtocol protocol, int code, java.lang.String message) {
        this.kind = 4;
        this.target = protocol;
        this.code = code;
        this.name = message;
    }

    public ConnectionInfo(ComponentName serviceComponent) {
        this.kind = 3;
        this.code = 1;
        this.target = serviceComponent;
    }
}
