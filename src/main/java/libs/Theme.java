package libs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Base of the decoded ASN.1 values: each kind says how it compares, how long its encoding is and
 * how it is written. Two values are equal when isCompatible says so. The static getColor and
 * getBitmap read the current skin's colours and pictures.
 */
public abstract class Theme implements Asn1Encodable {

	/** Decodes one DER value; bytes left after it are an error. */
	public static Theme decode(byte[] data) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		Theme value = (Theme) new Asn1Reader(in, null).readObject();
		if (in.available() != 0) {
			throw new IOException("Extra data detected in stream");
		}
		return value;
	}

	/** The skin colour under key; 1001 when it has none. */
	public static int getColor(String key) {
		return ThemeUtils.getColor(key, null);
	}

	/** The skin's picture for the drawable as a bitmap; options pick the decoding of a plain resource. */
	public static Bitmap getBitmap(int resId, BitmapFactory.Options options) {
		Drawable d = ThemeUtils.getDrawable(resId, false, false);
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return BitmapFactory.decodeResource(AppUtils4.appContext.getResources(), resId, options);
		}
		Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		d.draw(canvas);
		return bitmap;
	}

	@Override
	public Theme toPrimitive() {
		return this;
	}

	public abstract boolean isCompatible(Theme other);

	public abstract void writeTo(Wrapper3 out) throws IOException;

	/** The length of the whole encoding: tag, length field and content. */
	public abstract int getTypeCode() throws IOException;

	/** True for a constructed value. */
	public abstract boolean isTerminal();

	@Override
	public abstract int hashCode();

	/** The encoding of this value, as writeTo writes it. */
	public byte[] getEncoded() throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		writeTo(new Wrapper3(out));
		return out.toByteArray();
	}

	/** The value in its DER form; values that have only one form return themselves. */
	public Theme normalize() {
		return this;
	}

	@Override
	public final boolean equals(Object other) {
		return this == other || other instanceof Theme && isCompatible((Theme) other);
	}
}
