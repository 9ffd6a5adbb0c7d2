package libs;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public final class NetBiosName {

    public java.lang.String name;
    public java.lang.String scopeId;
    public java.lang.String upperName;
    public int flags;
    public int nameType;
    public static final java.lang.String ENCODING;

    static {
        java.lang.String e = java.lang.System.getProperty("file.encoding");
        ENCODING = SmbConfig.properties.getProperty("jcifs.encoding", e);
    }

    public NetBiosName(java.lang.String name, int nameType, java.lang.String scopeId) {
        this.name = name;
        this.upperName = (name.length() > 15 ? name.substring(0, 15) : name).toUpperCase(Locale.ROOT);
        this.nameType = nameType;
        if (scopeId == null || scopeId.length() <= 0) {
            scopeId = null;
        }
        this.scopeId = scopeId;
        this.flags = 0;
    }

    public NetBiosName() {
    }

    // Each name byte is stored as two characters: 'A' plus the high nibble, 'A' plus the low nibble.
    public final int readWireName(int i, byte[] buffer) {
        java.lang.String str = ENCODING;
        byte[] b = new byte[33];
        int offset = 15;
        int i2 = i;
        int i3 = 0;
        while (i3 < 15) {
            int i4 = i2 + 1;
            b[i3] = (byte) (((buffer[i4] & 255) - 65) << 4);
            i4++;
            b[i3] = (byte) (((buffer[i4] & 255) - 65 & 15) | b[i3]);
            if (b[i3] != 32) {
                offset = i3 + 1;
            }
            i3++;
            i2 = i4;
        }
        try {
            this.upperName = new java.lang.String(b, 0, offset, str);
        } catch (UnsupportedEncodingException e) {
        }
        int i5 = i + 31;
        this.nameType = (((buffer[i5] & 255) - 65) << 4) | (((buffer[i5 + 1] & 255) - 65) & 15);
        i5 = (i5 + 1) + 1;
        int pos = i5 + 1;
        int len = buffer[i5] & 255;
        int consumed;
        if (len == 0) {
            this.scopeId = null;
            consumed = 1;
        } else {
            try {
                StringBuffer scope = new StringBuffer(new java.lang.String(buffer, pos, len, str));
                int i6 = len + pos;
                while (true) {
                    pos = i6 + 1;
                    len = buffer[i6] & 255;
                    if (len == 0) {
                        break;
                    }
                    scope.append('.').append(new java.lang.String(buffer, pos, len, str));
                    i6 = len + pos;
                }
                this.scopeId = scope.toString();
            } catch (UnsupportedEncodingException e2) {
            }
            consumed = pos - i5;
        }
        return consumed + 33;
    }


    public final int writeWireName(int i, byte[] buffer) {
        int i2;
        java.lang.String str = ENCODING;
        buffer[i] = (byte) 32;
        int i3 = i + 1;
        try {
            byte[] b = this.upperName.getBytes(str);
            int offset = 0;
            while (offset < b.length) {
                int i4 = (offset * 2) + i3;
                buffer[i4] = (byte) (((b[offset] & 240) >> 4) + 65);
                buffer[i4 + 1] = (byte) ((b[offset] & 15) + 65);
                offset++;
            }
            // pad the rest of the 15 characters with encoded spaces
            while (offset < 15) {
                i2 = (offset * 2) + i3;
                buffer[i2] = (byte) 67;
                buffer[i2 + 1] = (byte) 65;
                offset++;
            }
            buffer[i + 31] = (byte) (((nameType & 240) >> 4) + 65);
            buffer[i + 32] = (byte) ((nameType & 15) + 65);
        } catch (UnsupportedEncodingException e) {
        }
        i2 = i + 33;
        if (this.scopeId != null) {
            int p;
            buffer[i2] = (byte) 46;
            try {
                i2 = i2 + 1;
                java.lang.System.arraycopy(this.scopeId.getBytes(str), 0, buffer, i2, this.scopeId.length());
            } catch (UnsupportedEncodingException e2) {
            }
            i = this.scopeId.length() + i2;
            i2 = 0;
            buffer[i] = (byte) 0;
            i--;
            int x = i - this.scopeId.length();
            // replace each dot with the length of the label that follows it
            while (true) {
                p = i - 1;
                if (buffer[i] == (byte) 46) {
                    buffer[i] = (byte) i2;
                    i2 = 0;
                } else {
                    i2++;
                }
                if (i <= x) {
                    break;
                }
                i = p;
            }
            i = (this.scopeId.length() + 1) + 1;
        } else {
            buffer[i2] = (byte) 0;
            i = 1;
        }
        return 33 + i;
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        if (!(obj instanceof NetBiosName)) {
            return false;
        }
        NetBiosName bname = (NetBiosName) obj;
        if (this.scopeId == null && bname.scopeId == null) {
            return this.upperName.equals(bname.upperName) && this.nameType == bname.nameType;
        } else {
            return this.upperName.equals(bname.upperName) && this.nameType == bname.nameType && this.scopeId != null && this.scopeId.equals(bname.scopeId);
        }
    }

    @Override
    public final int hashCode() {
        int hash = (this.upperName.hashCode() + (this.nameType * 65599));
        if (this.scopeId == null || this.scopeId.length() == 0) {
            return hash;
        }
        return hash + this.scopeId.hashCode();
    }

    @Override
    public final java.lang.String toString() {
        java.lang.String n;
        StringBuffer ret = new StringBuffer();
        if (this.upperName == null) {
            n = "null";
        } else if (this.upperName.charAt(0) == '\u0001') {
            char[] arr = this.upperName.toCharArray();
            arr[0] = '.';
            arr[1] = '.';
            arr[14] = '.';
            n = new java.lang.String(arr);
        } else {
            n = this.upperName;
        }
        ret.append(n);
        ret.append("<").append(HexUtils.toHexString(this.nameType, 2)).append(">");
        if (this.scopeId != null) {
            ret.append(".").append(this.scopeId);
        }
        return ret.toString();
    }

}
