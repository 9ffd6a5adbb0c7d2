package libs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes one video frame with MediaCodec: seeks the extractor's selected track to the sync frame
 * before timeUs, decodes up to the first frame at or after it and scales it to width x height
 * (the displayed orientation), turned by rotation degrees.
 */
public final class FrameExtractor {
	private static final long TIMEOUT_US = 10000L;
	private static final int MAX_STEPS = 1000;

	private FrameExtractor() {
	}

	public static Bitmap extractFrame(MediaExtractor extractor, MediaFormat format, int width, int height, int rotation, long timeUs, Thread thread) throws IOException, InterruptedException {
		final MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
		try {
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
			codec.configure(format, null, null, 0);
			codec.start();
			extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean inputDone = false;
			for (int step = 0; step < MAX_STEPS; step++) {
				if (ThreadUtils.isInterrupted(thread)) {
					throw new InterruptedException();
				}
				if (!inputDone) {
					final int in = codec.dequeueInputBuffer(TIMEOUT_US);
					if (in >= 0) {
						final ByteBuffer buffer = codec.getInputBuffer(in);
						final int size = extractor.readSampleData(buffer, 0);
						if (size < 0) {
							codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
							extractor.advance();
						}
					}
				}
				final int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
				if (out < 0) {
					continue;
				}
				final boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
				if (info.size > 0 && (info.presentationTimeUs >= timeUs || end)) {
					final Image image = codec.getOutputImage(out);
					Bitmap bitmap = null;
					if (image != null) {
						bitmap = toBitmap(image, width, height, rotation);
						image.close();
					}
					codec.releaseOutputBuffer(out, false);
					return bitmap;
				}
				codec.releaseOutputBuffer(out, false);
				if (end) {
					return null;
				}
			}
			return null;
		} finally {
			try {
				codec.stop();
			} catch (Throwable ignored) {
			}
			codec.release();
		}
	}

	/** Samples the YUV_420_888 image straight to the target size (BT.601), then rotates it. */
	private static Bitmap toBitmap(Image image, int width, int height, int rotation) {
		final boolean turned = rotation == 90 || rotation == 270;
		final int w = Math.max(1, turned ? height : width);
		final int h = Math.max(1, turned ? width : height);
		final Image.Plane[] planes = image.getPlanes();
		final ByteBuffer yBuf = planes[0].getBuffer(), uBuf = planes[1].getBuffer(), vBuf = planes[2].getBuffer();
		final int yRow = planes[0].getRowStride(), yPix = planes[0].getPixelStride();
		final int uvRow = planes[1].getRowStride(), uvPix = planes[1].getPixelStride();
		final android.graphics.Rect crop = image.getCropRect();
		final int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			final int sy = crop.top + y * crop.height() / h;
			for (int x = 0; x < w; x++) {
				final int sx = crop.left + x * crop.width() / w;
				final int luma = (yBuf.get(sy * yRow + sx * yPix) & 0xFF) - 16;
				final int uv = (sy / 2) * uvRow + (sx / 2) * uvPix;
				final int u = (uBuf.get(uv) & 0xFF) - 128;
				final int v = (vBuf.get(uv) & 0xFF) - 128;
				final int c = 1192 * Math.max(0, luma);
				final int r = clamp((c + 1634 * v) >> 10);
				final int g = clamp((c - 833 * v - 400 * u) >> 10);
				final int b = clamp((c + 2066 * u) >> 10);
				pixels[y * w + x] = 0xFF000000 | r << 16 | g << 8 | b;
			}
		}
		final Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		if (rotation == 0) {
			return bitmap;
		}
		final Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : value > 255 ? 255 : value;
	}
}
