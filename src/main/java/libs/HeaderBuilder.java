package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class HeaderBuilder {
    public static final byte[] hostPrefix = StringUtils2.getBytesOrDefault("host::\u0000", "UTF-8");

    public static byte[] buildHeader(int i, int i2, int i3, byte[] bArr) {
        int i4 = 0;
        if (bArr == null) {
            byte[] bArr2 = bArr;
            byte[] bArr3 = bArr2;
            return buildHeaderWithPayload(i, i2, i3, bArr3, 0, i4);
        }
        i4 = bArr.length;
        byte[] bArr22 = bArr;
        byte[] bArr32 = bArr22;
        return buildHeaderWithPayload(i, i2, i3, bArr32, 0, i4);
    }

    public static byte[] buildHeaderWithPayload(int i, int i2, int i3, byte[] bArr, int i4, int i5) {
        ByteBuffer allocate;
        if (bArr != null) {
            allocate = ByteBuffer.allocate(i5 + 24).order(ByteOrder.LITTLE_ENDIAN);
        } else {
            allocate = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        }
        allocate.putInt(i);
        allocate.putInt(i2);
        allocate.putInt(i3);
        if (bArr != null) {
            allocate.putInt(i5);
            int i6 = 0;
            for (int i7 = i4; i7 < i4 + i5; i7++) {
                i6 += bArr[i7] & 255;
            }
            allocate.putInt(i6);
        } else {
            allocate.putInt(0);
            allocate.putInt(0);
        }
        allocate.putInt(~i);
        if (bArr != null) {
            allocate.put(bArr, i4, i5);
        }
        return allocate.array();
    }
}
