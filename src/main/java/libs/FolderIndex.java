package libs;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An opened EPUB book: META-INF/container.xml names the package document, whose manifest gives
 * the resources (entries, keyed by their path inside the book), whose spine gives the pages in
 * reading order (items) and whose table of contents (NCX, or the EPUB 3 nav document) gives the
 * chapters. The resources are read through an ArchiveProvider over the book file.
 */
public final class FolderIndex {
	/** Flag: read the table of contents into chapters. */
	public static final int TOC = 2;
	/** Flag: read the cover image into coverBytes. */
	public static final int COVER = 8;

	public final FileEntry7 book;
	public final AbstractFileSystem archive;
	public final LinkedHashMap<String, IndexEntry> entries = new LinkedHashMap<>();
	public final ArrayList<IndexEntry> items = new ArrayList<>();
	public List<ServiceDescriptor> chapters;
	public byte[] coverBytes;
	/** A decoded cover, for books whose cover is not kept as bytes; this loader keeps bytes. */
	public Bitmap coverBitmap;

	public FolderIndex(FileEntry7 book) {
		this.book = book;
		this.archive = new ArchiveProvider(false, book, book.path, book.getFileSystem(), null);
	}

	/**
	 * Opens the book; a book without a readable package document is damaged and throws. width and height are the size the
	 * caller will show the cover at (the cover is kept undecoded).
	 */
	public static FolderIndex load(FileEntry7 book, int flags, int width, int height) throws Exception {
		FolderIndex index = new FolderIndex(book);
		Document container = index.parse("META-INF/container.xml");
		Element rootFile = container != null ? first(container, "rootfile") : null;
		if (rootFile == null) {
			throw new IOException("No package document in " + book.getName());
		}
		String opfPath = index.keyOf(rootFile.getAttribute("full-path"));
		Document opf = index.parse(opfPath);
		if (opf == null) {
			throw new IOException("No package document in " + book.getName());
		}
		String base = opfPath.lastIndexOf('/') >= 0 ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
		HashMap<String, String> hrefs = new HashMap<>();
		String coverId = null, ncxPath = null, navPath = null, coverPath = null;
		NodeList metas = opf.getElementsByTagNameNS("*", "meta");
		for (int i = 0; i < metas.getLength(); i++) {
			Element meta = (Element) metas.item(i);
			if ("cover".equals(meta.getAttribute("name"))) {
				coverId = meta.getAttribute("content");
			}
		}
		NodeList manifest = opf.getElementsByTagNameNS("*", "item");
		for (int i = 0; i < manifest.getLength(); i++) {
			Element item = (Element) manifest.item(i);
			String path = index.keyOf(base + item.getAttribute("href"));
			String id = item.getAttribute("id");
			hrefs.put(id, path);
			FileEntry7 file = index.archive.getEntry(book.path + "/" + path);
			if (file != null) {
				index.entries.put(path, new IndexEntry(path, file));
			}
			String properties = " " + item.getAttribute("properties") + " ";
			if ("application/x-dtbncx+xml".equals(item.getAttribute("media-type"))) {
				ncxPath = path;
			}
			if (properties.contains(" nav ")) {
				navPath = path;
			}
			if (properties.contains(" cover-image ") || id.equals(coverId)) {
				coverPath = path;
			}
		}
		NodeList spine = opf.getElementsByTagNameNS("*", "itemref");
		for (int i = 0; i < spine.getLength(); i++) {
			IndexEntry page = index.entries.get(hrefs.get(((Element) spine.item(i)).getAttribute("idref")));
			if (page != null) {
				index.items.add(page);
			}
		}
		if ((flags & COVER) != 0 && coverPath != null && index.entries.get(coverPath) != null) {
			index.coverBytes = index.entries.get(coverPath).getData();
		}
		if ((flags & TOC) != 0) {
			if (ncxPath != null) {
				Document ncx = index.parse(ncxPath);
				Element navMap = ncx != null ? first(ncx, "navMap") : null;
				if (navMap != null) {
					index.chapters = index.ncxPoints(navMap, dir(ncxPath), 0);
				}
			}
			if (index.chapters == null && navPath != null) {
				Document nav = index.parse(navPath);
				Element list = nav != null ? first(nav, "ol") : null;
				if (list != null) {
					index.chapters = index.navItems(list, dir(navPath), 0);
				}
			}
		}
		return index;
	}

