package libs;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Lets the code editor open and save .docx files as plain text: the text of word/document.xml is
 * read with one line per paragraph, and a text file is written back as a minimal WordprocessingML
 * package with one paragraph per line.
 */
public final class DocxConverter {
	private static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

	private DocxConverter() {
	}

	/** The document text of the docx in in, encoded with charset; in is closed. */
	public static InputStream convert(InputStream in, Charset charset) throws IOException {
		StringBuilder text = new StringBuilder();
		ZipInputStream zip = new ZipInputStream(in);
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if ("word/document.xml".equals(entry.getName())) {
					readDocument(zip, text);
					break;
				}
			}
		} finally {
			IoUtils.closeQuietly(zip);
		}
		return new ByteStream(text.toString().getBytes(charset != null ? charset : Charsets2.UTF_8));
	}

	private static void readDocument(InputStream in, StringBuilder text) throws IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, "UTF-8");
			boolean firstParagraph = true;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG || !W.equals(parser.getNamespace())) {
					continue;
				}
				String name = parser.getName();
				if ("p".equals(name)) {
					if (!firstParagraph) {
						text.append('\n');
					}
					firstParagraph = false;
				} else if ("t".equals(name)) {
					text.append(parser.nextText());
				} else if ("tab".equals(name)) {
					text.append('\t');
				} else if ("br".equals(name) || "cr".equals(name)) {
					text.append('\n');
				}
			}
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Writes the UTF-8 text of source as a .docx next to it and returns the new entry;
	 * deleteSource removes the text file afterwards.
	 */
	public static FileEntry7 convert(FileEntry7 source, boolean deleteSource) throws IOException {
		File target = new File(source.path + "-" + System.currentTimeMillis() + ".docx");
		Reader reader = new InputStreamReader(source.openStream(0L), Charsets2.UTF_8);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target));
		try {
			Writer out = new OutputStreamWriter(zip, Charsets2.UTF_8);
			putEntry(zip, out, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
					+ "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
					+ "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
					+ "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
					+ "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/>"
					+ "</Types>");
			putEntry(zip, out, "_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
					+ "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
					+ "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/>"
					+ "</Relationships>");
			zip.putNextEntry(new ZipEntry("word/document.xml"));
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><w:document xmlns:w=\"" + W + "\"><w:body>");
			StringBuilder paragraph = new StringBuilder();
			int c;
			while (true) {
				c = reader.read();
				if (c == '\n' || c == -1) {
					out.write("<w:p><w:r><w:t xml:space=\"preserve\">");
					out.write(escape(paragraph));
					out.write("</w:t></w:r></w:p>");
					paragraph.setLength(0);
					if (c == -1) {
						break;
					}
				} else if (c != '\r') {
					paragraph.append((char) c);
				}
			}
			out.write("</w:body></w:document>");
			out.flush();
			zip.closeEntry();
		} finally {
			IoUtils.closeQuietly(reader);
			IoUtils.closeQuietly(zip);
		}
		if (deleteSource) {
			new File(source.path).delete();
		}
		return SdFileSystem.toFileEntry(target);
	}

	private static void putEntry(ZipOutputStream zip, Writer out, String name, String content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		out.write(content);
		out.flush();
		zip.closeEntry();
	}

	private static String escape(CharSequence text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
