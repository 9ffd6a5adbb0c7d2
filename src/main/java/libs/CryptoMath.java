/*
 * Static helpers for two kinds of work. Most are field arithmetic on int arrays of six 32-bit
 * words and long arrays of four or five 64-bit words, least significant first: a product or square
 * is formed at double width, then folded back by reduceWide, reduce8to4 or reduce9, and the 32-bit
 * form is brought below REDUCE_MASK by increment. The rest serve the app: parseTtml turns a TTML
 * stream into captions keyed by start time using parseTimecode and parseColor, the two playlist
 * methods pick one of five parsers, parseKeyFile sniffs private key formats, and showDeleteDialog,
 * isRestricted, countItems and isRecursiveScan drive deleting and counting files. Scratch arrays
 * are allocated per call; state that outlives a call is the public static fields, Style.counter
 * and the delete preference cached on the shared settings.
 */
package libs;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

import com.fenbemex.beta.R;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/** Static helpers: binary and prime field arithmetic, TTML caption parsing, key file loading, playlist parsing and file operation helpers. */
public final class CryptoMath {

	public static int[] intTable;

	/**
	 * Shared zero-length arrays; having no elements, they have nothing to change.
	 */
	public static final int[] EMPTY_INT_ARRAY = new int[0];

	public static final java.lang.Object[] EMPTY_OBJECT_ARRAY = new java.lang.Object[0];

	/**
	 * Twelve 32-bit words, least significant first, the same width as reduceWide's input.
	 */
	public static final int[] WIDE_MASK = { 1, 0, 2, 0, 1, 0, -2, -1, -3, -1, -1, -1 };

	/** The negation of {@link #WIDE_MASK}, without its zero high words. */
	public static final int[] WIDE_MASK_NEGATED = { -1, -1, -3, -1, -2, -1, 1, 0, 2 };

	public static final long[] ROUND_CONSTANTS = { 878416384462358536L, 3513665537849438403L, -9076969306111048948L,
			585610922974906400L, 34087042L };

	/**
	 * The only instance state; every method below is static, so none of them reads it.
	 */
	public final byte type;

	public CryptoMath(byte type) {
		this.type = type;
	}

	/** Gathers the even bits of x into the low 32 bits and the odd bits into the high 32 bits. */
	public static long compressBits(long x) {
		// Each step is a delta swap that exchanges the bit groups picked by the mask with the
		// groups one width above them, for widths 1, 2, 4, 8 and 16; spreadInto runs the same
		// swaps from 16 down to 1, so this order undoes it. Example: x = 2 (only bit 1, an odd
		// bit) moves to bit 2, then 4, 8, 16 and finally 32, the first slot of the high half.
		long t;
		t = (x ^ (x >>> 1)) & 0x2222222222222222L; x ^= t ^ (t << 1);
		t = (x ^ (x >>> 2)) & 0X0C0C0C0C0C0C0C0CL; x ^= t ^ (t << 2);
		t = (x ^ (x >>> 4)) & 0X00F000F000F000F0L; x ^= t ^ (t << 4);
		t = (x ^ (x >>> 8)) & 0X0000FF000000FF00L; x ^= t ^ (t << 8);
		t = (x ^ (x >>> 16)) & 0X00000000FFFF0000L; x ^= t ^ (t << 16);
		return x;
	}

	// Reduces a 12-word value into a 6-word result
	public static void reduceWide(int[] r, int[] z) {
		// Words 6 to 11 are the high half. Each high word ai re-enters at word i and at word i +
		// 2; for a4 and a5 that second copy would fall at words 6 and 7, so it wraps again to
		// words 0 and 2, and 1 and 3. Hence word 0 gets a0 + a4, word 2 gets a0 + a2 + a4, and
		// word 4 gets a2 + a4, written as a0a2a4 - a0.
		long a0 = r[6] & 0xFFFFFFFFL;
		long a1 = r[7] & 0xFFFFFFFFL;
		long a2 = r[8] & 0xFFFFFFFFL;
		long a3 = r[9] & 0xFFFFFFFFL;
		long a4 = r[10] & 0xFFFFFFFFL;
		long a5 = r[11] & 0xFFFFFFFFL;
		long a0a4 = a0 + a4, a1a5 = a1 + a5;
		// Each word sum is at most four 32-bit values plus a carry, so it fits in a long, and t >>
		// 32 is the carry into the next word.
		long t = (r[0] & 0xFFFFFFFFL) + a0a4;
		int z0 = (int)t;
		t = (r[1] & 0xFFFFFFFFL) + (a1a5) + (t >> 32);
		int z1 = z[1] = (int)t;
		long a0a2a4 = a0a4 + a2, a1a3a5 = a1a5 + a3;
		// Word 2's sum stays in t2 instead of being stored, because the carry out of word 5 still
		// has to be added at word 2 before that word is final.
		long t2 = (r[2] & 0xFFFFFFFFL) + a0a2a4 + (t >> 32);
		t = (r[3] & 0xFFFFFFFFL) + a1a3a5 + (t2 >> 32);
		z[3] = (int)t;
		t = (r[4] & 0xFFFFFFFFL) + (a0a2a4 - a0) + (t >> 32);
		z[4] = (int)t;
		t = (r[5] & 0xFFFFFFFFL) + (a1a3a5 - a1) + (t >> 32);
		z[5] = (int)t;
		// This carry counts multiples of 2^192 and, like a4 and a5, re-enters at word 0 and at
		// word 2.
		long carry = t >> 32;

		long c2 = (t2 & 0xFFFFFFFFL) + carry;
		t = carry + (z0 & 0xFFFFFFFFL);
		z[0] = (int)t; t >>= 32;
		// Word 1 changes only when adding the carry overflows word 0; its sum is already in z[1].
		if (t != 0) {
			t += z1 & 0xFFFFFFFFL;
			z[1] = (int)t;
			c2 += t >> 32;
		}
		z[2] = (int)c2;

		// Final correction: when word 2 overflowed and BinaryMath.incrementRange(6, 3, z) returns
		// nonzero, or when the top word is all ones and the value is at least REDUCE_MASK,
		// increment brings the value back below the modulus.
		if (((c2 >> 32) != 0 && BinaryMath.incrementRange(6, 3, z) != 0) || (z[5] == -1 && LimbOps.isAtLeast(z, REDUCE_MASK)))
			increment(z);
	}

	public static void squareTimes(int times, int[] x, int[] t) {

		// The loop pre-decrements, so the pass count is max(times, 1): times = 3 gives the pass
		// before the loop plus two loop passes, while 0 or a negative count still gives one. tt is
		// reused, and every pass after the first reads t, the previous result.
		int len = 12;
		int[] tt = new int[len];

		LimbOps.expandLimbs(x, tt);
		reduceWide(tt, t);

		while (--times > 0) {

			LimbOps.expandLimbs(t, tt);
			reduceWide(tt, t);
		}
	}

