package libs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Calls into an add-on by reflection: kind 0 is the Image add-on (decoders for AVIF, RAW, JPEG XL,
 * TIFF, layered images), kind 1 the Archive add-on (archive items and properties). Each method
 * invokes the add-on's method of the same name; when the add-on lacks it, the add-on is offered
 * for update.
 */
public final class ReflectionInvoker extends BaseAddon {
    /** The kind under construction, read by getConfig while BaseAddon's constructor runs. */
    private static final ThreadLocal<Byte> PENDING = new ThreadLocal<>();
    public final byte kind;

    public ReflectionInvoker(byte kind) {
        this(pending(kind));
    }

    private ReflectionInvoker(Byte kind) {
        super();
        this.kind = kind;
        PENDING.remove();
    }

    private static Byte pending(byte kind) {
        PENDING.set(kind);
        return kind;
    }

    private byte currentKind() {
        Byte pending = PENDING.get();
        return pending != null ? pending : this.kind;
    }

    @Override
    public Addon getConfig() {
        return currentKind() == 1 ? Addons.archive : Addons.image;
    }

    @Override
    public String getCommandsClassName() {
        return getConfig().packageName.concat(".Commands");
    }

    public Bitmap[] decodeAvif(InputStream is, BitmapFactory.Options options, int sampleSize, boolean fullDecode) {
        return (Bitmap[]) invokeMethod("decodeAvif", new Class[]{InputStream.class, BitmapFactory.Options.class, int.class, boolean.class},
                new Object[]{is, options, sampleSize, fullDecode});
    }

    public Bitmap decodeRaw(String path, int width, int height, boolean embedded, boolean thumbnail) {
        return (Bitmap) invokeMethod("decodeRaw", new Class[]{String.class, int.class, int.class, boolean.class, boolean.class},
                new Object[]{path, width, height, embedded, thumbnail});
    }

    public Bitmap decodeJxl(InputStream is, BitmapFactory.Options options, Object sampleSize, Object decodeOptions) {
        return (Bitmap) invokeMethod("decodeJxl", new Class[]{InputStream.class, BitmapFactory.Options.class, Object.class, Object.class},
                new Object[]{is, options, sampleSize, decodeOptions});
    }

    public Bitmap[] decodeTiff(String path, BitmapFactory.Options options, int sampleSize, boolean fullDecode) {
        return (Bitmap[]) invokeMethod("decodeTiff", new Class[]{String.class, BitmapFactory.Options.class, int.class, boolean.class},
                new Object[]{path, options, sampleSize, fullDecode});
    }

    public Bitmap decodeLayered(Object stream, int width, int height, Object decodeOptions) {
        return (Bitmap) invokeMethod("decodeLayered", new Class[]{Object.class, int.class, int.class, Object.class},
                new Object[]{stream, width, height, decodeOptions});
    }

    /**
     * Handed to the Image add-on's animated decoders with each stream; the add-on keeps its own
     * native state there, so the app makes none.
     */
    public static Object nativeContext;

    /** The next frame of an animated image handle: [info, Bitmap frame, Integer delay ms]. */
    public Object[] getInfo(Object handle) {
        return (Object[]) invokeMethod("getInfo", new Class[]{Object.class}, new Object[]{handle});
    }

    public String getItemName(int index, Object archive) {
        return (String) invokeMethod("getItemName", new Class[]{int.class, Object.class}, new Object[]{index, archive});
    }

    public Object getItemProperty(Object archive, int index, int property) {
        return invokeMethod("getItemProperty", new Class[]{Object.class, int.class, int.class}, new Object[]{archive, index, property});
    }

    public Object getArchiveProperty(int property, Object archive) {
        return invokeMethod("getArchiveProperty", new Class[]{int.class, Object.class}, new Object[]{property, archive});
    }

    /** Only the Encrypt add-on decrypts; these add-ons never do. */
    @Override
    public byte[] decryptBytes(CryptoVolume volume, byte[] data, byte[] iv) {
        throw new UnsupportedOperationException(getConfig().packageName);
    }

    @Override
    public String toFilename(byte[] data) {
        throw new UnsupportedOperationException(getConfig().packageName);
    }
}
