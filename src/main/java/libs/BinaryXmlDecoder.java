package libs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Turns Android's compiled XML (an AndroidManifest.xml or a layout from an APK) back into XML
 * text: string pool, namespaces, elements with their typed attribute values, and text.
 */
public final class BinaryXmlDecoder {
	private static final String[] DIMENSION_UNITS = {"px", "dip", "sp", "pt", "in", "mm", "", ""};
	private static final String[] FRACTION_UNITS = {"%", "%p", "", "", "", "", "", ""};
	private static final float[] RADIX_MULTS = {1.0f / (1 << 8), 1.0f / (1 << 15), 1.0f / (1 << 23), 1.0f / (1L << 31)};

	private final byte[] data;
	private String[] strings = new String[0];

	private BinaryXmlDecoder(byte[] data) {
		this.data = data;
	}

	public static String decodeManifest(byte[] data) {
		return new BinaryXmlDecoder(data).decode();
	}

	private int u16(int at) {
		return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
	}

	private int u32(int at) {
		return u16(at) | u16(at + 2) << 16;
	}

	private String string(int index) {
		return index >= 0 && index < strings.length ? strings[index] : "";
	}

	private String decode() {
		final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		final ArrayList<String> pendingNamespaces = new ArrayList<>();
		final ArrayList<String[]> namespaces = new ArrayList<>();
		int depth = 0;
		int at = u16(2);
		while (at + 8 <= data.length) {
			final int type = u16(at);
			final int headerSize = u16(at + 2);
			final int size = u32(at + 4);
			if (size < 8 || at + size > data.length) {
				break;
			}
			final int body = at + headerSize;
			if (type == ResChunkType.StringPool.chunkType) {
				readStrings(at);
			} else if (type == ResChunkType.XmlStartNamespace.chunkType) {
				final String prefix = string(u32(body));
				final String uri = string(u32(body + 4));
				namespaces.add(new String[]{prefix, uri});
				pendingNamespaces.add(" xmlns:" + prefix + "=\"" + escape(uri) + "\"");
			} else if (type == ResChunkType.XmlStartElement.chunkType) {
				indent(out, depth++);
				out.append('<').append(qualify(namespaces, u32(body), u32(body + 4)));
				for (String ns : pendingNamespaces) {
					out.append(ns);
				}
				pendingNamespaces.clear();
				final int attrStart = body + u16(body + 8);
				final int attrSize = u16(body + 10);
				final int attrCount = u16(body + 12);
				for (int i = 0; i < attrCount; i++) {
					final int a = attrStart + i * attrSize;
					out.append("\n");
					indent(out, depth + 1);
					out.append(qualify(namespaces, u32(a), u32(a + 4))).append("=\"");
					out.append(escape(value(u32(a + 8), data[a + 15] & 0xFF, u32(a + 16)))).append('"');
				}
				out.append(">\n");
			} else if (type == ResChunkType.XmlEndElement.chunkType) {
				indent(out, --depth);
				out.append("</").append(qualify(namespaces, u32(body), u32(body + 4))).append(">\n");
			} else if (type == ResChunkType.XmlCdata.chunkType) {
				indent(out, depth);
				out.append(escape(string(u32(body)))).append('\n');
			}
			at += size;
		}
		return out.toString();
	}

	private static void indent(StringBuilder out, int depth) {
		for (int i = 0; i < depth; i++) {
			out.append("    ");
		}
	}

	private String qualify(ArrayList<String[]> namespaces, int ns, int name) {
		if (ns >= 0 && ns < strings.length) {
			final String uri = strings[ns];
			for (int i = namespaces.size() - 1; i >= 0; i--) {
				if (namespaces.get(i)[1].equals(uri)) {
					return namespaces.get(i)[0] + ":" + string(name);
				}
			}
		}
		return string(name);
	}

	/** The text of a typed value (android.util.TypedValue types). */
	private String value(int raw, int type, int d) {
		if (raw >= 0 && raw < strings.length) {
			return strings[raw];
		}
		switch (type) {
			case 0x00:
				return "";
			case 0x01:
				return "@0x" + Integer.toHexString(d);
			case 0x02:
				return "?0x" + Integer.toHexString(d);
			case 0x03:
				return string(d);
			case 0x04:
				return String.valueOf(Float.intBitsToFloat(d));
			case 0x05:
				return complex(d) + DIMENSION_UNITS[d & 0xF];
			case 0x06:
				return complex(d) * 100 + FRACTION_UNITS[d & 0xF];
			case 0x11:
				return "0x" + Integer.toHexString(d);
			case 0x12:
				return d != 0 ? "true" : "false";
			default:
				if (type >= 0x1C && type <= 0x1F) {
					return String.format("#%08X", d);
				}
				return String.valueOf(d);
		}
	}

	private static float complex(int d) {
		return (d & 0xFFFFFF00) * RADIX_MULTS[(d >> 4) & 0x3];
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void readStrings(int chunk) {
		final int count = u32(chunk + 8);
		final boolean utf8 = (u32(chunk + 16) & 0x100) != 0;
		final int stringsStart = chunk + u32(chunk + 20);
		strings = new String[count];
		for (int i = 0; i < count; i++) {
			int at = stringsStart + u32(chunk + u16(chunk + 2) + i * 4);
			if (utf8) {
				// UTF-16 length, then UTF-8 byte length, each 1 or 2 bytes.
				at += (data[at] & 0x80) != 0 ? 2 : 1;
				int length = data[at] & 0xFF;
				if ((length & 0x80) != 0) {
					length = (length & 0x7F) << 8 | (data[at + 1] & 0xFF);
					at++;
				}
				strings[i] = new String(data, at + 1, length, StandardCharsets.UTF_8);
			} else {
				int length = u16(at);
				if ((length & 0x8000) != 0) {
					length = (length & 0x7FFF) << 16 | u16(at + 2);
					at += 2;
				}
				strings[i] = new String(data, at + 2, length * 2, StandardCharsets.UTF_16LE);
			}
		}
	}
}