	/** The key of a path inside the book: URL-decoded, without query and fragment, "." and ".." resolved. */
	public String keyOf(String path) {
		int cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		try {
			path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		} catch (Throwable ignored) {
		}
		ArrayList<String> parts = new ArrayList<>();
		for (String part : path.split("/")) {
			if (part.isEmpty() || part.equals(".")) {
				continue;
			}
			if (part.equals("..")) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else {
				parts.add(part);
			}
		}
		StringBuilder key = new StringBuilder();
		for (String part : parts) {
			if (key.length() > 0) {
				key.append('/');
			}
			key.append(part);
		}
		return key.toString();
	}

	/** A chapter link ("path#anchor") as the path of the resource it opens. */
	public String resolve(String link) {
		return keyOf(link);
	}

	public Document parse(String path) {
		try {
			IndexEntry entry = entries.get(path);
			FileEntry7 file = entry != null ? entry.file : archive.getEntry(book.path + "/" + path);
			byte[] data = file != null ? IntentHelper.readAll(file) : null;
			if (data == null) {
				return null;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
		} catch (Throwable th) {
			AppLogger.errorTagged("EPubView", "XML " + path + " > " + StringUtils2.describeMessage(th));
			return null;
		}
	}

	public static Element first(Document document, String localName) {
		NodeList nodes = document.getElementsByTagNameNS("*", localName);
		return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
	}

	public static String dir(String path) {
		return path.lastIndexOf('/') >= 0 ? path.substring(0, path.lastIndexOf('/') + 1) : "";
	}

	/** The NCX navPoints under parent, children nested. */
	public List<ServiceDescriptor> ncxPoints(Element parent, String base, int level) {
		ArrayList<ServiceDescriptor> list = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "navPoint".equals(node.getLocalName())) {
				Element point = (Element) node;
				NodeList texts = point.getElementsByTagNameNS("*", "text");
				NodeList contents = point.getElementsByTagNameNS("*", "content");
				String title = texts.getLength() > 0 ? texts.item(0).getTextContent().trim() : "";
				String src = contents.getLength() > 0 ? ((Element) contents.item(0)).getAttribute("src") : "";
				list.add(chapter(base, src, title, ncxPoints(point, base, level + 1), level));
			}
		}
		return list;
	}

	/** The EPUB 3 nav list items of an ol, children nested. */
	public List<ServiceDescriptor> navItems(Element list, String base, int level) {
		ArrayList<ServiceDescriptor> result = new ArrayList<>();
		for (Node node = list.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "li".equals(node.getLocalName())) {
				Element link = null;
				Element children = null;
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child instanceof Element && ("a".equals(child.getLocalName()) || "span".equals(child.getLocalName())) && link == null) {
						link = (Element) child;
					} else if (child instanceof Element && "ol".equals(child.getLocalName())) {
						children = (Element) child;
					}
				}
				String title = link != null ? link.getTextContent().trim() : "";
				String href = link != null ? link.getAttribute("href") : "";
				result.add(chapter(base, href, title, children != null ? navItems(children, base, level + 1) : null, level));
			}
		}
		return result;
	}

	public ServiceDescriptor chapter(String base, String href, String title, List<ServiceDescriptor> children, int level) {
		int hash = href.indexOf('#');
		String anchor = hash >= 0 ? href.substring(hash + 1) : null;
		String path = keyOf(base + (hash >= 0 ? href.substring(0, hash) : href));
		return new ServiceDescriptor(path, title, null, children != null && !children.isEmpty() ? children : null, anchor, items.indexOf(entries.get(path)));
	}
}
