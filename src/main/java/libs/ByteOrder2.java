package libs;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

/**
 * Little-endian reads and writes of byte arrays, hex text, certificate parsing and reflective
 * access to fields and methods. Base of the NTLM messages.
 */
public class ByteOrder2 {

    // ---- little-endian bytes ----

    public static int getUInt16(int offset, byte[] data) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    public static int readShort(int offset, byte[] data) {
        return getUInt16(offset, data);
    }

    public static long readInt(int offset, byte[] data) {
        return (getUInt16(offset, data) | (long) getUInt16(offset + 2, data) << 16) & 0xFFFFFFFFL;
    }

    public static void writeShort(int offset, int value, byte[] data) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >>> 8);
    }

    public static void writeShort(int offset, char value, byte[] data) {
        writeShort(offset, (int) value, data);
    }

    public static void setUInt16(int offset, int value, byte[] data) {
        writeShort(offset, value, data);
    }

    // ---- text ----

    public static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }

    /** Lower-case hex, two digits a byte. */
    public static String toHex(byte[] data) {
        char[] digits = "0123456789abcdef".toCharArray();
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = digits[(data[i] >> 4) & 0xF];
            out[2 * i + 1] = digits[data[i] & 0xF];
        }
        return new String(out);
    }

    /** The X.509 certificates in the stream, DER or PEM; damaged data, which Conscrypt reads as none, throws. */
    public static ArrayList<Certificate> parseCertificates(InputStream in) {
        try {
            ArrayList<Certificate> certificates = new ArrayList<>(CertificateFactory.getInstance("X.509").generateCertificates(in));
            if (certificates.isEmpty()) {
                throw new java.security.cert.CertificateException("No certificate");
            }
            return certificates;
        } catch (Exception e) {
            throw ByteOrder2.<RuntimeException>sneaky(e);
        }
    }

    // ---- reflection ----

    /** The field of that name declared by the class or one of its superclasses, made accessible. */
    public static Field findField(Class<?> cls, String name) {
        try {
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f;
                } catch (NoSuchFieldException ignored) {
                }
            }
            throw new NoSuchFieldException(name);
        } catch (Exception e) {
            throw ByteOrder2.<RuntimeException>sneaky(e);
        }
    }

    public static Field getField(Class<?> cls, String name) {
        try {
            return findField(cls, name);
        } catch (Exception e) {
            throw ByteOrder2.<RuntimeException>sneaky(e);
        }
    }

    /** The value of the object's field of that name, or null when it has none. */
    public static Object getField(Object obj, String name) {
        return getFieldValue(obj, name);
    }

    public static Object getFieldValue(Object obj, String name) {
        try {
            return findField(obj.getClass(), name).get(obj);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public static void setFieldValue(Field field, Object obj, Object value) {
        try {
            field.setAccessible(true);
            field.set(obj, value);
        } catch (Exception e) {
            throw ByteOrder2.<RuntimeException>sneaky(e);
        }
    }

    public static void setField(Field field, Object obj, Object value) {
        try {
            setFieldValue(field, obj, value);
        } catch (Exception e) {
            throw ByteOrder2.<RuntimeException>sneaky(e);
        }
    }

    /** Calls the named method of the object's class or a superclass; its own exceptions pass through. */
    public static Object invokeMethod(Object obj, String name, Class<?>[] types, Object[] args) {
        try {
            for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod(name, types);
                    m.setAccessible(true);
                    try {
                        return m.invoke(obj, args);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        throw cause instanceof Exception ? (Exception) cause : e;
                    }
                } catch (NoSuchMethodException ignored) {
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw ByteOrder2.<RuntimeException>sneaky(e);
        }
    }

    public static Object invoke(Object obj, String name, Class<?>[] types, Object[] args) {
        try {
            return invokeMethod(obj, name, types, args);
        } catch (Exception e) {
            throw ByteOrder2.<RuntimeException>sneaky(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
