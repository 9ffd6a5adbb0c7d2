/*
 * Parses an ICO stream into a list of Android bitmaps. It reads the directory header and one
 * Version2 entry per image, then decodes the images in directory order. Before each image, the
 * byte count of the counting reader must equal that entry's stored offset, so images must sit in
 * the stream in directory order with no gaps. An image is either a bitmap with a 40-byte header,
 * decoded with its palette and, below 32 bits, given alpha from its mask, or an embedded PNG that
 * is rebuilt and decoded. Any IOException is rethrown with the index of the image.
 */
package libs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Logger;

abstract public class IconFileReader {

	static {
		Logger.getLogger(IconFileReader.class.getName());
	}

	public static ArrayList readIcons(InputStream in) throws IOException {
		DataReader di = new DataReader(new CountingInputStream4(in));
		di.readShortLE(); // reserved short
		di.readShortLE(); // image type, 1 for icon (.ICO) image
		// Only a negative count is rejected; zero gives an empty list.
		int nb = di.readShortLE(); // number of images
		if (nb < 0) {
			throw new IOException("Invalid number of images: " + nb);
		}
		Version2[] imgs = new Version2[nb];
		for (short i = 0; i < imgs.length; i++) {
			imgs[i] = new Version2(di);
		}
		ArrayList bitmaps = new ArrayList(nb);
		for (int i = 0; i < imgs.length; i++) {
			try {
				// The entry's minor value is compared with the bytes read so far; a mismatch ends
				// the read with "Wrong offset".
				if (di.getCount() == imgs[i].minor) {
					int type = di.readIntLE();
					if (type == 40) {
						Header hBmp = new Header(di, type);
						Header hMask = new Header(hBmp);
						// An icon bitmap stores its image rows and mask rows together, so the
						// stored row count is halved for both the mask and the image header: 64
						// becomes 32.
						hMask.rawLength = hBmp.rawLength / 2;
						Header hImg = new Header(hBmp);
						int width = hImg.rawOffset;
						hImg.rawLength = hMask.rawLength;
						// The mask is read as a 1-bit image with the two-entry palette below.
						hMask.pageSize = 2;
						hMask.exponent = 1;
						Version[] imgPalette = null;
						if (hImg.exponent <= 8) {
							if (hImg.pageSize < 0) {
								throw new IOException("Invalid palette size: " + hImg.pageSize);
							}
							ArrayList palette = new ArrayList();
							for (int j = 0; j < hImg.pageSize; j++)
								palette.add(new Version(di));
							imgPalette = (Version[]) palette.toArray(new Version[palette.size()]);
						}
						Bitmap img = AppUtils.readBitmap(hImg, di, imgPalette);
						Version[] maskPalette = new Version[] { new Version(255, 255, 255), new Version(0, 0, 0) };

						if (hBmp.exponent != 32) {
							if (hBmp.exponent <= 24) {
								Bitmap mask = AppUtils.readBitmap(hMask, di, maskPalette);
								// Color.argb shifts the whole mask pixel left by 24, keeping only
								// its low byte: white gives alpha 255 and black gives 0, so mask
								// bit 1 (black in this palette) turns transparent.
								for (int y = hImg.rawLength - 1; y >= 0; y--) {
									for (int x = 0; x < width; x++) {
										if (img.isRecycled() || mask.isRecycled())
											break;
										int imgP = img.getPixel(x, y);
										int maskP = mask.getPixel(x, y);
										img.setPixel(x, y, android.graphics.Color.argb(maskP, android.graphics.Color.red(imgP),
												android.graphics.Color.green(imgP), android.graphics.Color.blue(imgP)));
									}
								}
							}
						} else {
							// A 32-bit image has alpha in its pixels, so the trailing mask bytes
							// are skipped instead: major minus hBmp.index minus four bytes per
							// pixel; for example 1128 - 40 - 16*16*4 = 64.
							int maskSize = (imgs[i].major - hBmp.index) - ((width * hImg.rawLength * 4));
							di.getCount();
							int j = 0;
							while (j < maskSize && di.read() != -1)
								j++;
							// A stream that ends early is tolerated only for the last image.
							if (!(j >= maskSize || i >= imgs.length - 1)) {
								throw new EOFException("Unknown end of stream");
							}
						}
						Version2 cha = imgs[i];
						bitmaps.add(new BitmapHolder2(img));
					} else if (type == 1196314761) {
						if (di.readIntLE() == 169478669) { // PNG start
							// The eight bytes already read as two ints are subtracted from the
							// entry size.
							int remaining = imgs[i].major - 8;
							if (remaining < 0) {
								throw new IOException("Invalid image size: " + i);
							}
							GrowableByteStream bout = new GrowableByteStream();
							DataOutputStream dout = new DataOutputStream(bout);
							// Writes the two ints already read back to the front, so the decoder
							// gets a complete PNG stream.
							dout.writeInt(0x89504E47);
							dout.writeInt(0x0D0A1A0A);
							byte[] chunk = new byte[8192];
							while (remaining > 0) {
								// Reads in chunks of 8192 bytes, and the last chunk gets an
								// exact-size buffer so readFully does not read into the next
								// image.
								byte[] buf = remaining >= chunk.length ? chunk : new byte[remaining];
								di.readFully(buf);
								dout.write(buf);
								remaining -= buf.length;
							}
							ByteStream stream = new ByteStream(bout.toByteArray());
							Bitmap bitmap = BitmapFactory.decodeStream(stream);
							stream.reset();
							dout.close();
							Version2 cha = imgs[i];
							bitmaps.add(new BitmapHolder2(bitmap));
						} else {
							throw new IOException("Unknown icon: " + i);
						}
					} else {
						throw new IOException("Unknown icon: " + i);
					}
				} else {
					throw new IOException("Cannot read: " + i + ". Wrong offset.");
				}
			} catch (IOException ex) {
				throw new IOException("Couldn't read: " + i + " > " + ex);
			}
		}
		// Unwraps the holders and returns the plain bitmaps in directory order.
		ArrayList res = new ArrayList(bitmaps.size());
		for (int i = 0; i < bitmaps.size(); i++)
			res.add(((BitmapHolder2) bitmaps.get(i)).bitmap);
		return res;
	}
}