	/** Parses a TTML document into captions.
	 *
	 * @return the parsed captions, or null if the current thread was interrupted
	 * @throws MessageException2 if the document could not be parsed */
	public static SubtitleDocument parseTtml(InputStream xml) throws MessageException2 {

		// All styles are read before any paragraph, so a paragraph may name a style defined
		// anywhere, while a style's own style attribute only sees styles stored before it.
		SubtitleDocument parsed = new SubtitleDocument();
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder;
		try {
			
			docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(xml);
			// normalize merges adjacent text nodes and drops empty ones, so the paragraph loop
			// sees each run of text as a single #text child.
			doc.getDocumentElement().normalize();
			org.w3c.dom.Node tempNode;
			
			NodeList styleElements;
			NodeList paragraphElements;
			
			tempNode = doc.getElementsByTagName("ttm:title").item(0);
			if (tempNode != null) {
				tempNode.getTextContent();
			}
			
			tempNode = doc.getElementsByTagName("ttm:copyright").item(0);
			if (tempNode != null) {
				tempNode.getTextContent();
			}
			
			tempNode = doc.getElementsByTagName("ttm:desc").item(0);
			if (tempNode != null) {
				tempNode.getTextContent();
			}

			// Read all of the style elements
			styleElements = doc.getElementsByTagName("style");
			paragraphElements = doc.getElementsByTagName("p");

			Thread thisThread = Thread.currentThread();

			// This note is added to the warnings on every parse that gets this far, before any
			// element is read.
			parsed.warnings = parsed.warnings
					.concat("Styling attributes are only recognized inside a style definition, to be referenced later in the captions.\n\n");

			for (int i = 0; i < styleElements.getLength(); i++) {

				// Interruption is polled once per style element, and an interrupted thread gets
				// null rather than a partly filled document; the paragraph loop does not poll.
				if (thisThread.isInterrupted()) {
					return null;
				}
				
				// The generated name keeps styles without an id distinct. Style.counter is static,
				// so the numbering continues across documents.
				Style cs = new Style("default" + Style.counter++);
				NamedNodeMap att = styleElements.item(i).getAttributes();
				org.w3c.dom.Node nodeID = att.getNamedItem("id");
				if (nodeID != null) {
					cs.id = nodeID.getNodeValue();
				}
				// Read after id, so when both attributes are present, xml:id decides the key.
				nodeID = att.getNamedItem("xml:id");
				if (nodeID != null) {
					cs.id = nodeID.getNodeValue();
				}
				// Inheritance copies an already stored style under this element's id; the
				// attributes read below then override the copied values.
				nodeID = att.getNamedItem("style");
				if (nodeID != null && ((Hashtable) parsed.styles).containsKey(nodeID.getNodeValue())) {
					cs = new Style(cs.id, (Style) ((Hashtable) parsed.styles).get(nodeID.getNodeValue()));
				}

				org.w3c.dom.Node bgColor = att.getNamedItem("tts:backgroundColor");
				if (bgColor != null) {
					cs.backgroundColor = parseColor(bgColor.getNodeValue(), parsed);
				}
				org.w3c.dom.Node color = att.getNamedItem("tts:color");
				if (color != null) {
					cs.color = parseColor(color.getNodeValue(), parsed);
				}

				org.w3c.dom.Node fontFamily = att.getNamedItem("tts:fontFamily");
				if (fontFamily != null) {
					cs.fontFamily = fontFamily.getNodeValue();
				}
				org.w3c.dom.Node fontSize = att.getNamedItem("tts:fontSize");
				if (fontSize != null) {
					cs.fontSize = fontSize.getNodeValue();
				}
				org.w3c.dom.Node fontStyle = att.getNamedItem("tts:fontStyle");
				if (fontStyle != null) {
					if (fontStyle.getNodeValue().equalsIgnoreCase("italic")
							|| fontStyle.getNodeValue().equalsIgnoreCase("oblique"))
						cs.italic = true;
					else if (fontStyle.getNodeValue().equalsIgnoreCase("normal"))
						cs.italic = false;
				}
				org.w3c.dom.Node fontWeight = att.getNamedItem("tts:fontWeight");
				if (fontWeight != null) {
					if (fontWeight.getNodeValue().equalsIgnoreCase("bold"))
						cs.bold = true;
					else if (fontWeight.getNodeValue().equalsIgnoreCase("normal"))
						cs.bold = false;
				}
				org.w3c.dom.Node tempOpacity = att.getNamedItem("tts:opacity");
				if (tempOpacity != null) {
					try {
						// Opacity is clamped to 0..1 and scaled to a two-digit hex alpha, which
						// replaces the last two characters of both colours: 0.5 gives (int) 127.5
						// = 127 = 7f, and 0.02 gives 5, padded to 05. Only colours already set at
						// this point, from the inherited style or the attributes above, receive
						// the alpha.
						float alpha = Float.parseFloat(tempOpacity.getNodeValue());
						if (alpha > 1.0f)
							alpha = 1.0f;
						else if (alpha < 0.0f)
							alpha = 0.0f;
						java.lang.String alphaVal = Integer.toHexString((int)(alpha * 255.0f));
						if (alphaVal.length() < 2)
							alphaVal = "0" + alphaVal;
						cs.color = cs.color.substring(0, 6) + alphaVal;
						cs.backgroundColor = cs.backgroundColor.substring(0, 6) + alphaVal;
					} catch (NumberFormatException ex) {
					}
				}
				// Only left/start and right/end are mapped; any other value, such as center, keeps
				// the alignment the style already had.
				org.w3c.dom.Node tempPosition = att.getNamedItem("tts:textAlign");
				if (tempPosition != null) {
					if (tempPosition.getNodeValue().equalsIgnoreCase("left")
							|| tempPosition.getNodeValue().equalsIgnoreCase("start"))
						cs.textAlign = "bottom-left";
					else if (tempPosition.getNodeValue().equalsIgnoreCase("right")
							|| tempPosition.getNodeValue().equalsIgnoreCase("end"))
						cs.textAlign = "bottom-right";
				}
				org.w3c.dom.Node tempDecoration = att.getNamedItem("tts:textDecoration");
				if (tempDecoration != null) {
					if (tempDecoration.getNodeValue().equalsIgnoreCase("underline"))
						cs.underline = true;
					else if (tempDecoration.getNodeValue().equalsIgnoreCase("noUnderline"))
						cs.underline = false;
				}

				((Hashtable) parsed.styles).put(cs.id, cs);
			}

			// Read all of the paragraph elements
			for (int i = 0; i < paragraphElements.getLength(); i++) {
				Chapter cue = new Chapter();
				cue.text = "";
				org.w3c.dom.Node para = paragraphElements.item(i);
				NamedNodeMap att = para.getAttributes();
				boolean valid = true;

				org.w3c.dom.Node timeDef = att.getNamedItem("begin");
				cue.start = new CommandStatus("", "");
				cue.end = new CommandStatus("", "");
				if (timeDef != null) {
					cue.start.time = parseTimecode(timeDef.getNodeValue(), doc);
				}

				// An end attribute wins over dur, and dur is added to the start. With neither one,
				// the cue is marked invalid and is not stored.
				timeDef = att.getNamedItem("end");
				if (timeDef != null)
					cue.end.time = parseTimecode(timeDef.getNodeValue(), doc);
				else {
					timeDef = att.getNamedItem("dur");
					if (timeDef != null)
						cue.end.time = cue.start.time + parseTimecode(timeDef.getNodeValue(), doc);
					else
						valid = false;
				}

				// An unknown style name adds a warning and leaves cue.style unset here; the cue
				// itself is still kept.
				timeDef = att.getNamedItem("style");
				if (timeDef != null) {
					Style styleElement;
					if ((styleElement = (Style) ((Hashtable) parsed.styles).get(timeDef.getNodeValue())) != null) {
						cue.style = styleElement;
					} else {
						parsed.warnings = parsed.warnings + "unrecoginzed style referenced: "
								+ timeDef.getNodeValue() + "\n\n";
					}
				}

				// Only direct children count: text nodes are trimmed and joined with no separator,
				// br becomes <br />, and text inside nested elements such as span is not read.
				NodeList paragraphChilds = para.getChildNodes();
				for (int k = 0; k < paragraphChilds.getLength(); k++) {
					if (paragraphChilds.item(k).getNodeName().equals("#text"))
						cue.text += paragraphChilds.item(k).getTextContent().trim();
					else if (paragraphChilds.item(k).getNodeName().equals("br"))
						cue.text += "<br />";
				}

				// A paragraph whose text is only line breaks or whitespace is dropped.
				if (StringUtils2.isEmpty(cue.text.replaceAll("<br />", "").trim()))
					valid = false;
				if (valid) {
				    // Captions are keyed by start time in milliseconds. A taken key moves up one
				    // at a time, so two cues that both start at 1000 are stored under 1000 and
				    // 1001, in document order.
				    int index = cue.start.time;
		            while (((TreeMap) parsed.captions).containsKey(index)) {
		                index++;
		            }
		            ((TreeMap) parsed.captions).put(index, cue);
				}
			}
		} catch (Exception ex) {
			// Any failure, including number format errors thrown by parseTimecode, is rethrown as
			// MessageException2 with the exception's message after the prefix.
			ex.printStackTrace();
			StringBuilder sb = new StringBuilder();
			sb.append("Error during parsing: ");
			throw new MessageException2(ErrorUtils.appendExceptionMessage(ex, sb));
		}

		return parsed;
	}

	/**
	 * Reduces an 8-word product to a 4-word field element.
	 * Caller must ensure x has at least 8 limbs and z has at least 4 limbs.
	 */
	public static void reduce8to4(long[] x, long[] z) {
		// Results have 239 bits: three full words plus the 47 bits kept in z[3]. Each bit at
		// position n >= 239 is XORed into positions n - 239 and n - 81. For x7, the pair >>> 17
		// and << 47 places it 81 bits lower across words 6 and 5, and the pair >>> 47 and << 17
		// places it 239 bits lower across words 4 and 3.
		long x0 = x[0], x1 = x[1], x2 = x[2], x3 = x[3];
		long x4 = x[4], x5 = x[5], x6 = x[6], x7 = x[7];

		// The highest word is folded first, because folding x7 changes x6, x5, x4 and x3, and each
		// of those changes is then folded in turn.
		x6 ^= (x7 >>> 17);
		x5 ^= (x7 << 47) ^ (x6 >>> 17);
		x4 ^= (x7 >>> 47) ^ (x6 << 47) ^ (x5 >>> 17);
		x3 ^= (x7 << 17) ^ (x6 >>> 47) ^ (x5 << 47) ^ (x4 >>> 17);

		// Bits 239 to 255 of word 3 still need folding: t lands at bit 0 of z[0] and, as t << 30
		// in word 2, at bit 158, again n - 239 and n - 81.
		long t = x3 >>> 47;

		z[0] = x0 ^ (x4 << 17) ^ t;
		z[1] = x1 ^ (x5 << 17) ^ (x4 >>> 47);
		z[2] = x2 ^ (x6 << 17) ^ (x5 >>> 47) ^ (x4 << 47) ^ (t << 30);
		z[3] = x3 & 0x7fffffffffffL;
	}

	/** Create a SSH keyfile instance using an OpenSSH private key file. */
	public static PrivateKeyFile createKeyFile(byte[] sshPrivateKeyFormatOrPem) {
		try {
			// The class is chosen at runtime by name with CryptoUtils.providerSuffix() appended,
			// and its (byte[], String) constructor is made accessible before use. The key is built
			// and decrypted with an empty passphrase, and any Throwable along the way, from the
			// lookup to decryption, becomes the same UnsupportedOperationException.
			Class<? extends PrivateKeyFile> clazz = (Class<? extends PrivateKeyFile>) Class
					.forName("com.sshtools.publickey.OpenSSHPrivateKeyFile" + CryptoUtils.providerSuffix());
			Constructor<? extends PrivateKeyFile> cons = clazz.getDeclaredConstructor(byte[].class, java.lang.String.class);
			cons.setAccessible(true);
			PrivateKeyFile kf = (PrivateKeyFile) cons.newInstance(sshPrivateKeyFormatOrPem, "");
			kf.decrypt("");
			return kf;
		} catch (Throwable t) {
			throw new UnsupportedOperationException("");
		}
	}

