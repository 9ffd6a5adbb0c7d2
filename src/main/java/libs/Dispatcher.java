/*
 * Holds one byte kind, which selects the behaviour of each callback method the class implements.
 * apply maps one object to another: kinds 12 to 14 pick a MergeResult field, 15 and 16 read a
 * PatternHolder, 17, 0 and 1 turn XML elements into key-value records, 2 loads items, 28 yields
 * null, and any other kind casts to X509Certificate. get builds a cipher engine chosen by kind,
 * and handle runs a PaletteApplier whatever the kind. The static helpers throw a given exception
 * type, some of them without declaring it.
 */
package libs;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.NoSuchElementException;

public final class Dispatcher implements LongMatcher, FinishCallback, Provider2, ElementCallback {
    public final byte kind;

    public Dispatcher(byte kind) {
        this.kind = kind;
    }

    /**
     * Casting to the type parameter T makes the compiler treat the throw as unchecked, so a
     * checked exception leaves callers that declare no throws clause; the RuntimeException return
     * type only lets callers write "throw sneakyThrow(t)" so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    /**
     * The message is the text followed by the key's string form: message "bad key: " with key 5
     * gives "bad key: 5", and a null key appends "null".
     */
    public static void throwInvalidKey(Object key, String message) throws InvalidKeyException {
        throw new InvalidKeyException(new StringBuilder(message).append(key).toString());
    }
    public static void throwInvalidAlgorithmParameter(String message) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException(message);
    }

    public static void throwCustom(String message) throws ParseException2 {
        throw new ParseException2(message);
    }

    /**
     * The exception is thrown and caught at once so it can be rethrown through sneakyThrow; this
     * lets a checked InvalidKeySpecException escape a method with no throws clause, and the
     * helpers below use the same pattern.
     */
    public static void throwInvalidKeySpec(String message) {
        try {
            throw new InvalidKeySpecException(message);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void throwRuntime(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    public static void throwIoWithValue(Object value, String message) {
        try {
            // value.toString() is called directly, so a null value raises NullPointerException
            // instead of the IOException.
            throw new IOException(new StringBuilder(message).append((Object) value.toString()).toString());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void throwSignatureError(String message) {
        try {
            throw new SignatureException(message);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void throwIoError(String prefix, Object value, Object suffix) {
        try {
            // The message is the three parts joined in order: "size ", 3 and " too large" give
            // "size 3 too large".
            throw new IOException(new StringBuilder(prefix).append(value).append(suffix).toString());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Takes the payload as the ColorPalette and the context as the list, then runs the applier on
     * the calling thread before returning.
     */
    @Override
    public void handle(DocxElementHandler b) {
        int i = kind;
        ColorPalette palette = (ColorPalette) b.payload;
        ArrayList arrayList = (ArrayList) b.context;
        PaletteApplier applier = new PaletteApplier(palette, arrayList);
        applier.run();
    }

    @Override
    public Object apply(Object obj) {
        switch (kind) {
            case 12:
                return ((MergeResult) obj).first;
            case 13:
                return ((MergeResult) obj).second;
            case 14:
                return ((MergeResult) obj).third;
            case 15:
                // Wraps the regex source in a group, so pattern "a|b" becomes "(a|b)" and can be
                // joined with other alternatives.
                return "(" + ((PatternHolder) obj).pattern.pattern() + ")";
            case 16:
                return ((PatternHolder) obj).key;
            case 17:
                XmlElement2 namespaceDefinition = (XmlElement2) obj;
                String requireAttribute = namespaceDefinition.requireAttribute("Id");
                String requireAttribute2 = namespaceDefinition.requireAttribute("Target");
                // Id, Target and Type are read with requireAttribute and stored in that order.
                return new KeyValueTriple(requireAttribute, requireAttribute2, namespaceDefinition.requireAttribute("Type"));
            case 28:
                Object entry = obj;
                return null;

            // Kind 0 maps a level element to an entry keyed by its w:ilvl; the paired flag is
            // false only when w:numFmt's w:val equals a NullableValue holding "bullet".
            case 0:
                XmlElement2 namespaceDefinition1 = (XmlElement2) obj;
                String requireAttribute3 = namespaceDefinition1.requireAttribute("w:ilvl");
                NullableValue numberingFormat = namespaceDefinition1.getFirstChild("w:numFmt").getAttribute("w:val");
                return new KeyValueEntry(
                   requireAttribute3,
                   new NameFlagPair(requireAttribute3, !numberingFormat.equals(new NullableValue("bullet")))
                );
            // Kind 1 keys the element by w:abstractNumId; its w:lvl children go through a kind-0
            // Dispatcher, so the inner map is keyed by w:ilvl, and they are paired with
            // w:numStyleLink's w:val.
            case 1:
                XmlElement2 namespaceDefinition2 = (XmlElement2) obj;
                String requireAttribute4 = namespaceDefinition2.requireAttribute("w:abstractNumId");
                return new KeyValueEntry(requireAttribute4, new MapAndCallbackPair(
                   MapUtils.toMap(namespaceDefinition2.findAndroidChildren("w:lvl"), new Dispatcher((byte) 0)),
                   namespaceDefinition2.getFirstChild("w:numStyleLink").getAttribute("w:val")
                ));

            case 2:
                XmlNode elements = (XmlNode) obj;
                XmlSelection xmlSelection = null;
                int skip = 27;
                // Items of the node are loaded through a CastHelper of kind 27.
                CastHelper castHelper = new CastHelper((byte) skip);
                return elements.loadItems(castHelper);
            default:
                // Every kind without its own case lands here, so a Certificate that is not an
                // X509Certificate throws ClassCastException.
                return (X509Certificate) X509Certificate.class.cast((Certificate) obj);
        }
    }

    @Override
    public void onFinished() {
    }

    /**
     * Kinds 11, 18, 20, 21, 24 and 25 each pick a fixed engine; any other kind gets CipherVariant
     * 1, which is also what kind 11 shares its class with, differing only in the variant byte.
     */
    @Override
    public StreamCipher get() {
        switch (kind) {
            case 11:
                int i = kind;
                return new CipherVariant((byte) 2);
            case 18:
                int i2 = SimpleCipher.VALUE;
                return new RijndaelEngine();
            case 20:
                int i3 = kind;
                return new CipherVariant((byte) 0);
            case 21:
                int i4 = kind;
                return new BlockCipherVariant((byte) 1);
            case 24:
                int i5 = DefaultCipherSettings.ZERO;
                return new DefaultCipherVariant((byte) 0);
            case 25:
                int i6 = T22CipherDefault.DEFAULT_FLAG;
                return new DefaultCipherVariant((byte) 1);
            default:
                int i7 = kind;
                return new CipherVariant((byte) 1);
        }
    }
}
