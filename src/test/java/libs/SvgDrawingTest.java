package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.fenbemex.activities.FileJobs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An SVG file's thumbnail is drawn from its shapes (the README's plain renderer reads them; the
 * path builder, the gzip and entity checks and the thumbnail call are the app's own).
 */
@RunWith(RobolectricTestRunner.class)
public class SvgDrawingTest {
	private static final String DRAWING = "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='50' viewBox='0 0 100 50'>"
			+ "<g fill='#ff0000'><path d='M10 10 h30 v20 h-30 z'/><path d='M50,10 A10 10 0 0 1 70 10 L70 40'/></g>"
			+ "<rect x='80' y='5' width='10' height='10' fill='blue'/></svg>";

	/** The thumbnail loader's call on an SVG file gives a square picture of the smaller side; the file's shapes are read in order. */
	@Test
	public void drawsThumbnailOfSvgFile() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "Pictures/drawing.svg"), DRAWING);
		Bitmap thumb = ImageUtils.loadSvg(new FileInputStream(file), 200, 100);
		assertNotNull(thumb);
		assertEquals(100, thumb.getWidth());
		assertEquals(100, thumb.getHeight());

		SvgDocument svg = parse(DRAWING.getBytes(StandardCharsets.UTF_8));
		assertEquals(3, svg.shapes.size());
		assertEquals(100f, svg.root.viewBox.width, 0f);
		assertBounds(svg.shapes.get(0), 0xffff0000, 10, 10, 40, 30);
		// The path builder starts the arc at the last point: the half circle from (50,10) to
		// (70,10) with sweep 1 bulges up to y 0, and the line goes on from its end.
		assertBounds(svg.shapes.get(1), 0xffff0000, 50, 0, 70, 40);
	}

	/** A gzip-packed drawing (.svgz) and one using internal entities read the same; a cut or non-SVG file gives no thumbnail. */
	@Test
	public void readsPackedAndEntityDrawingsAndRefusesBrokenOnes() throws Exception {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
			gzip.write(DRAWING.getBytes(StandardCharsets.UTF_8));
		}
		SvgDocument unpacked = parse(packed.toByteArray());
		assertEquals(3, unpacked.shapes.size());
		assertBounds(unpacked.shapes.get(1), 0xffff0000, 50, 0, 70, 40);

		String entities = "<?xml version='1.0'?><!DOCTYPE svg [<!ENTITY red \"#ff0000\">]>"
				+ "<svg xmlns='http://www.w3.org/2000/svg' width='10' height='10'><circle cx='5' cy='5' r='2' fill='&red;'/></svg>";
		SvgDocument expanded = parse(entities.getBytes(StandardCharsets.UTF_8));
		assertEquals(1, expanded.shapes.size());
		assertBounds(expanded.shapes.get(0), 0xffff0000, 3, 3, 7, 7);

		assertNull(ImageUtils.loadSvg(new ByteArrayInputStream(DRAWING.substring(0, 150).getBytes(StandardCharsets.UTF_8)), 64, 64));
		assertNull(ImageUtils.loadSvg(new ByteArrayInputStream("<html><body/></html>".getBytes(StandardCharsets.UTF_8)), 64, 64));
	}

	/** A hidden layer (a group with display none) draws none of its shapes, even those with their own fill or stroke. */
	@Test
	public void hiddenGroupHidesShapesWithOwnPaint() throws Exception {
		String layers = "<svg xmlns='http://www.w3.org/2000/svg' width='10' height='10'><g style='display:none'>"
				+ "<rect width='4' height='4' fill='#ff0000' stroke='#0000ff'/></g><rect x='5' width='4' height='4'/></svg>";
		SvgDocument svg = parse(layers.getBytes(StandardCharsets.UTF_8));
		assertEquals(2, svg.shapes.size());
		assertNull(svg.shapes.get(0).fill);
		assertNull(svg.shapes.get(0).stroke);
		assertEquals(Integer.valueOf(0xff000000), svg.shapes.get(1).fill);
	}

	private static SvgDocument parse(byte[] data) throws Exception {
		return (SvgDocument) Wrapper3.parseSvg(new ByteArrayInputStream(data)).target;
	}

	private static void assertBounds(SvgDocument.Shape shape, int fill, float left, float top, float right, float bottom) {
		assertEquals(Integer.valueOf(fill), shape.fill);
		RectF bounds = new RectF();
		shape.path.computeBounds(bounds, true);
		assertEquals(new RectF(left, top, right, bottom).toString(), bounds.toString());
	}
}