	public static int parseTimecode(java.lang.String timecode, Document doc) {

		// Colons mean clock time; otherwise a unit suffix is expected. A clock value with any part
		// count other than 3 or 4 returns 0. Examples: 00:01:02.5 gives 60000 + 2500 = 62500, and
		// 00:00:01:12 at the default 25 fps gives 1000 + 12 * 1000 / 25 = 1480. parseInt errors in
		// the clock branch are not caught here.
		int timingMS = 0;

		// First, we detect the format
		if (timecode.contains(":")) 
		{
			java.lang.String[] msSplit = timecode.split(":");
			
			if (msSplit.length == 3) {
				timingMS += Integer.parseInt(msSplit[0]) * 3600 * 1000;
				timingMS += Integer.parseInt(msSplit[1]) * 60 * 1000;
				timingMS += (int) (Float.parseFloat(msSplit[2]) * 1000);
			}
			else if (msSplit.length == 4) {
				// The rate is the text of the first element named ttp:frameRate; when that element
				// is missing or its text is not an integer, 25 is kept.
				int frameRate = 25; // DEFAULT TO 25 FPS
				
				org.w3c.dom.Node tempNode = doc.getElementsByTagName("ttp:frameRate").item(0);
				if (tempNode != null) 
				{
					java.lang.String nodeValue = tempNode.getTextContent().trim();
					try 
					{
						frameRate = Integer.parseInt(nodeValue);
					} 
					catch (NumberFormatException e) 
					{
					}
				}
				
				timingMS += Integer.parseInt(msSplit[0]) * 3600 * 1000;
				timingMS += Integer.parseInt(msSplit[1]) * 60 * 1000;
				timingMS += Integer.parseInt(msSplit[2]) * 1000;
				timingMS += (int) (Float.parseFloat(msSplit[3]) * 1000 / frameRate);
			}
		}
		else 
		{
			// The unit is the last character, or ms when the string ends in ms and is longer than
			// two characters. A comma acts as a decimal point: 2,5s gives 2500, and 250ms gives
			// 250. An unknown unit or a number that fails to parse leaves 0.
			java.lang.String unit = timecode.substring(timecode.length() - 1);
			if (timecode.length() > 2 && timecode.substring(timecode.length() - 2).equalsIgnoreCase("ms"))
				unit = "ms";
			java.lang.String digits = timecode.substring(0, timecode.length() - unit.length()).replace(',', '.').trim();

			try 
			{
				double temp = Double.parseDouble(digits);

				if (unit.equalsIgnoreCase("h")) 
				{
					timingMS = (int) (temp * 3600000);
				} 
				else if (unit.equalsIgnoreCase("m")) 
				{
					timingMS = (int) (temp * 60000);
				} 
				else if (unit.equalsIgnoreCase("s")) 
				{
					timingMS = (int) (temp * 1000);
				} 
				else if (unit.equalsIgnoreCase("ms")) 
				{
					timingMS = (int) temp;
				} 
				else if (unit.equalsIgnoreCase("f")) 
				{
					// Unlike clock time, the f unit has no 25 fps default: without a ttp:frameRate
					// element the result stays 0, and non-integer rate text ends in the catch,
					// also with 0. The t unit behaves the same way with ttp:tickRate.
					org.w3c.dom.Node tempNode = doc.getElementsByTagName("ttp:frameRate").item(0);
					if (tempNode != null) 
					{
						java.lang.String frameRateString = tempNode.getTextContent().trim();
						int frameRate = Integer.parseInt(frameRateString);
						timingMS = (int) (temp * 1000 / frameRate);
					}
				} 
				else if (unit.equalsIgnoreCase("t")) 
				{
					org.w3c.dom.Node tempNode = doc.getElementsByTagName("ttp:tickRate").item(0);
					if (tempNode != null) {
						java.lang.String tickRateString = tempNode.getTextContent().trim();
						int tickRate = Integer.parseInt(tickRateString);
						timingMS = (int) (temp * 1000 / tickRate);
					}
				}
			} catch (NumberFormatException ex) {
			}
		}

		return timingMS;
	}

	/**
	 * Words least significant first: word 2 is 0xFFFFFFFE and the rest are all ones, so the value
	 * is 2^192 - 2^64 - 1. Adding 2^64 + 1 modulo 2^192, as increment does, therefore equals
	 * subtracting it.
	 */
	public static final int[] REDUCE_MASK = new int[] {
		 -1, -1, -2, -1, -1, -1,
	};

	public static void addSmall(int x, int[] z)
	{
		// x is added at word 0 and at word 2, that is x * (2^64 + 1), and word 1 is touched only
		// when word 0 carries. The correction afterwards is the same as in reduceWide. With x = 0
		// nothing is added, but a value at or above REDUCE_MASK with an all-ones top word is still
		// reduced.
		long c = 0;
		if (x != 0)
		{
			long x64 = x & 0xFFFFFFFFL;
			c += x64 + (z[0] & 0xFFFFFFFFL);
			z[0] = (int)c;
			c >>= 32;
			if (c != 0)
			{
				c += z[1] & 0xFFFFFFFFL;
				z[1] = (int)c;
				c >>= 32;
			}
			c += x64 + (z[2] & 0xFFFFFFFFL);
			z[2] = (int)c;
			c >>= 32;
		}
		if (c != 0 && BinaryMath.incrementRange(6, 3, z) != 0 ||
			z[5] == -1 && LimbOps.isAtLeast(z, REDUCE_MASK))
		{
			increment(z);
		}
	}

	/** Checks whether the given entry is restricted. */
	public static boolean isRestricted(FileEntry7 fileRef) {
		if (!fileRef.getFileSystem().isArchive() && !(fileRef.getFileSystem() instanceof EncfsExplorer)
				&& !(fileRef.getFileSystem() instanceof GocryptFsExplorer) && fileRef.getFileSystem().isLocal(fileRef.path)) {

			java.lang.String rb = VolumeRegistry.getItemRecycleBin(fileRef);
			if (!TextUtils.isEmpty(rb) && !ItemUtils.isAliasOf(fileRef.path, rb)) {

				VolumeRegistry iu = AppImpl.volumeRegistry;
				java.lang.String path = fileRef.path;

				if (path != null && !path.startsWith("usb://")) {

					if (AppImpl.storage.isAllowRoot() && RootAccess.getInstance().shell != null) {
						return true;
					}

					if ((!iu.isExternalPath(path) || DeviceInfo.isCompatMode())
							&& (!iu.isRestrictedPath(path, true) || path.startsWith("/storage/self/primary"))) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/** Creates a SSH keyfile given an underlying byte array containing a valid
	 * SSH private key and return an instance that can be further interrogated.
	 * The key may be specified in any valid format.
	 *
	 * @throws IOException if no suitable key format is found */
	public static PrivateKeyFile parseKeyFile(byte[] privatekey) throws IOException {

		// Detection order matters because the first match wins. The PKCS#8 check runs only when a
		// provider is set and the PKIX classes are available; any Throwable from it is swallowed,
		// logged only when a verbose system property is true, and detection falls through to the
		// older formats.
		if (CryptoUtils.provider != null && CryptoUtils.bcAvailable && CryptoUtils.isPkixAvailable()) {
			try {
				if (OpenSshKeyFile.isPkcs8Format(privatekey)) {
					return new OpenSshKeyFile((byte) 1, privatekey);
				}
			} catch (Throwable t) {
				if (Boolean.getBoolean("maverick.verbose")) {
					LimbOps.log(3,
							"Bouncycastle PKIX not in classpath so falling " + "back to older implementation of OpenSSHPrivateKeyFile.",
							t);
				}
			}
		}

		try {
			// Each recognised format passes its own type byte to OpenSshKeyFile: 0 for OpenSSH, 4
			// and 5 for the two marker-delimited encrypted forms, 3 for the format 1.1 header and
			// 2 for isSsh1Format. The byte 1 is used only by the PKCS#8 branch. The header test
			// decodes the bytes with the platform default charset.
			if (OpenSshKeyFile.isOpenSshFormat(privatekey)) {
				return new OpenSshKeyFile((byte) 0, privatekey);
			}

			// SSHTools encrypted key
			if (ByteSearch.containsMarkers("---- BEGIN SSHTOOLS ENCRYPTED PRIVATE KEY ----",
					"---- END SSHTOOLS ENCRYPTED PRIVATE KEY ----", privatekey)) {
				return new OpenSshKeyFile((byte) 4, privatekey);
			}

			// SSH private key file format 1.1
			if (new java.lang.String(privatekey).startsWith("SSH PRIVATE KEY FILE FORMAT 1.1")) {
				return new OpenSshKeyFile((byte) 3, privatekey);
			}

			if (OpenSshKeyFile.isSsh1Format(privatekey)) {
				return new OpenSshKeyFile((byte) 2, privatekey);
			}

			// SSH2 encrypted key
			if (ByteSearch.containsMarkers("---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----",
					"---- END SSH2 ENCRYPTED PRIVATE KEY ----", privatekey)) {
				return new OpenSshKeyFile((byte) 5, privatekey);
			}

			throw new IOException("A suitable key format could not be found!");
		} catch (OutOfMemoryError oom) {
			// Only OutOfMemoryError is caught here, and it is turned into an I/O message about a
			// possibly corrupt file; the IOException thrown above and other errors propagate.
			ErrorThrower.throwIoMessage("An error occurred parsing a private key file! " + "Is the file corrupt?");
			return null;
		}
	}

	/** Parses a playlist from the given stream, choosing the parser by extension or mime type.
	 *
	 * @return true if an M3U playlist with variants was parsed */
	public static boolean parsePlaylist(java.lang.String url, java.lang.String mimetype, InputStream in, ParsedPlaylist parser, Charset defaultCharset)
			throws IOException, AttributeBitsUnavailableException {

		// A null URL or stream is rejected before any parser is created.
		if ((url == null) || (in == null)) {
			ErrorThrower.throwIllegalArgumentMessage("URI cannot be NULL");
			return false;
		}

		// Parameters after the first semicolon are dropped before the MIME lookup, so
		// audio/x-mpegurl; charset=utf-8 becomes audio/x-mpegurl. A null type becomes empty.
		if (mimetype == null)
			mimetype = "";
		if (mimetype.split("\\;").length > 0)
			mimetype = mimetype.split("\\;")[0];

		BinaryMath asxParser = new AsxPlaylistParser();
		BinaryMath m3uParser = new M3u8Parser();
		BinaryMath plsParser = new PlsParser();
		BinaryMath xspfParser = new XspfParser();
		BinaryMath winAmpParser = new WinampPlaylistParser();

		BinaryMath theParser;
		// The extension comes from the URI's encoded path. The tests run asx, m3u/m3u8, pls, xspf,
		// b4s, in that order, and the first format whose extension or normalized MIME type matches
		// wins.
		java.lang.String extension = ".".concat(StringUtils2.getFileExtension(IoUtils.parseUri(url, false).getEncodedPath()));
		if (extension.equalsIgnoreCase(".asx") || AsxPlaylistParser.MIME_TYPES.contains(MimeTypes2.normalize(mimetype)))
			theParser = asxParser;
		else if (extension.equalsIgnoreCase(".m3u") || extension.equalsIgnoreCase(".m3u8")
				|| M3u8Parser.PLAYLIST_MIME_TYPES.contains(MimeTypes2.normalize(mimetype)))
			theParser = m3uParser;
		else if (extension.equalsIgnoreCase(".pls") || PlsParser.MIME_TYPES.contains(MimeTypes2.normalize(mimetype)))
			theParser = plsParser;
		else if (extension.equalsIgnoreCase(".xspf") || XspfParser.MIME_TYPES.contains(MimeTypes2.normalize(mimetype)))
			theParser = xspfParser;
		else if (extension.equalsIgnoreCase(".b4s") || WinampPlaylistParser.SUPPORTED_TYPES.contains(MimeTypes2.normalize(mimetype)))
			theParser = winAmpParser;
		else
			throw new AttributeBitsUnavailableException("Unsupported format");

		theParser.parse(in, parser, defaultCharset);
		// Only the M3U parser reports variants; every other format returns false after parsing.
		if (theParser instanceof M3u8Parser)
			return ((M3u8Parser) theParser).hasVariants;

		return false;
	}

	public static PatternHolder wrapPattern(java.lang.Object key, java.lang.String regex) {
		// The regex is compiled on every call, and invalid syntax throws PatternSyntaxException to
		// the caller.
		return new PatternHolder(key, Pattern.compile(regex));
	}

	public static void multiplyReduce5(long[] x, long[] y, long[] z) {
		// Ten words, because multiplyWide5 writes z[0..9], although reduce9 reads only words 0 to
		// 8. For inputs below 2^283, such as reduce9 produces, the product has at most 565 bits,
		// so word 9 is zero.
		long[] tt = new long[10];
		multiplyWide5(x, y, tt);
		reduce9(tt, z);
	}

	/** z = x - y modulo the P-192 prime (REDUCE_MASK): a borrow adds the prime back. */
	public static void subtract(int[] x, int[] y, int[] z) {
		if (LimbOps.subtract(x, y, z) != 0) {
			LimbOps.addLimbs(z, REDUCE_MASK, z);
		}
	}

	/** Adds x and y into z, correcting the result when the addition carries. */
	public static void conditionalDecrement(int[] x, int[] y, int[] z) {

		// Adds x and y. A carry out of the six words means the sum exceeds 2^192; adding 1 at word
		// 0 and 1 at word 2, that is 2^64 + 1, turns that overflow into a subtraction of
		// REDUCE_MASK, and a carry out of word 2 moves upward through BinaryMath.incrementRange.
		if (LimbOps.addLimbs(x, y, z) != 0) {

			long t = (z[0] & 0xFFFFFFFFL) + 1L;
			z[0] = (int)t; t >>= 32;
			if (t != 0) {
				t += z[1] & 0xFFFFFFFFL;
				z[1] = (int)t; t >>= 32;
			}
			t += (z[2] & 0xFFFFFFFFL) + 1L;
			z[2] = (int)t;

			if (t >> 32 != 0) {
				BinaryMath.incrementRange(6, 3, z);
			}
		}
	}

	/**
	 * Reduces a 9-word product to a 5-word field element.
	 * Caller must ensure x has at least 9 limbs and z has at least 5 limbs.
	 */
	public static void reduce9(long[] x, long[] z) {
		// Results have 283 bits: four words plus 27 bits of z[4]. Each bit at n >= 283 is XORed
		// into n - 283, n - 278, n - 276 and n - 271, which is what the left shifts 37, 42, 44, 49
		// and the right shifts 27, 22, 20, 15 do across word pairs. For example, bit j of x5, at
		// position 320 + j, lands at 37 + j, 42 + j, 44 + j and 49 + j of x0, with the right
		// shifts carrying the overflow into x1.
		long x0 = x[0], x1 = x[1], x2 = x[2], x3 = x[3], x4 = x[4];
		long x5 = x[5], x6 = x[6], x7 = x[7], x8 = x[8];

		// x8 is folded into x4 first, because the high part of x8 lands in bits 27 and up of x4,
		// which t then folds.
		x4 ^= (x8 >>> 27) ^ (x8 >>> 22) ^ (x8 >>> 20) ^ (x8 >>> 15);
		{
			// t holds bits 283 and up of x4, at most 37 bits, so even t << 12 stays inside word 0.
			long t = x4 >>> 27;
			x0 ^= (x5 << 37) ^ (x5 << 42) ^ (x5 << 44) ^ (x5 << 49);
			x0 ^= t ^ (t << 5) ^ (t << 7) ^ (t << 12);
			x1 ^= (x6 << 37) ^ (x6 << 42) ^ (x6 << 44) ^ (x6 << 49);
			x1 ^= (x5 >>> 27) ^ (x5 >>> 22) ^ (x5 >>> 20) ^ (x5 >>> 15);
			x2 ^= (x7 << 37) ^ (x7 << 42) ^ (x7 << 44) ^ (x7 << 49);
			x2 ^= (x6 >>> 27) ^ (x6 >>> 22) ^ (x6 >>> 20) ^ (x6 >>> 15);
			x3 ^= (x8 << 37) ^ (x8 << 42) ^ (x8 << 44) ^ (x8 << 49);
			x3 ^= (x7 >>> 27) ^ (x7 >>> 22) ^ (x7 >>> 20) ^ (x7 >>> 15);
		}

		z[0] = x0;
		z[1] = x1;
		z[2] = x2;
		z[3] = x3;
		z[4] = x4 & 0x7ffffffL;
	}

	public static void squareRepeated9(long[] x, int count, long[] z) {
		// Nine words suffice because squareSpread5 writes exactly tt[0..8], overwriting the whole
		// buffer on each pass. The pass count is max(count, 1), as in squareTimes.
		long[] tt = new long[9];
		squareSpread5(x, tt);
		reduce9(tt, z);
		while (--count > 0) {
			squareSpread5(z, tt);
			reduce9(tt, z);
		}
	}

	/** Downloads a playlist from the given URI and parses it, choosing the parser by extension. */
	public static boolean parseRemotePlaylist(java.lang.String url, ParsedPlaylist listener, Charset defaultCharset)
			throws AttributeBitsUnavailableException {

		// Only the extension selects the parser here, since there is no MIME type to consult.
		BinaryMath asxParser = new AsxPlaylistParser();
		BinaryMath m3uParser = new M3u8Parser();
		BinaryMath plsParser = new PlsParser();
		BinaryMath xspfParser = new XspfParser();
		BinaryMath winAmpParser = new WinampPlaylistParser();

		boolean hasVariants = false;
		BinaryMath theParser;
		java.lang.String extension = ".".concat(StringUtils2.getFileExtension(IoUtils.parseUri(url, false).getEncodedPath()));
		if (extension.equalsIgnoreCase(".asx"))
			theParser = asxParser;
		else if (extension.equalsIgnoreCase(".m3u") || extension.equalsIgnoreCase(".m3u8"))
			theParser = m3uParser;
		else if (extension.equalsIgnoreCase(".pls"))
			theParser = plsParser;
		else if (extension.equalsIgnoreCase(".xspf"))
			theParser = xspfParser;
		else if (extension.equalsIgnoreCase(".b4s"))
			theParser = winAmpParser;
		else
			throw new AttributeBitsUnavailableException("Unsupported format");

		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		try {
			// The URL is percent-decoded before it is opened, so %20 and + both become spaces. The
			// connect and read timeouts are 6 seconds each.
			URL urlObject = new URL(URLDecoder.decode(url, "UTF-8"));
			urlConnection = (HttpURLConnection) urlObject.openConnection();
			urlConnection.setConnectTimeout(1000 * 6);
			urlConnection.setReadTimeout(1000 * 6);
			urlConnection.setRequestMethod("GET");
			inputStream = urlConnection.getInputStream();
			urlObject.toString();

			theParser.parse(inputStream, listener, defaultCharset);
			if (theParser instanceof M3u8Parser && ((M3u8Parser) theParser).hasVariants)
				hasVariants = true;

		} catch (Exception ex) {
			// Every failure, from a malformed URL to a parse error, returns false, the same value
			// as a successful parse without variants.
			return false;
		} finally {
			// The connection is disconnected and the stream closed on every path, the early return
			// included.
			if (urlConnection != null)
				urlConnection.disconnect();
			IoUtils.closeQuietly(inputStream);
		}
		return hasVariants;
	}

	public static void squareLimbs(int[] x, int[] z) {

		// Equivalent to one pass of squareTimes, with its own scratch buffer.
		int len = 12;
		int[] tt = new int[len];

		LimbOps.expandLimbs(x, tt);
		reduceWide(tt, z);
	}

	public static void multiplyReduce8(long[] x, long[] y, long[] z) {
		// A new array is zero-filled, which multiplyWide4 requires because it XOR-accumulates into
		// its output.
		long[] tt = new long[8];
		multiplyWide4(x, y, tt);
		reduce8to4(tt, z);
	}

	public static void squareRepeated8(long[] x, int count, long[] z) {
		// tt is reused without clearing because squareSpread4 overwrites all eight words; the pass
		// count is max(count, 1).
		long[] tt = new long[8];
		squareSpread4(x, tt);
		reduce8to4(tt, z);
		while (--count > 0) {
			squareSpread4(z, tt);
			reduce8to4(tt, z);
		}
	}

	public static void squareReduce9(long[] x, long[] z) {
		long[] tt = new long[9];
		squareSpread5(x, tt);
		reduce9(tt, z);
	}

	/**
	 * Parses a color value from a string. Supports hex (#RRGGBB,
	 * #RRGGBBAA), rgb/rgba, and named colors.
	 * 
	 * @param value the color string to parse
	 * @param parsed the parsed captions object for error reporting
	 * @return an 8-character hex color string (RRGGBBAA)
	 */
	public static java.lang.String parseColor(java.lang.String value, SubtitleDocument parsed) {
		// If it's a hexadecimal value

		if (value.startsWith("#")) {

			// #RRGGBB -> RRGGBBff
			if (value.length() == 7)
				value = value.substring(1).concat("ff");

			// #RRGGBBAA -> RRGGBBAA
			else if (value.length() == 9)
				value = value.substring(1);

			else {
				// Unrecognized hex format, return white
				parsed.warnings = StringBuilders.appendAll(new StringBuilder(parsed.warnings),
						"Unrecoginzed format: ", value, "\n\n");
				// An unrecognised hex length gives a warning and opaque white. Failed rgb values
				// and unknown names below fall back the same way.
				value = "ffffffff";
			}
		}

		// if it's an rgb value
		else if (value.startsWith("rgb")) {
			// Components are parsed as decimal integers, alpha included, and written as two-digit
			// hex. For example, rgb(255,0,10) gives ff000aff, and rgba(0,0,0,128) gives 00000080.
			boolean alpha = value.startsWith("rgba");
			java.lang.String[] values;
			int red;
			int green;
			int blue;
			int opac = 255;
			try {
				values = value.split("\\(")[1].split(",");
				red = Integer.parseInt(values[0]);
				green = Integer.parseInt(values[1]);
				blue = Integer.parseInt(values[2].replace(")", "").trim());
				if (alpha)
					opac = Integer.parseInt(values[3].replace(")", "").trim());
				values[0] = Integer.toHexString(red);
				values[1] = Integer.toHexString(green);
				values[2] = Integer.toHexString(blue);
				if (alpha)
					values[3] = Integer.toHexString(opac);
				java.lang.String result = "";
				for (int i = 0; i < values.length; i++) {
					if (values[i].length() < 2)
						values[i] = "0" + values[i];
					result += values[i];
				}
				if (!alpha)
					result += "ff";
				value = result;
			} catch (Exception ex) {
				parsed.warnings = StringBuilders.appendAll(new StringBuilder(parsed.warnings),
						"Unrecoginzed color: ", value, "\n\n");
				value = "ffffffff";
			}
		}

		// If it's a named color
		else {
			java.lang.String temp;
			// A null or empty lookup result is treated as an unknown name.
			if ((temp = Style.resolveColor("name", value)) != null && !StringUtils2.isEmpty(temp))
				value = temp;
			else {
				parsed.warnings = StringBuilders.appendAll(new StringBuilder(parsed.warnings),
						"Unrecoginzed color: ", value, "\n\n");
				value = "ffffffff";
			}
		}

		return value;
	}

    /**
     * Displays the delete confirmation dialog for the selected items.
     */
    public static void showDeleteDialog(final BrowseActivity activity, final HashSet paths, final HashSet<FileEntry7> entries, final ResultCallback callback, final int mode, final boolean optional) {

        // entries must be non-empty. Its first element alone decides restricted and, for a single
        // non-folder path, supplies the displayed name.
        final BrowseDrawerController controller = callback.host;
        final boolean checkbox = AppImpl.storage.isCanTrash();
        final boolean trash = optional && checkbox;
        final FileEntry7 theItem = entries.iterator().next();
        final boolean restricted = isRestricted(theItem);

        if (mode == 1) {

            // Read the "delete without asking" preference once and cache it
            final SettingsStore settings = AppImpl.storage;
            // The preference is read from prefs once and cached as an AtomicBoolean on the shared
            // settings; later calls use the cached value.
            AtomicBoolean skipQuestion = settings.deleteWithoutAsking;
            if (skipQuestion == null) {
                boolean skip = settings.prefs.getBoolean("delete_without_asking", false);
                skipQuestion = new AtomicBoolean(skip);
                settings.deleteWithoutAsking = skipQuestion;
            }

            // Delete without asking starts the task at once with delete mode 0, and no dialog is
            // shown.
            if (skipQuestion.get()) {

                final Properties props = new Properties();
                props.put(RenameKeys.PROP_DELETE_MODE, "0");

                controller.startTask(controller.startTask(paths, 3, true, false), null, null, props);
                return;
            }
        }

        // When trash applies (optional, trash allowed by storage, and the first entry passes
        // isRestricted), mode 1 also skips the dialog and starts the task with delete mode 1.
        if (mode == 1 && restricted && trash) {

            final Properties props = new Properties();
            props.put(RenameKeys.PROP_DELETE_MODE, "1");

            controller.startTask(controller.startTask(paths, 3, true, false), null, null, props);
            return;
        }

        final java.lang.String confirmText = LocaleHelper.getString(R.string.delete);
        java.lang.String formattedText = LocaleHelper.getStringFor(R.string.delete_msg, LocaleHelper.locale,
                new java.lang.Object[] { LocaleHelper.getPluralOrString(R.plurals.num_items, paths.size()) });

        final MessageDialog dialog = new MessageDialog(activity, confirmText, formattedText, 0);
        dialog.setOkTextRes(R.string.confirm);

        final CheckBox pointless = mode > 1 ? dialog.addCheckBoxResWithListener(R.string.current_folder, true, null) : null;

        final ArrayList<Integer> deleteOps = new ArrayList<Integer>();

        // Trash is listed only when storage allows it and isRestricted held for the first entry,
        // without regard to optional. Permanent delete is always listed, and a group whose only
        // choice is permanent is hidden.
        if (checkbox && restricted) {
            deleteOps.add(R.string.trash);
        }
        deleteOps.add(R.string.permanent);

        final Integer cgr[] = deleteOps.toArray(new Integer[0]);
        // With remember enabled, DEL_DEFAULT is passed as the group's preference key; otherwise
        // the key is null.
        java.lang.String rememberPref = AppImpl.storage.isRememberDeleteOption() ? "DEL_DEFAULT" : null;
        final CheckGroup group = dialog.addRadioGroupFromIds(rememberPref, cgr);
        if (cgr.length == 1)
            group.setVisibility(android.view.View.GONE);

        dialog.okListener = new DialogConfirmClickListener(mode, pointless, group, deleteOps, entries, paths, dialog, callback);

        // The text view is created with id 123456 and fetched back by that id so it can be made
        // bold and 10% larger; it is then handed to the ConverterPair together with the name
        // prefix.
        dialog.addPlainText(123456, "\u2026");
        final TextView msgView = (TextView) dialog.findViewById(123456);
        msgView.setTypeface(msgView.getTypeface(), android.graphics.Typeface.BOLD);
        msgView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, msgView.getTextSize() * 1.10f);

        // The name prefix is used only when one item is selected and it is not a folder.
        java.lang.String name = paths.size() == 1 && !theItem.isFolder ? theItem.getDisplayName() + " " : "";

        final ConverterPair converter = new ConverterPair(msgView, name, false, (byte) 8);
        final ThreadedTransfer transfer = new ThreadedTransfer(paths, false, converter, false);
        final InterruptibleThread thread = new InterruptibleThread(transfer, "T_DSC");
        // The worker thread is given to the dismiss listener and is started only after the dialog
        // is shown.
        dialog.setOnDismissListener(new DismissListener(thread, (byte) 0));

        dialog.setCancelVisible(true);
        // OK does not close the dialog; DialogConfirmClickListener receives the dialog itself.
        dialog.dismissOnOk = false;

        dialog.show();

        thread.start();
    }

	public static void squareReduce8(long[] x, long[] z) {
		long[] tt = new long[8];
		squareSpread4(x, tt);
		reduce8to4(tt, z);
	}

	/** Add all elements in an {@link java.util.Enumeration} to a {@link Vector}.
	 *
	 * @param v The {@link Vector} to add to
	 * @param e The {@link Enumeration} containing the elements to be added */
	public static void addAllElements(Vector v, Enumeration e) {
		while (e.hasMoreElements()) {
			v.addElement(e.nextElement());
		}
	}
	
	public static void xor9(long[] x, long[] y, long[] z) {
		// Each index is read before it is written, so z may be the same array as x or y. xor8
		// behaves the same way.
		z[0] = x[0] ^ y[0];
		z[1] = x[1] ^ y[1];
		z[2] = x[2] ^ y[2];
		z[3] = x[3] ^ y[3];
		z[4] = x[4] ^ y[4];
		z[5] = x[5] ^ y[5];
		z[6] = x[6] ^ y[6];
		z[7] = x[7] ^ y[7];
		z[8] = x[8] ^ y[8];
	}

	public static void xor8(long[] x, long[] y, long[] z) {
		z[0] = x[0] ^ y[0];
		z[1] = x[1] ^ y[1];
		z[2] = x[2] ^ y[2];
		z[3] = x[3] ^ y[3];
		z[4] = x[4] ^ y[4];
		z[5] = x[5] ^ y[5];
		z[6] = x[6] ^ y[6];
		z[7] = x[7] ^ y[7];
	}

	public static void increment(int[] z) {

		// Adds one at word 0 and one at word 2. Example: when z equals REDUCE_MASK, words 0, 1 and
		// 2 all become zero and the carry out of word 2 goes to BinaryMath.incrementRange(6, 3, z)
		// for the upper words.
		long c = (z[0] & 0xFFFFFFFFL) + 1L; z[0] = (int)c; c >>= 32;
		if (c != 0) {
			c += z[1] & 0xFFFFFFFFL; z[1] = (int)c; c >>= 32;
		}
		c += (z[2] & 0xFFFFFFFFL) + 1L; z[2] = (int)c;

		if (c >> 32 != 0) {
			BinaryMath.incrementRange(6, 3, z);
		}
	}

	/** Counts the total number of items to be transferred, or deleted. */
	public static void countItems(ArrayList<FileEntry7> items, ArchiveJob token) {

		// Init result ref
		TouchTracker sum = new TouchTracker();
		// point.x counts files and links, point.y counts folders, and timestamp accumulates byte
		// sizes. countItem and FileVisitor all add to this single tracker.
		android.graphics.Point size = sum.point;

		try {
			int mode = token.action;

			// Extract delete mode
			int deleteMode = 3;
			// Only action 3 reads a delete mode: with no options it is 0; otherwise it is the
			// PROP_DELETE_MODE property (PROP_DEFAULT when absent), or -1 when that is not an
			// integer. Every other action uses 3.
			if (mode == 3) {
				Properties props = token.options;
				if (props == null) {
					deleteMode = 0;
				} else {
					deleteMode = AppUtils4.parseIntOr(-1, props.getProperty(RenameKeys.PROP_DELETE_MODE,
							RenameKeys.PROP_DEFAULT));
				}
			}
	
			// Delete mode 4 only counts the top-level items
			if (deleteMode != 4) {
	
				final boolean recursive = isRecursiveScan(token, deleteMode);
	
				for (FileEntry7 item : items) {
	
					// A size computed by the file system by-passes normal counting
					if (recursive && item.isDirectory() && !item.isLink() && item.getFileSystem().computeSize(item) != null) {
	
						// Reset totals
						size.y = 0;
						size.x = 0;
						sum.timestamp = 0;
						// Once the totals are zeroed here, the loop ends and no further items are
						// counted, so the final report carries zeros.
						break;
					}
	
					// Stop request?
					if (token.isCancelled()) {
						break;
					}
	
					// Count item!
					countItem(item.getFileSystem(), item, recursive, token, sum);
				}
			} else {
				// Counts the top-level items only, with no sizes and no file count.
				size.y = items.size();
			}
	
		} catch (Throwable e) {
			// On any Throwable the totals are zeroed but are still reported below.
			AppLogger.errorFormat("COUNT", "CALC", StringUtils2.describeThrowable(e));
			size.y = 0;
			size.x = 0;
			sum.timestamp = 0;
		}

		// The final report passes true, while the per-directory progress reports in countItem pass
		// false.
		token.applySize(sum, token, true);

		AppLogger.debugTagged("COUNT", "Total: " + token.totalBytes + (token.useAlt ? " bytes" : ""));
	}

	public static void countItem(AbstractFileSystem fs, FileEntry7 item, boolean deleting, ArchiveJob token, TouchTracker tracker) {

		android.graphics.Point sum = tracker.point;

		// Count item
		if (!item.isDirectory() || item.isLink()) {
			// A link counts as a file even when it points to a directory, and its size is added.
			sum.x++;
			tracker.timestamp += item.size;
		} else {
			sum.y++;

			// Directories are descended into only when the flag is set; otherwise only the folder
			// count grows. A directly computed size adds its file count and bytes, but not its
			// folder count.
			if (deleting) {

				try {
					// try optimization for size computation
					TouchTracker small = fs.computeSize(item);
					if (small != null) {
						sum.x += small.point.x;
						tracker.timestamp += small.timestamp;

					} else {
						// list items and size
						fs.listChildren(item.path, new FileVisitor(token, fs, tracker));
					}
				} catch (Throwable e) {
					// A failure on one directory is logged, and the caller goes on to the next
					// item.
					AppLogger.errorTagged("COUNT", StringUtils2.describeThrowable(e) + " > " + item.path);
				}
			}

			// report progress
			token.applySize(tracker, token, false);
		}
	}

	/** Checks if the given mode does cause a scan/list to occur. */
	public static boolean isRecursiveScan(ArchiveJob token, int deleteMode) {

		final int mode = token.action;
		final java.util.Set<java.lang.String> filters = token.links;

		// These actions, and action 3 with delete mode 1, never scan.
		if (mode == 3 && deleteMode == 1 || mode == 4 || mode == 11 || mode == 12 || mode == 9 || mode == 10) {
			return false;
		}

		// Look for a non-relative filter, or in mode 2 for one not matching the base path
		boolean allRelative = true;
		boolean mismatch = false;

		// The loop stops at the first non-relative filter. In action 2 it also stops at the first
		// filter whose resolved path differs from the resolved root, or when the root is a root
		// path; stopping for that reason leaves allRelative true.
		for (java.lang.String current : filters) {
			if (!StringUtils2.isRelativePath(current)) {
				allRelative = false;
				break;
			}
			if (mode == 2) {
				VolumeRegistry vg = AppImpl.volumeRegistry;
				java.lang.String base = token.rootPath;
				if (!ItemUtils.samePath(ItemUtils.resolveAlias(current), ItemUtils.resolveAlias(base)) || ItemUtils.isRootPath(token.rootPath)) {
					mismatch = true;
					break;
				}
			}
		}

		if (allRelative) {
			// With no filters this branch is taken: the result is true, except in action 2, where
			// it stays false unless a mismatch was found.
			return mode != 2 || mismatch;
		}

		// Scanning is allowed when every filter is a virtual path
		boolean allVirtual = true;
		for (java.lang.String current : filters) {
			if (!FileUrlCheck.isVirtualPath(current)) {
				allVirtual = false;
				break;
			}
		}
		if (allVirtual) {
			return true;
		}

		// The filters below are compared with rootPath, so without a root no scan is done.
		if (token.rootPath == null) {
			return false;
		}
		
		boolean relAsAbs = false;
		filterLoop:
		for (java.lang.String current : filters) {
			java.lang.String base = token.rootPath;

			if (current.charAt(0) == '/') {
				if (base.charAt(0) != '/') {
					continue;
				}
			} else {
				if (base.charAt(0) == '/') {
					continue;
				}

				// Relative paths must share their first two segments
				int diff = 0;
				for (int i = 0; i < Math.min(current.length(), base.length()); i++) {
					if (current.charAt(i) == '/') {
						diff++;
					}

					if (diff == 3) {
						break;
					}
					if (current.charAt(i) != base.charAt(i)) {
						continue filterLoop;
					}
				}

				// A shared prefix with fewer than two slashes does not count as a match.
				if (diff < 2) {
					continue;
				}
			}

			relAsAbs = true;
		}
		// Any matching filter prevents the scan.
		return !relAsAbs;
	}

	public static void throwIfFailed(OperationResult ssl) throws ProtocolException2 {
		// Raise exception if failed
		if (ssl != null && !ssl.isOk()) {
			// A null result passes. Only the message of the MissingFieldException is copied into
			// ProtocolException2; it is not attached as the cause.
			final Throwable cause = new MissingFieldException((byte) 2);
			final ProtocolException2 exception = new ProtocolException2(cause.getMessage());
			throw exception;
		}
	}

	public static int spread16(int x)
	{
		// Moves bit i of the low 16 bits to bit 2i, with zeros between, which is the carry-less
		// square. Example: 0b11 becomes 0b101 = 5, and 0xFFFF becomes 0x55555555. Higher input
		// bits are masked off first.
		x &= 0xFFFF;
		x = (x | (x << 8)) & 0X00FF00FF;
		x = (x | (x << 4)) & 0X0F0F0F0F;
		x = (x | (x << 2)) & 0X33333333;
		x = (x | (x << 1)) & 0X55555555;
		return x;
	}

	public static long spreadToLong(int x) {

		// Construct even bits
		int t;
		// The four delta swaps interleave the two 16-bit halves, so bit i of the low half sits at
		// 2i and bit i of the high half at 2i + 1. The even bits give the low half spread, and the
		// odd bits, shifted down and moved to the high word, give the high half spread; overall,
		// bit i ends at bit 2i of the long.
		t = (x ^ (x >>> 8)) & 0X0000FF00;
		x ^= t ^ (t << 8);
		t = (x ^ (x >>> 4)) & 0X00F000F0;
		x ^= t ^ (t << 4);
		t = (x ^ (x >>> 2)) & 0X0C0C0C0C;
		x ^= t ^ (t << 2);
		t = (x ^ (x >>> 1)) & 0X22222222;
		x ^= t ^ (t << 1);

		// Construct odd bits
		return((x >>> 1) & 0X55555555L) << 32 | (x & 0X55555555L);
	}

	public static void spreadInto(int i, long x, long[] z) {

		// Construct even bits
		long t;
		// Same idea on 64 bits with five swaps: z[i] receives the low 32 bits spread (bit k to bit
		// 2k) and z[i + 1] the high 32 bits, together forming the 128-bit carry-less square of x.
		// z needs room at i and i + 1.
		t = (x ^ (x >>> 16)) & 0X00000000FFFF0000L;
		x ^= t ^ (t << 16);
		t = (x ^ (x >>> 8)) & 0X0000FF000000FF00L;
		x ^= t ^ (t << 8);
		t = (x ^ (x >>> 4)) & 0X00F000F000F000F0L;
		x ^= t ^ (t << 4);
		t = (x ^ (x >>> 2)) & 0X0C0C0C0C0C0C0C0CL;
		x ^= t ^ (t << 2);
		t = (x ^ (x >>> 1)) & 0X2222222222222222L;
		x ^= t ^ (t << 1);

		// Construct even and odd bits
		long m0 = x & 0X5555555555555555L;
		long m1 = (x >>> 1) & 0X5555555555555555L;

		z[i] = m0;
		z[i + 1] = m1;
	}

	public static int spread8(int x)
	{
		// Works like spread16 on 8 bits: 0xFF becomes 0x5555.
		x &= 0xFF;
		x = (x | (x << 4)) & 0X0F0F;
		x = (x | (x << 2)) & 0X3333;
		x = (x | (x << 1)) & 0X5555;
		return x;
	}

	/** Read a zero-terminated {@link java.lang.String} from a {@link ByteBuffer}
	 *
	 * @param buf
	 *            the {@link ByteBuffer} from which the string has to be read
	 * @return the string which has been read from <code>buf</code> */
	public static java.lang.String readCString(ByteBuffer buf) {
		// All remaining bytes are copied out, and the position is then set just past the first
		// zero byte, or to the limit when there is none. Example: remaining bytes a, b, 0, c at
		// position 0 give "ab" and position 3. Decoding uses the platform default charset. The
		// cast to Buffer keeps the call bound to Buffer.position(int), which ByteBuffer overrides
		// only on newer Java versions.
		int startPos = buf.position();
		byte[] bytes = new byte[buf.remaining()];
		buf.get(bytes);
		int len = 0;
		while (len < bytes.length && bytes[len] != 0) {
			len++;
		}
		java.lang.String string = new java.lang.String(bytes, 0, len);
		((Buffer) buf).position(startPos + Math.min(len + 1, bytes.length));
		return string;
	}

	/** Looks up the domain parameters of a named curve (any spelling AppRegistry knows), trying
	 * several sources in turn.
	 *
	 * @return the parameters, or null if no source knows the name */
	public static KeyParametersHolder findAppByPackage(final java.lang.String apk) {
		KeyParametersHolder result;

		// Names are lowercased with Locale.ROOT, so the key does not depend on the device locale.
		// A name missing from byName, or an identifier missing from records, gives null.
		Asn1ObjectIdentifier in;

		// Strategy 1
		in = (Asn1ObjectIdentifier) AppRegistry.byName.get(apk.toLowerCase(java.util.Locale.ROOT));
		if (in == null) {
			result = null;
		} else {
			result = (KeyParametersHolder) AppRegistry.records.get(in);
		}

		// Strategy 2
		if (result == null) {
			in = (Asn1ObjectIdentifier) AppRegistry.byName.get(apk.toLowerCase(java.util.Locale.ROOT));
			if (in == null) {
				result = null;
			} else {
				result = (KeyParametersHolder) AppRegistry.records.get(in);
			}
		}

		// Strategy 3
		if (result == null) {
			in = (Asn1ObjectIdentifier) AppRegistry.byName.get(apk.toLowerCase(java.util.Locale.ROOT));
			if (in == null) {
				result = null;
			} else {
				result = (KeyParametersHolder) AppRegistry.records.get(in);
			}
		}

		// Strategy 4
		if (result == null) {
			in = (Asn1ObjectIdentifier) AppRegistry.byName.get(apk.toLowerCase(java.util.Locale.ROOT));
			if (in == null) {
				result = null;
			} else {
				result = (KeyParametersHolder) AppRegistry.records.get(in);
			}
		}

		// Strategy 5 - Fallback, return cached details
		if (result == null) {
			in = (Asn1ObjectIdentifier) AppRegistry.byName.get(apk.toLowerCase(java.util.Locale.ROOT));
			if (in == null) {
				return null;
			}
			KeyParametersHolder holder = (KeyParametersHolder) AppRegistry.records.get(in);
			if (holder == null) {
				return null;
			}
			return holder;
		}

		return result;
	}

	public static boolean hasAndroidAttribute(XmlPullParser parser, java.lang.String name) {
		// The attribute is looked up in the Android resource namespace by its local name; an
		// absent attribute gives null, and so false.
		final java.lang.String NSA = "http://schemas.android.com/apk/res/android";
		return parser.getAttributeValue(NSA, name) != null;
	}

	public static void reduceLimbs5(long[] limbs, long[] z) {
		// Regroups five 64-bit words into 57-bit limbs starting at bits 0, 57, 114, 171 and 228;
		// only the top limb is left unmasked and holds bits 228 and up. With 57-bit limbs, each
		// product from multiplyStep, at most 113 bits, fits in two words.
		long r0 = limbs[0];
		long r1 = limbs[1];
		long r2 = limbs[2];
		long r3 = limbs[3];
		long r4 = limbs[4];
		z[0] = r0 & 0x01FFFFFFFFFFFFFFL;
		z[1] = ((r0 >>> 57) ^ (r1 << 7)) & 0x01FFFFFFFFFFFFFFL;
		z[2] = ((r1 >>> 50) ^ (r2 << 14)) & 0x01FFFFFFFFFFFFFFL;
		z[3] = ((r2 >>> 43) ^ (r3 << 21)) & 0x01FFFFFFFFFFFFFFL;
		z[4] = (r3 >>> 36) ^ (r4 << 28);
	}

	public static void reduceLimbs4(long[] limbs, long[] z) {
		// Same regrouping with 60-bit limbs starting at bits 0, 60, 120 and 180, for
		// multiplyWide4.
		long r0 = limbs[0];
		long r1 = limbs[1];
		long r2 = limbs[2];
		long r3 = limbs[3];
		z[0] = r0 & 0x0FFFFFFFFFFFFFFFL;
		z[1] = ((r0 >>> 60) ^ (r1 << 4)) & 0x0FFFFFFFFFFFFFFFL;
		z[2] = ((r1 >>> 56) ^ (r2 << 8)) & 0x0FFFFFFFFFFFFFFFL;
		z[3] = (r2 >>> 52) ^ (r3 << 12);
	}

	/**
	 * Multiplies two 5-word field elements into a 10-word product,
	 * working on 57-bit limbs.
	 */
	public static void multiplyWide5(long[] x, long[] y, long[] z) {
		long[] x5 = new long[5];
		long[] y5 = new long[5];
		reduceLimbs5(x, x5);
		reduceLimbs5(y, y5);
		long[] tt = new long[26];

		// Thirteen carry-less products, five of single limbs and eight of XOR sums of limbs, are
		// each written as two words into tt. The XOR combinations below recover the ten
		// coefficients w0 to w9, where wk carries weight 2^(57k).
		multiplyStep(x5[0], y5[0], tt, 0);
		multiplyStep(x5[1], y5[1], tt, 2);
		multiplyStep(x5[2], y5[2], tt, 4);
		multiplyStep(x5[3], y5[3], tt, 6);
		multiplyStep(x5[4], y5[4], tt, 8);

		long xE0 = x5[0] ^ x5[1];
		long xE1 = x5[0] ^ x5[2];
		long xE2 = x5[2] ^ x5[4];
		long xE3 = x5[3] ^ x5[4];
		long yE0 = y5[0] ^ y5[1];
		long yE1 = y5[0] ^ y5[2];
		long yE2 = y5[2] ^ y5[4];
		long yE3 = y5[3] ^ y5[4];

		// Products of sums of limbs
		multiplyStep(xE1 ^ x5[3], yE1 ^ y5[3], tt, 18);
		multiplyStep(xE2 ^ x5[1], yE2 ^ y5[1], tt, 20);
		long tA = xE0 ^ xE3, tB = yE0 ^ yE3;
		multiplyStep(tA, tB, tt, 22);
		multiplyStep(tA ^ x5[2], y5[2] ^ tB, tt, 24);

		multiplyStep(xE0, yE0, tt, 10);
		multiplyStep(xE1, yE1, tt, 12);
		multiplyStep(xE2, yE2, tt, 14);
		multiplyStep(xE3, yE3, tt, 16);

		// Combine partial products into 57-bit aligned words
		long w0 = tt[0];
		long w9 = tt[9];
		long s01 = tt[0] ^ tt[1];
		long s012 = s01 ^ tt[2];
		long w1 = s012 ^ tt[10];
		long s34 = tt[3] ^ tt[4];
		long w2 = s012 ^ s34 ^ tt[11] ^ tt[12];
		long s56 = tt[5] ^ tt[6];
		long sLow = s01 ^ s34 ^ s56 ^ tt[8];
		long s1314 = tt[13] ^ tt[14];
		long w3 = sLow ^ s1314 ^ tt[18] ^ tt[22] ^ tt[24];
		long s789 = tt[7] ^ tt[8] ^ tt[9];
		long w8 = s789 ^ tt[17];
		long w7 = s789 ^ s56 ^ tt[15] ^ tt[16];
		long sHigh = tt[19] ^ tt[20] ^ tt[25] ^ tt[24];
		long w4 = sHigh ^ tt[18] ^ tt[23] ^ w7 ^ w1;
		long w5 = sHigh ^ w2 ^ w8 ^ tt[21] ^ tt[22];
		long w6 = sLow ^ tt[0] ^ tt[9] ^ s1314 ^ tt[21] ^ tt[23] ^ tt[25];

		// Shift
		z[0] = w0 ^ (w1 << 57);
		// Coefficient wk starts at bit 57k and is split across two output words. For example, w2
		// starts at bit 114, so it goes into word 1 shifted left by 50 (114 - 64) and into word 2
		// shifted right by 14 (128 - 114).
		z[1] = (w1 >>> 7) ^ (w2 << 50);
		z[2] = (w2 >>> 14) ^ (w3 << 43);
		z[3] = (w3 >>> 21) ^ (w4 << 36);
		z[4] = (w4 >>> 28) ^ (w5 << 29);
		z[5] = (w5 >>> 35) ^ (w6 << 22);
		z[6] = (w6 >>> 42) ^ (w7 << 15);
		z[7] = (w7 >>> 49) ^ (w8 << 8);
		z[8] = (w8 >>> 56) ^ (w9 << 1);
		z[9] = w9 >>> 63;
	}

	/**
	 * Multiplies two 4-word field elements into an 8-word product,
	 * working on 60-bit limbs. z must be zeroed by the caller.
	 */
	public static void multiplyWide4(long[] x, long[] y, long[] z) {
		long[] x4 = new long[4];
		long[] y4 = new long[4];
		reduceLimbs4(x, x4);
		reduceLimbs4(y, y4);
		// multiplyStepMask XORs into z, so the four diagonal products accumulate in place at
		// positions 0 to 3.
		multiplyStepMask(x4[0], y4[0], z, 0);
		multiplyStepMask(x4[1], y4[1], z, 1);
		multiplyStepMask(x4[2], y4[2], z, 2);
		multiplyStepMask(x4[3], y4[3], z, 3);
		// Each backward pass XORs every word into the one above it (the second pass, two above),
		// reusing the stored products for the middle terms without recomputing them.
		for (int i = 5; i > 0; --i) {
			z[i] ^= z[i - 1];
		}
		multiplyStepMask(x4[0] ^ x4[1], y4[0] ^ y4[1], z, 1);
		multiplyStepMask(x4[2] ^ x4[3], y4[2] ^ y4[3], z, 3);
		for (int i = 7; i > 1; --i) {
			z[i] ^= z[i - 2];
		}
		// Karatsuba outer products
		long xu0 = x4[0] ^ x4[2];
		long xu1 = x4[1] ^ x4[3];
		long yu0 = y4[0] ^ y4[2];
		long yu1 = y4[1] ^ y4[3];
		multiplyStepMask(xu0 ^ xu1, yu0 ^ yu1, z, 3);
		// tt collects the two outer products, which are then XORed into z at positions 2 to 5.
		long[] tt = new long[3];
		multiplyStepMask(xu0, yu0, tt, 0);
		multiplyStepMask(xu1, yu1, tt, 1);

		long tt0 = tt[0];
		long tt1 = tt[1];
		long tt2 = tt[2];
		long z2 = z[2] ^ tt0;
		z[2] = z2;
		z[3] ^= tt0 ^ tt1;
		z[4] ^= tt1 ^ tt2;
		z[5] ^= tt2;

		long z0 = z[0];
		long z1 = z[1];
		long z3 = z[3];
		long z4 = z[4];
		long z5 = z[5];
		long z6 = z[6];
		long z7 = z[7];
		// Positions are 60 bits apart, so position k moves to bit 60k: z1 is shifted left by 60,
		// and z2, at bit 120 = 64 + 56, is shifted left by 56 into word 1.
		z[0] = z0 ^ (z1 << 60);
		z[1] = (z1 >>> 4) ^ (z2 << 56);
		z[2] = (z2 >>> 8) ^ (z3 << 52);
		z[3] = (z3 >>> 12) ^ (z4 << 48);
		z[4] = (z4 >>> 16) ^ (z5 << 44);
		z[5] = (z5 >>> 20) ^ (z6 << 40);
		z[6] = (z6 >>> 24) ^ (z7 << 36);
		z[7] = z7 >>> 28;
	}

	/**
	 * Carry-less multiplies two 57-bit words, writing the result to tt[pos] and tt[pos + 1].
	 * Uses 3-bit lookups into the table {0, b, b<<1, b<<1^b, ...}.
	 */
	public static void multiplyStep(long a, long b, long[] tt, int pos) {

		long[] tau = new long[8];
		// tau[k] is the carry-less product of b with the 3-bit value k.
		tau[1] = b;
		tau[2] = b << 1;
		tau[3] = tau[2] ^ b;
		tau[4] = b << 2;
		tau[5] = tau[4] ^ b;
		tau[6] = tau[3] << 1;
		tau[7] = tau[6] ^ b;
		// Bits 0 to 2 of a are handled first. The loop then takes nine bits per step, as three
		// table lookups, at shifts 48, 39, 30, 21, 12 and 3, covering all 57 bits.
		long lo = tau[(int)a & 7];
		long hi = 0L;
		int shift = 48;
		do {
			int bits = (int)(a >>> shift);
			long u = tau[bits & 7] ^ tau[bits >>> 3 & 7] << 3 ^ tau[bits >>> 6 & 7] << 6;
			lo ^= u << shift;
			// Java masks shift counts to six bits, so >>> -shift means >>> (64 - shift): the part
			// of u that was pushed past bit 63.
			hi ^= u >>> -shift;
			shift -= 9;
		} while (shift > 0);
		tt[pos] = 0x01FFFFFFFFFFFFFFL & lo;
		// A lookup shifted by 6 loses bit 64 when bit 56 of b is set; (b << 7 >> 63) is all ones
		// exactly in that case. The mask selects bits 11, 20, 29, 38, 47 and 56 of a, the top bit
		// of each shifted window, so their lost products are added back. The result splits at bit
		// 57: tt[pos] keeps the low 57 bits and tt[pos + 1] the rest.
		tt[pos + 1] = ((((a & 0x0100804020100800L & (b << 7 >> 63)) >>> 8) ^ hi) << 7) ^ (lo >>> 57);
	}

	/**
	 * Carry-less multiplies two 60-bit words and adds the result into tt[pos] and tt[pos + 1].
	 */
	public static void multiplyStepMask(long a, long b, long[] tt, int pos) {

		long[] tau = new long[8];
		tau[1] = b;
		tau[2] = b << 1;
		tau[3] = tau[2] ^ b;
		tau[4] = b << 2;
		tau[5] = tau[4] ^ b;
		tau[6] = tau[3] << 1;
		tau[7] = tau[6] ^ b;
		// Works six bits per step, as two lookups at shifts 54 down to 6, after the low six bits,
		// covering 60 bits. Results are XORed into tt rather than stored.
		int aVal = (int)a;
		long lo = tau[aVal >>> 3 & 7] << 3 ^ tau[aVal & 7];
		long hi = 0L;
		int shift = 54;
		do {
			int bits = (int)(a >>> shift);
			long u = tau[bits >>> 3 & 7] << 3 ^ tau[bits & 7];
			lo ^= u << shift;
			hi ^= u >>> -shift;
			shift -= 6;
		} while (shift > 0);
		tt[pos] ^= 0x0FFFFFFFFFFFFFFFL & lo;
		// When bit 59 of b is set, the lookups shifted by 3 lose bit 64. Mask bits 5, 11, ..., 59
		// are the top bits of the six-bit windows, and their contributions are restored. The
		// result splits at bit 60.
		tt[pos + 1] ^= ((((a & 0x0820820820820820L & (b << 4 >> 63)) >>> 5) ^ hi) << 4) ^ (lo >>> 60);
	}

	public static void squareSpread5(long[] x, long[] tt) {

		// Squaring here is spreading, so each word of x becomes two words of tt. x[4] is cast to
		// int and so must fit in 32 bits, as the 27-bit top word from reduce9 does; tt[8] receives
		// its spread.
		for (int i = 0; i < 4; ++i) {
			spreadInto(i << 1, x[i], tt);
		}
		tt[8] = spreadToLong((int)x[4]);
	}

	public static void squareSpread4(long[] x, long[] tt) {
		// x[3] holds at most 47 bits after reduce8to4: its low 32 bits spread into tt[6], and bits
		// 32 to 47 spread through spread16 into tt[7].
		spreadInto(0, x[0], tt);
		spreadInto(2, x[1], tt);
		spreadInto(4, x[2], tt);
		long xi = x[3];
		tt[6] = spreadToLong((int)xi);
		tt[7] = spread16((int)(xi >>> 32)) & 0xFFFFFFFFL;
	}

	/** Checks whether a record of the given type exists in the given {@link MobiHeader2}
	 * whose data, read as an int and added to the first image record index, equals the given offset
	 * (EXTH 201 cover and 202 thumbnail offsets count from the first image).
	 * 
	 * @param file
	 *            The {@link MobiHeader2} to check
	 * @param recordType
	 *            The type of the record
	 * @param offset
	 *            The offset to compare with
	 * @return <code>true</code>, if such a record exists, else <code>false</code> */
	public static boolean containsEntry(MobiHeader2 file, int recordType, int offset) {
		// Records of the given type are gathered first. Each record's data is then read as an int
		// and offset by firstImageIndex, and the first match with offset returns true. A file
		// without an EXTH header has no records to match.
		ArrayList<Record> pdbRecords = new ArrayList<Record>();
		ExthHeader exth = file.exthHeader;
		for (Record r : (Iterable<Record>) (exth == null ? new StringList() : (ArrayList) exth.records)) {
			if (r.recordType == recordType) {
				pdbRecords.add(r);
			}
		}
		for (Record record : pdbRecords) {
			if (file.firstImageIndex + ByteReader.readInt(record.recordData) == offset) {
				return true;
			}
		}
		return false;
	}

	public static void squareAdd(int[] a, int[] b, int[] z) {
		// Multiplies a by b with LimbOps.mulLimbs into twelve words, which reduceWide folds to
		// six.
		int len = 12;
		int[] tt = new int[len];
		LimbOps.mulLimbs(a, b, tt);
		reduceWide(tt, z);
	}

	/** x as four 64-bit words, least significant first; 0 <= x < 2^256. */
	public static long[] fromBigInteger(java.math.BigInteger x) {
		// Negative values and values wider than 256 bits are rejected. Each round, longValue takes
		// the low 64 bits: 2^64 + 5 gives {5, 1, 0, 0}.
		if (x.signum() < 0 || x.bitLength() > 256) {
			throw new IllegalArgumentException();
		}
		long[] z = new long[4];
		for (int i = 0; i < 4; ++i) {
			z[i] = x.longValue();
			x = x.shiftRight(64);
		}
		return z;
	}

	/** Whether the words, least significant first, hold the number one. */
	public static boolean isOne(long[] x) {
		// Word 0 must be 1 and every other word 0: {1, 0, 0, 0} is one, {1, 1} is not. An empty
		// array fails at x[0].
		if (x[0] != 1L) {
			return false;
		}
		for (int i = 1; i < x.length; ++i) {
			if (x[i] != 0L) {
				return false;
			}
		}
		return true;
	}
}
