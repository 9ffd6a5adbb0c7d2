/*
 * Static helpers for file-system entry lookup and deletion, archive compression and extraction,
 * DOM and XML reading, menu lists built from resources, AES string encryption and byte and array
 * work. Most file operations resolve a path to an AbstractFileSystem through EncryptionChecker.get
 * or EncryptionChecker.open and delegate to it, then either rethrow failures unchecked or turn
 * them into null, false or an empty string. The encryption helpers share one static IV and a
 * lazily cached default key; encryptToString zero-pads input and decryptAes strips those zeros
 * again. getBuffers caches the fill patterns that writeBuffers writes over an entry, one pass per
 * pattern.
 */
package libs;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;

import com.fenbemex.beta.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Every member is static, so the class is used through its name and never needs an instance.
 */
public abstract class PathUtils {
	/**
	 * IV handed to every cipher that newAesCipher builds, for both encryption and decryption.
	 */
	public static final byte[] iv = new byte[16];
	/**
	 * Cached pattern list built by getBuffers and reused until the version or state fields change.
	 */
	public static ArrayList buffers;
	/**
	 * Together with cacheState, decides whether getBuffers may reuse buffers: only version 5 with
	 * state -1 counts as current.
	 */
	public static int cacheVersion;
	public static int cacheState;
	public static byte[] cachedKeyAlt;
	/**
	 * Default key filled on first use by encryptWithDefaultKey from deriveKey(true), then reused
	 * by later calls.
	 */
	public static byte[] cachedKey;
	/**
	 * Filled by getWlanName; a null result is not cached, so the next call asks again.
	 */
	public static java.lang.String cachedWlanName;

	public static FileEntry7 obtainEntry(java.lang.String path, boolean folder) {
        // Null or empty paths return null before the shared cache is touched.
        if (StringUtils2.isEmpty(path)) { return null; }
        SharedLinkFileSystem archiveCacheEntry;
        java.lang.String key;
        // The lookup and the insert happen under the map's own lock, so two threads asking for the
        // same normalized path get the same SharedLinkFileSystem instance.
        synchronized (EncryptionChecker.archiveCache) {
            Map map = EncryptionChecker.archiveCache;
            key = IoUtils.normalize(path);
            SharedLinkFileSystem d = (SharedLinkFileSystem) map.get(key);
            if (d == null) {
                d = new SharedLinkFileSystem(key, false);
                map.put(key, d);
            }
            archiveCacheEntry = d;
        }
        // The entry keeps the caller's original path, while the file system was keyed by the
        // normalized one.
        return FileEntry7.create(path, "" , archiveCacheEntry, folder);
    }

    /**
     * Wraps the entry in a ContentSource whose opener gets flag 0 and uploads it through the file
     * system that owns the target name, passing cross through.
     */
    public static FileEntry7 copyFromSource(FileEntry7 entry, java.lang.String name, boolean cross) {
        return EncryptionChecker.get(name).upload(new ContentSource(new SourceStreamOpener(entry, (byte) 0)), 0L, name, null, null, cross);
    }

    /**
     * Same as copyFromSource but with opener flag 1 and cross fixed to false, through
     * createFromByteSource.
     */
    public static FileEntry7 copyFromStream(FileEntry7 entry, java.lang.String name) {
        return createFromByteSource(new ContentSource(new SourceStreamOpener(entry, (byte) 1)), name);
    }

    /**
     * The upload starts at offset 0L and the target file system is chosen from the name's path.
     */
    public static FileEntry7 createFromByteSource(ContentSource byteSource, java.lang.String name) {
        return EncryptionChecker.get(name).upload(byteSource, 0L, name, null, null, false);
    }

    /**
     * Names the thread from a fixed prefix, the thread's simple class name, the socket address or
     * DISCONNECTED when there is none, and the current time in milliseconds, so each name carries
     * a timestamp.
     */
    public static void nameThread(Thread thread, SocketAddressProvider sap) {
		InetSocketAddress inetSocketAddress = sap.getAddress();
		java.lang.String hostSocket = inetSocketAddress == null ? "DISCONNECTED" : inetSocketAddress.toString();
		long millis = java.lang.System.currentTimeMillis();
		thread.setName(java.lang.String.format("sshj-%s-%s-%d", thread.getClass().getSimpleName(), hostSocket, millis));
	}

    /**
     * Returns an empty string, not null, when the element has no attributes or none with this
     * name.
     */
    public static java.lang.String getAttributeValue(java.lang.String name, Element req) {
		if (req.hasAttributes()) {
			org.w3c.dom.Node chk = req.getAttributes().getNamedItem(name);
			if (chk != null) {
				return chk.getNodeValue();
			}
		}
		return "";
	}

    /**
     * Finds the named child with findChildElement, then returns the value of its first direct text
     * child; CDATA and element children are skipped. If no text child exists, the name of the last
     * child is returned in angle brackets, so <href><b/></href> gives "<b>". Returns null when the
     * child is missing or empty.
     */
    public static java.lang.String getElementText(java.lang.String name, Element multiStatus) {
		org.w3c.dom.Node href = findChildElement(name, multiStatus);
		if (href != null && href.hasChildNodes()) {
			org.w3c.dom.Node child = href.getFirstChild();
			while (child != null) {
				short type = child.getNodeType();
				if (type == org.w3c.dom.Node.TEXT_NODE) {
					return child.getNodeValue();
				} else {
					org.w3c.dom.Node si = child.getNextSibling();
					if (si == null) {
						return "<" + child.getNodeName() + ">";
					} else {
						child = si;
					}
				}
			}
		}
		return null;
	}

    /**
     * Opens the archive through EncryptionChecker.open and reports the result of extract as the
     * success flag.
     */
    public static boolean extractArchive(java.lang.String archivePath, java.lang.String outputPath, ProgressListener listener, java.lang.String inputPassword, boolean extractSub, boolean overwrite) throws Exception {
		AbstractFileSystem archiveFS = EncryptionChecker.open(archivePath, null, true, true);
		// A null or empty password leaves the file system's own password setting untouched.
		if (!StringUtils2.isEmpty(inputPassword)) {
			archiveFS.setPassword(inputPassword);
		}
		return archiveFS.extract(listener, outputPath, extractSub, overwrite);
	}

    /**
     * Cuts the path out of the full URL and appends the request's query.
     */
    public static java.lang.String buildRequestPath(Request2 request2) {
		java.lang.String url = request2.url;
		int from = 3 + request2.scheme.length();
		int start = url.indexOf(47, from);
		int end = IoUtils2.indexOfAny(url, start, "?#", url.length());
		java.lang.String path = url.substring(start, end);
		// The query comes from request2.query() rather than from the URL text, and "?" is added
		// only when it is not null.
		java.lang.String query = request2.query();
		if (query != null) {
			path = new StringBuilder(path).append('?').append(query).toString();
		}
		return path;
	}

    /**
     * Returns the first child element whose name matches search, ignoring case, either in full or
     * after the first colon, so "href" matches "D:href". A null parent gives null, and text and
     * other non-element nodes are skipped.
     */
    public static Element findChildElement(java.lang.String search, Element parent) {
		Element result = null;
		if (parent != null) {
			NodeList nodeList = parent.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node instanceof Element) {
					java.lang.String nodeName = node.getNodeName();

					// A full-name match comes first, so a search that includes a prefix, such as
					// "d:href", still matches "D:HREF".
					if (nodeName.equalsIgnoreCase(search)) {
						result = (Element) node;
						break;
					}

					int startIndex = nodeName.indexOf(":");
					if (startIndex >= 0) {
						nodeName = nodeName.substring(startIndex + 1);
					}

					if (nodeName.equalsIgnoreCase(search)) {
						result = (Element) node;
						break;
					}
				}
			}
		}
		return result;
	}

    /**
     * Delegates to resolveName with mayAppend false and a fresh counter starting at 1.
     */
    public static java.lang.String getFileName(java.lang.String path) {
        return resolveName(false, path, new AtomicInteger(1));
    }

    /**
     * Returns null when the path has no entry; seek is handed to openStream unchanged.
     */
    public static InputStream openInputStream(long seek, java.lang.String path) {
		FileEntry7 entry = getEntryForPath(path);
		if (entry == null) { return null; }
		return entry.openStream(seek);
	}

    public static FileEntry7 getEntry(java.lang.String path) { return getEntryForPath(path); }

    /**
     * Checked exceptions from getEntry are rethrown unchanged through rethrow, so callers see the
     * original exception without declaring it.
     */
    public static FileEntry7 getEntryForPath(java.lang.String path) {
		AbstractFileSystem fs = EncryptionChecker.get(path);
		try {
			return fs.getEntry(path);
		} catch (Exception e) {
			throw rethrow(e);
		}

	}

	/** Removes the child elements that findChildElements matches. */
	public static void removeElements(java.lang.String search, Element parent) {
		// The matches are collected into a separate list before any removal, so removing nodes
		// does not disturb the live NodeList that the search walks.
		for (java.lang.Object node : findChildElements(search, parent)) {
			parent.removeChild((Element) node);
		}
	}

	/**
	 * Same matching rule as findChildElement, but gathers every match in document order; parent
	 * must not be null, since it is used without a check.
	 */
	public static ArrayList findChildElements(java.lang.String search, Element parent) {
		ArrayList result = new ArrayList();
		NodeList nodeList = parent.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); ++i) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				java.lang.String nodeName = node.getNodeName();
				if (nodeName.equalsIgnoreCase(search)) {
					result.add((Element) node);
				} else {
					int startIndex = nodeName.indexOf(":");
					if (startIndex >= 0) {
						nodeName = nodeName.substring(startIndex + 1);
					}

					if (nodeName.equalsIgnoreCase(search)) {
						result.add((Element) node);
					}
				}
			}
		}

		return result;
	}

    /**
     * Refreshes the root before adding it, so its folder and hasChildren flags are current.
     * Children are listed only for folders that report children, and the container travels to the
     * listing inside the QueryContext.
     */
    public static void collectRecursive(AbstractFileSystem fs, FileEntry7 entryRoot, ArrayList container) {
        entryRoot.refresh();
        container.add(entryRoot);
        if (entryRoot.isFolder()) {
            if (entryRoot.hasChildren) {
                fs.listEntries(entryRoot.path, new QueryContext(fs, container, (byte) 0));
            }
        }
    }

    /**
     * An empty text, or any failure while encrypting, both give an empty string, so callers cannot
     * tell them apart.
     */
    public static java.lang.String encryptOrEmpty(java.lang.String text, byte[] key) {
        if (!StringUtils2.isEmpty(text)) {
            try {
                return encryptToString(text, key);
            } catch (Throwable th) {
                return "";
            }
        }
        return "";
    }

    /**
     * True when both are the same reference, including both null, or when a.equals(b); a null a
     * with a non-null b gives false.
     */
    public static boolean equalsSafe(java.lang.Object a, java.lang.Object b) {
        if (DeviceInfo.isModernDevice()) {
            return a == b || (a != null && a.equals(b));
        }
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Asks the file system that owns the folder path for a unique name, with the counter shared
     * through nameIndex.
     */
    public static java.lang.String resolveName(boolean mayAppend, java.lang.String folder, AtomicInteger nameIndex) {
		AbstractFileSystem fs = EncryptionChecker.get(folder);
		return fs.resolveUniqueName(mayAppend, folder, null, nameIndex, false, false);
	}

    /**
     * Opens the file system for the path and returns the entry that listEntries yields when driven
     * by the probe.
     */
    public static FileEntry7 createEntryWithType(java.lang.String path, TypeProbe probe) {
        return EncryptionChecker.open(path, null, true, true).listEntries(path, probe);
    }

	/**
	 * Opens the file system for the path and returns its listChildren result unchanged.
	 */
	public static ArrayList listChildren(java.lang.String name) {
		AbstractFileSystem fs = EncryptionChecker.open(name, null, true, true);
		return fs.listChildren(name);
	}

    /**
     * Starts a task over a single root entry; the output name, search flag and compression level
     * fill the same argument slots that handleUri fills from URI parameters, and fixed values fill
     * the rest.
     */
    public static void archiveEntries(FileEntry7 selectionRoot, java.lang.String outputName, boolean searchMode, int compressionLevel, FileActionListener taskOptions) throws Exception {
        ArrayList<FileEntry7> files = new ArrayList<>();
        files.add(selectionRoot);
        AbstractBase.startTask(files, outputName, null, true, searchMode, compressionLevel, 8192L, 0L, 0L, 0L, 0L, false, false, false, taskOptions, false);
    }

    public static java.lang.String encryptToString(java.lang.String text, byte[] key) {
        try {
            // Mode 1 is Cipher.ENCRYPT_MODE; the cipher uses no padding, so the input must be a
            // multiple of 16 bytes.
            Cipher cipher = newAesCipher(1, key);
            byte[] inputBytes = StringUtils2.getBytesOrNull(text, Charsets2.DEFAULT);
            int apiLevel = AppUtils4.apiLevel;
            // Zero-pads the text to the next 16-byte block: 5 bytes grow to 16 and 20 to 32, while
            // 16 and 0 bytes stay as they are. copyOfPrefix fills the added bytes with zeros,
            // which decryptAes strips again.
            int paddingRemainder = inputBytes.length % 16;
            if (paddingRemainder != 0) {
                inputBytes = copyOfPrefix(inputBytes.length + (16 - paddingRemainder), inputBytes);
            }
            byte[] encrypted = cipher.doFinal(inputBytes);
            // The ciphertext is turned into text by ThreadUtils.encodeToString with flag 11, which
            // decryptAes passes back to decodeToBytes.
            return ThreadUtils.encodeToString(11, encrypted);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns null when no file system handles the name; otherwise the stream comes from the file
     * system at the given offset.
     */
    public static java.io.OutputStream openOutputStream(long seek, java.lang.String name) {
		AbstractFileSystem fs = EncryptionChecker.get(name);
		if (fs != null) {
			return fs.openOutput(seek, name);
		}
		return null;
	}

    /**
     * Writes every pattern from getBuffers over the entry in turn, one full pass of entry.size
     * bytes per pattern, reporting progress against size times the pattern count. Static
     * synchronized, so only one pass sequence runs at a time across the class.
     */
    public static synchronized void writeBuffers(FileEntry7 entry, ProgressListener listener) {
        Thread currentThread = Thread.currentThread();
        // For a 20000-byte entry and 7 patterns the total is 140000.
        long total = entry.size * getBuffers().size();
        long written = 0;
        for (byte[] buffer : (List<byte[]>) getBuffers()) {
            for (int j = 0; j < 1; ++j) {
                OutputStream oos = null;
                try {
                    // Number of full 8192-byte blocks, which matches each buffer's length from
                    // getBuffers; 20000 bytes give 2 blocks (16384 bytes).
                    long l1 = entry.size / 8192;
                    // A new stream is opened for each pattern, so each pass starts again at the
                    // stream's start.
                    oos = entry.openOutputStream(false);
                    long l2 = 0;
                    for (long l3 = 0; l3 < l1; ++l3) {
                        oos.write(buffer, 0, buffer.length);
                        l2 += 8192;
                        written += 8192;
                        listener.onProgress(written, total);
                    }
                    // The tail shorter than one block, 3616 bytes for a 20000-byte entry, is
                    // written from the start of the same buffer.
                    long l4 = entry.size - l2;
                    if (l4 > 0) {
                        oos.write(buffer, 0, (int) l4);
                    }

                    written += l4;
                    listener.onProgress(written, total);
                } catch (Throwable th) {
                    throw rethrow(th);
                } finally {
                    // Closed in finally, so a failed pass still releases its stream before the
                    // exception leaves the method.
                    IoUtils.closeQuietly(oos);
                }
            }
        }
    }

    /**
     * Does the same work as createEntryWithType: opens the file system and returns the entry from
     * listEntries with the probe.
     */
    public static FileEntry7 postEntryWithType(java.lang.String path, TypeProbe probe) {
        return EncryptionChecker.open(path, null, true, true).listEntries(path, probe);
    }

	// Fill patterns written over a file's content, one pass per buffer
	public static List getBuffers() {
		// Rebuilds unless a list exists and the version and state fields hold 5 and -1; the
		// rebuild sets them, so later calls reuse the same list and the same random bytes.
		if (buffers == null || 5 != cacheVersion || cacheState != -1) {
			cacheVersion = 5;
			cacheState = -1;
			buffers = new ArrayList();
			byte[] buf1 = new byte[8192];
			Arrays.fill(buf1, (byte) 0);
            byte[] buf2 = new byte[8192];
            Arrays.fill(buf2, (byte) 255);
            byte[] buf3 = new byte[8192];
            new Random().nextBytes(buf3);
			byte[] buf4 = new byte[8192];
			byte[] buf5 = new byte[8192];
			Arrays.fill(buf4, (byte) 170);
			Arrays.fill(buf5, (byte) 85);
			// Six alternating passes of the two fixed patterns, starting with buf4.
			for (int i = 0; i < 6; i++) {
				if (i % 2 == 0) {
					buffers.add(buf4);
				} else {
					buffers.add(buf5);
				}
			}
			byte[] buf6 = new byte[8192];
			new Random().nextBytes(buf6);
			// A random-filled pass is added last, giving seven passes in all.
			buffers.add(buf6);
		}
		return buffers;
	}

    /**
     * Parses the stream into a DOM Document and closes both the reader and the caller's stream
     * whatever the outcome, so the stream cannot be reused afterwards.
     */
    public static Document parseXml(InputStream xml) throws Exception {
		Document output = null;

        PushbackLineReader reader = null;
		try {
            // InputStreamReader without a charset uses the platform default charset; the reader
            // gets an 8192 buffer size.
            reader = new PushbackLineReader(new InputStreamReader(xml), 8192);
            InputSource src = new InputSource();
            src.setCharacterStream(reader);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Turns off loading of external general and parameter entities where the parser
                // supports these features; a parser that rejects them is used with its defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // feature not supported by this parser
            }
            output = factory.newDocumentBuilder().parse(src);
        } catch (Throwable t) {
            // Failures are logged with their stack trace and then rethrown wrapped, so the method
            // never returns null on error.
            AppLogger.errorFormat("XMLParser", "XFS", StringUtils2.stackTraceToString(t));
			throw ViewUtils.wrapException(t);
        } finally {
			IoUtils.closeQuietly(reader);
			IoUtils.closeQuietly(xml);
		}
		return output;
	}

	/**
	 * Runs the task in MODE_PRIMARY on legacy devices and in MODE_SECONDARY on all others, passing
	 * the data through.
	 */
	public static void notifyTask(BackgroundTask2 task, java.lang.Object... data) {
		if (DeviceInfo.isLegacyDevice()) {
			task.execute(BackgroundTask2.MODE_PRIMARY, data);
		} else {
			task.execute(BackgroundTask2.MODE_SECONDARY, data);
		}
	}

	public static java.lang.String buildHttpUrl(java.lang.String host, int port,
                                                java.lang.String path) {

		boolean isIPv6 = false;

		try {
			// getByName may look up a host name over the network; any failure leaves isIPv6 false
			// and the host is used as is.
			InetAddress inetAddress = InetAddress.getByName(host);
			// Brackets are added only for IPv6 literals containing ':', not for names that resolve
			// to IPv6 addresses.
			isIPv6 = inetAddress instanceof Inet6Address && host.indexOf(':') >= 0;
		} catch (Exception e) {
		}

		return "http://" + (isIPv6 ? StringUtils.concat("[", host, "]") : host) + ":" + port + path;
	}

    /**
     * Derives the primary default key once and keeps it in cachedKey; failures and empty text give
     * an empty string through encryptOrEmpty.
     */
    public static java.lang.String encryptWithDefaultKey(java.lang.String text) {
        byte[] key = PathUtils.cachedKey;
        if (key == null) {
            key = deriveKey(true);
            PathUtils.cachedKey = key;
        }
        return encryptOrEmpty(text, key);
    }

    /**
     * Non-configure mode with no icons, so saved tab-two items other than settings are left out.
     */
    public static ArrayList loadMenuItems(Context context, int menuId) {
		return buildMenuItems(context, menuId, false, null, null, null);
	}

	public static java.lang.String getWlanName() {
		if (cachedWlanName == null) {
			cachedWlanName = AddressParser.getSystemValue("wlan");
		}
		return cachedWlanName;
	}

	/**
	 * Turns a URI into a task on one folder entry; query parameters supply the options.
	 */
	public static void handleUri(Uri uri, FileActionListener taskOptions) throws Exception {
		java.lang.String path = uri.toString();
		int indexQ = path.lastIndexOf('?');

		// A path ending in "/?query" loses both the slash and the query: for "a/b/?q",
		// lastIndexOf('/') is 3 and indexQ is 4, giving "a/b".
		if (indexQ > 0 && indexQ == path.lastIndexOf('/') + 1) {
			path = path.substring(0, indexQ - 1);
		}

		// An empty path is treated as the root "/".
		if (path.equals("")) {
			path = "/";
		} else if (!path.equals("/") && path.endsWith("/")) {
			path = StringBuilders.removeChars(1, 0, path);
		}

		FileEntry7 entry = FileEntry7.create(path, "", EncryptionChecker.open(path, null, true, true), true);

		java.lang.String toPath = uri.getQueryParameter("text");
		java.lang.String prefix = uri.getQueryParameter("replace");

		// Boolean.parseBoolean gives false for a missing parameter, so absent flags are off.
		boolean recur = Boolean.parseBoolean(uri.getQueryParameter("recursively"));
		boolean mv = Boolean.parseBoolean(uri.getQueryParameter("ins"));

		// Missing or unparsable numbers fall back to -1 for mode and the date and size bounds and
		// to 0 for type. Note the mapping: "before" feeds dateAf, "after" feeds dateBf, "bigger"
		// feeds sizeAf and "smaller" feeds sizeBf.
		int compress = AppUtils4.parseIntOr(-1, uri.getQueryParameter("mode"));
		long attrNeg = AppUtils4.parseLongOr(0L, uri.getQueryParameter("type"));

		long dateAf = AppUtils4.parseLongOr(-1L, uri.getQueryParameter("before"));
		long dateBf = AppUtils4.parseLongOr(-1L, uri.getQueryParameter("after"));
		long sizeAf = AppUtils4.parseLongOr(-1L, uri.getQueryParameter("bigger"));
		long sizeBf = AppUtils4.parseLongOr(-1L, uri.getQueryParameter("smaller"));

		boolean textData = Boolean.parseBoolean(uri.getQueryParameter("content"));
		boolean keepPath = Boolean.parseBoolean(uri.getQueryParameter("archive"));
		boolean limitDepth = Boolean.parseBoolean(uri.getQueryParameter("metadata"));
		boolean regexFilter = Boolean.parseBoolean(uri.getQueryParameter("print"));

		java.lang.String regexWith = uri.getQuery();
		ArrayList entries = new ArrayList();
		entries.add(entry);
		AbstractBase.startTask(entries, toPath, prefix, recur, mv, compress, attrNeg, dateAf, dateBf, sizeAf, sizeBf, textData, keepPath, limitDepth, taskOptions, regexFilter);
	}

    /**
     * Unlike getEntryForPath, any failure, including a missing file system, gives null instead of
     * an exception.
     */
    public static FileEntry7 findEntryOrNull(java.lang.String path) {
        try {
            return EncryptionChecker.get(path).getEntry(path);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Builds the menu list in two steps: it reads visible items from the menu XML resource, then
     * orders them by the indexes saved for this menu. Saved items come first in saved order,
     * followed by the rest in resource order.
     */
    public static ArrayList buildMenuItems(Context context, int menuResId, boolean isConfigure, Drawable dummyIcon, Drawable dialogIcon, Drawable tab2) {
		List allEntries = new ArrayList();
		// Ellipsis arguments for localized titles are used only in configure mode; otherwise
		// titles are formatted with null arguments.
		java.lang.Object[] res = {"\u2026", "\u2026", "\u2026"};
		if (!isConfigure) {
			res = null;
		}
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(menuResId);
			parser.next();

			// Event 1 is END_DOCUMENT and 2 is START_TAG in XmlPullParser, so the loop visits each
			// start tag until the document ends.
			for (int state = parser.getEventType(); state != 1; state = parser.next()) {
				if (state == 2) {
					java.lang.String currentTag = parser.getName();
					if (currentTag.equalsIgnoreCase("item")) {
						boolean visible = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "visible", true);
						boolean enabled = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true);
						if (visible) {
							// The id attribute arrives as "@" plus a number, so the first
							// character is dropped before parsing, "@123" giving 123.
							int itemId = Integer.parseInt(parser.getAttributeValue("http://schemas.android.com/apk/res/android", "id").substring(1));
							java.lang.String title = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
							// A title such as "@123" loses its '@' and, being all digits, is then
							// looked up as a localized string; an escaped "\@" becomes a literal
							// "@".
							if (title.charAt(0) == '@') {
								title = title.substring(1);
							} else if (title.equals("\\@")) {
								title = "@";
							}
							if (title.length() > 0 && TextUtils.isDigitsOnly(title)) {
								title = LocaleHelper.getStringFor(AppUtils4.parseIntOr(-1, title), LocaleHelper.currentLocale, res);
							}

							java.lang.String iconStr = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
							java.lang.String info = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
							Drawable icon;
							// A dummy icon overrides every item's own icon; otherwise the icon
							// attribute is parsed like the id.
							if (dummyIcon != null) {
								icon = dummyIcon;
							} else if (iconStr != null) {
								icon = ThemeUtils.buildActionDrawable(null, Integer.parseInt(iconStr.substring(1)), true);
							} else {
								icon = null;
							}
							ListEntry appEntry = new ListEntry(itemId, icon, title, "", new java.lang.Object[]{info}, 0, 0);
							appEntry.enabled = enabled;
							// Every item starts with hidden set to true.
							appEntry.hidden = true;
							// In configure mode every action bar item, and the listed fixed items,
							// are disabled, so they cannot be picked there.
							if (isConfigure) {
								if (menuResId == R.menu.action_bar) {
									appEntry.enabled = false;
								}
								if (itemId == R.id.menu_exit || itemId == R.id.menu_settings
										|| itemId == R.id.menu_undo_recycle || itemId == R.id.menu_log_out
										|| itemId == R.id.menu_charset || itemId == R.id.menu_add_storage
										|| itemId == R.id.menu_rewrite || itemId == R.id.menu_text_charset
										|| itemId == R.id.settings_buttons || itemId == R.id.settings_about) {
									appEntry.enabled = false;
								}
							}

							allEntries.add(appEntry);
						}
					}
				}
			}
		} catch (Throwable th) {
			// Parse errors are logged and whatever items were read before the error are still
			// ordered and returned.
			AppLogger.errorFormat("XMLParser", "XM", StringUtils2.stackTraceToString(th));
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
		List newEntries = new ArrayList(allEntries);
		ArrayList selectedEntries = new ArrayList();
		// The saved order holds item positions as strings; each one in range is taken from
		// allEntries and removed from the leftover list.
		java.lang.String[] saved = (java.lang.String[]) AppImpl.storage.getMenuOrders().get(menuResId);
		if (saved != null) {
			int totalCount = allEntries.size();
			for (java.lang.String str2 : saved) {
				int index = AppUtils4.parseIntOr(-1, str2);
				if (index >= 0 && index < totalCount) {
					ListEntry baseEntry = (ListEntry) allEntries.get(index);
					newEntries.remove(baseEntry);
					// A saved string longer than one character that starts with '0' marks a
					// tab-two item: "05" parses to 5 and is tab two, while "0" alone is not.
					boolean isTab2 = str2.length() > 1 && str2.charAt(0) == '0';
					// Outside configure mode a tab-two item is kept only if it is the settings
					// item; others are dropped from both lists and do not appear at all.
					if (!isTab2 || isConfigure || baseEntry.itemId == R.id.menu_settings) {
						baseEntry.assignIndex(index, isTab2);
						// Disabled items get no side icon; enabled ones get the tab-two or dialog
						// icon.
						baseEntry.sideIcon = (!baseEntry.enabled ? null
								: isTab2 ? tab2 : dialogIcon);
						selectedEntries.add(baseEntry);
					}
				}
			}
		}
		for (java.lang.Object allEntry : newEntries) {
			ListEntry baseEntry2 = (ListEntry) allEntry;
			// Leftover items take the next free position after the saved ones and are never tab
			// two.
			baseEntry2.assignIndex(selectedEntries.size(), false);
			baseEntry2.sideIcon = (!baseEntry2.enabled ? null : dialogIcon);
			selectedEntries.add(baseEntry2);
		}
		return selectedEntries;
	}

    /**
     * Builds a fixed seed string whose suffix depends on the flag and fits its bytes to a 16-byte
     * AES key, truncating or zero-padding; failures are logged and give null.
     */
    public static byte[] deriveKey(boolean primary) {
        java.lang.String seed = "FenbeMex" + (primary ? 115 : 114);
        try {
            return copyOfPrefix(16, StringUtils2.getBytesOrNull(seed, Charsets2.DEFAULT));
        } catch (Throwable th) {
            AppLogger.errorDefaultThrowable(th);
            return null;
        }
    }

    /**
     * Compresses the sources into a new archive at targetPath and returns the archive file system
     * used.
     */
    public static AbstractFileSystem openArchive(ProgressListener listener, java.lang.String targetPath, ArrayList sources, List excludePaths, Pattern pattern, ConnectionSettings connectionSettings) throws Exception {
        FileEntry7 archiveEntry = FileEntry7.create(targetPath, "", EncryptionChecker.get(targetPath), false);
        AbstractFileSystem zipFS;

        // The settings object carries the mode in port and the password in label; mode 50 picks
        // ArchiveProvider and every other value picks ArchiveFileSystem2.
        int mode = connectionSettings.port;
        java.lang.String password = connectionSettings.label;

        if (mode == 50) {
            zipFS = new ArchiveProvider(false, archiveEntry, archiveEntry.path, archiveEntry.getFileSystem(), password);
        } else {
            zipFS = new ArchiveFileSystem2(false, false, archiveEntry, archiveEntry.path, archiveEntry.getFileSystem(), password);
        }

        try {
            zipFS.compress(listener, targetPath, sources, excludePaths, pattern, connectionSettings);
            return zipFS;
        } catch (Throwable th) {
            // On failure the partly written target is deleted before the wrapped exception is
            // thrown, so no half-built archive stays behind.
            archiveEntry.tryDelete(0);
            throw ViewUtils.wrapException(th);
        }
    }

    /**
     * Packs the arguments into a ConnectionSettings in the fields openArchive reads, mode into
     * port and password into label, fills the other fields with fixed values and names the
     * settings after the target's file name.
     */
    public static AbstractFileSystem compressToArchive(java.lang.String targetPath, ArrayList sources, ArrayList excludePaths, int mode, java.lang.String password, Pattern pattern, ProgressListener listener) throws Exception {
        ConnectionSettings connectionSettings = new ConnectionSettings();
        connectionSettings.port = mode;
        connectionSettings.label = password;
        connectionSettings.password = "16m";
        connectionSettings.flags = 32;
        connectionSettings.retries = 5;
        connectionSettings.timeout = 0;
        connectionSettings.secure = false;
        connectionSettings.maxSize = 12;
        connectionSettings.lastModified = 0L;
        connectionSettings.host = StringUtils2.getFileName(targetPath, false, false);
        connectionSettings.encryption = "LZMA2";
        connectionSettings.user = "";
        return openArchive(listener, targetPath, sources, excludePaths, pattern, connectionSettings);
    }

    /**
     * Writes the bytes to a temp file named by the current time, compresses it into that name plus
     * the extension, and returns the archive's bytes. Mode 2 is not 50, so ArchiveFileSystem2 does
     * the work. Both temp files are deleted, and any failure gives null.
     */
    public static byte[] roundTripLzma(java.lang.String extension, byte[] seedBytes) {
        try {
            java.lang.String name = "" + java.lang.System.currentTimeMillis();
            File tempFile = new File(AppUtils2.getTempDir(), name);
            IoUtils3.copyToStream(new ByteStream(seedBytes), SdFileSystem.openOutput(tempFile, false), SdFileSystem.bufferSize);
            ArrayList tempEntries = new ArrayList();
            tempEntries.add(SdFileSystem.toEntry(tempFile));
            java.lang.String archivePath = tempFile.getPath() + extension;
            PathUtils.compressToArchive(archivePath, tempEntries, null, 2, "", null, null);
            SdFileSystem.deleteFileSafe(tempFile, false);
            File archiveFile = new File(archivePath);
            try {
                return ThreadUtils.readAll(new FileInputStream(archiveFile), 4096, 0L, true);
            } finally {
                // The archive file is deleted in finally, even when reading it fails.
                SdFileSystem.deleteFileSafe(archiveFile, false);
            }
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Returns a copy of exactly newLength bytes: longer lengths are zero-padded and shorter ones
     * truncate. Example: 5 bytes to length 16 keep the 5 bytes followed by 11 zeros.
     */
    public static byte[] copyOfPrefix(int newLength, byte[] original) {
        if (newLength < 0) {
            throw new NegativeArraySizeException(Integer.toString(newLength));
        }
        return copyRange(newLength, 0, original);
    }

    /**
     * Same contract as copyOfPrefix for long arrays: copies from index 0 and zero-pads or
     * truncates to newLength.
     */
    public static long[] copyOfLongs(long[] original, int newLength) {
        if (newLength < 0) {
            throw new NegativeArraySizeException(Integer.toString(newLength));
        }
        long l0 = newLength;
        if (0 <= l0) {
            long l1 = 0;
            int length = original.length;
            if (0 >= 0) {
                if (0 > length) {
                    throw new ArrayIndexOutOfBoundsException();
                }
                int i = (int) (l0 - l1);
                int j = Math.min(i, length - 0);
                long[] result = new long[i];
                java.lang.System.arraycopy(original, 0, result, 0, j);
                return result;
            }
        }
        ErrorThrower.throwIllegalArgument();
        return null;
    }

    /**
     * A null array goes to LongReducer.throwNullPointer; a negative length throws
     * NegativeArraySizeException.
     */
    public static java.lang.Object[] copyOfObjects(int i, java.lang.Object[] o) {
        if (o == null) {
            LongReducer.throwNullPointer("original == null");
            return null;
        }
        if (i < 0) {
            throw new NegativeArraySizeException(Integer.toString(i));
        }
        return PathUtils.copyRangeObjects(0, i, o);
    }

    /**
     * Copies original[start, end) into a new array of length end - start, zero-filling past the
     * original's end. Example: start 0, end 16 on 5 bytes copies 5 and pads 11. A start outside
     * the array throws ArrayIndexOutOfBoundsException, and end before start goes to
     * throwIllegalArgument.
     */
    public static byte[] copyRange(long end, int start, byte[] original) {
        long endLong = end;
        if (start <= endLong) {
            int originalLength = original.length;
            if (start < 0 || start > originalLength) {
                throw new ArrayIndexOutOfBoundsException();
            }
            int newLength = (int) (endLong - start);
            int len = Math.min(newLength, originalLength - start);
            byte[] result = new byte[newLength];
            java.lang.System.arraycopy(original, start, result, 0, len);
            return result;
        }
        ErrorThrower.throwIllegalArgument();
        return null;
    }

    /**
     * Returns the elements from index 1 up to end, length end - 1, zero-padded past the original:
     * [a,b,c] with end 3 gives [b,c], and with end 5 gives [b,c,0,0]. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] dropFirstInts(int[] original, long end) {
        if (1 <= end) {
            int originalLength = original.length;
            if (1 >= 0) {
                if (1 > originalLength) {
                    throw new ArrayIndexOutOfBoundsException();
                }
                int newLength = (int) (end - 1L);
                int len = Math.min(newLength, originalLength - 1);
                int[] result = new int[newLength];
                java.lang.System.arraycopy(original, 1, result, 0, len);
                return result;
            }
        }
        ErrorThrower.throwIllegalArgument();
        return null;
    }

    /**
     * Creates the result with the original's runtime component type, so a String[] input gives a
     * String[] and not an Object[].
     */
    public static java.lang.Object[] copyRangeObjects(int start, int end, java.lang.Object[] original) {
        int originalLength = original.length;
        if (start <= end) {
            if (start < 0 || start > originalLength) {
                throw new ArrayIndexOutOfBoundsException();
            }
            int newLength = end - start;
            int len = Math.min(newLength, originalLength - start);
            @SuppressWarnings("unchecked")
            java.lang.Object[] result = (java.lang.Object[]) Array.newInstance(original.getClass().getComponentType(), newLength);
            java.lang.System.arraycopy(original, start, result, 0, len);
            return result;
        }
        ErrorThrower.throwIllegalArgument();
        return null;
    }

    /**
     * Builds an AES/CBC cipher with no padding using the shared IV; runtime exceptions pass
     * through unchanged, and checked failures go to ErrorThrower.throwRuntime.
     */
    public static Cipher newAesCipher(int mode, byte[] keyBytes) {

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            return cipher;

        } catch (RuntimeException rte) {
            throw rte;
        } catch (Throwable throwable) {
            ErrorThrower.throwRuntime(throwable);
            return null;
        }
    }

    /**
     * Creates a directory entry at the path through its file system's createDir.
     */
    public static FileEntry7 openEntry(java.lang.String path) {
        return EncryptionChecker.get(path).createDir(path, null);
    }

    /**
     * Creates a file entry at the path through its file system's createFile.
     */
    public static FileEntry7 openEntryRaw(java.lang.String path) {
        return EncryptionChecker.get(path).createFile(path, null);
    }

    /**
     * Reads bytes 2 and 3 as a big-endian 16-bit value: 0x12 then 0x34 give 0x1234; values of
     * 0x8000 and above turn negative after the short cast.
     */
    public static short readShortAt2(byte[] lfhBuffer) {
        return (short) ((lfhBuffer[3] & 0xFF) | ((lfhBuffer[2] & 0xFF) << 8));
    }

    /**
     * Little-endian 16-bit read at offset: bytes 0x34 then 0x12 give 0x1234, with the same sign
     * behaviour from the short cast.
     */
    public static short readShortAt(int offset, byte[] lfhBuffer) {
        return (short) ((lfhBuffer[offset] & 0xFF) |
                ((lfhBuffer[offset + 1] & 0xFF) << 8));
    }

    /**
     * Little-endian 32-bit read of four bytes from offset: 04 03 02 01 gives 0x01020304.
     */
    public static int readIntAt(int offset, byte[] lfhBuffer) {
        return ((lfhBuffer[3 + offset] & 0xFF) << 24) | ((lfhBuffer[2 + offset] & 0xFF) << 16) | ((lfhBuffer[1 + offset] & 0xFF) << 8) | (lfhBuffer[offset] & 0xFF);
    }

    /**
     * Writes the bytes as a temp archive named by time plus the extension, extracts it into the
     * temp directory, then reads back the file named by the time prefix alone. A false extract
     * result is turned into an exception, so every failure ends as null.
     */
    public static byte[] roundTripZip(java.lang.String extension, byte[] seedBytes) {
        try {
            java.lang.String prefix = "" + java.lang.System.currentTimeMillis();
            File archiveFile = new File(AppUtils2.getTempDir(), prefix + extension);
            IoUtils3.copyToStream(new ByteStream(seedBytes), SdFileSystem.openOutput(archiveFile, false), SdFileSystem.bufferSize);
            boolean ok = PathUtils.extractArchive(archiveFile.getPath(), AppUtils2.getTempDir(), null, null, false, false);
            SdFileSystem.deleteFileSafe(archiveFile, false);
            if (ok) {
                File fileEntry = new File(AppUtils2.getTempDir(), prefix);
                try {
                    return ThreadUtils.readAll(new FileInputStream(fileEntry), 4096, 0L, true);
                } finally {
                    // The extracted file is deleted in finally, even when reading it fails.
                    SdFileSystem.deleteFileSafe(fileEntry, false);
                }
            } else {
                throw new IllegalArgumentException();
            }
        } catch (Throwable th) {
            return null;
        }
    }

    public static java.lang.String decryptAes(java.lang.String encryptedText, byte[] key) {

        try {
            Cipher cipher = newAesCipher(Cipher.DECRYPT_MODE, key);
            // The text is decoded with the same flag 11 that encryptToString used to encode it.
            byte[] encodedBytes = ThreadUtils.decodeToBytes(11, encryptedText);
            byte[] result = cipher.doFinal(encodedBytes);
            int apiLevel = AppUtils4.apiLevel;
            int endIndex = result.length;
            // strip the zero padding added before encryption
            while (result[endIndex - 1] == 0) {
                endIndex--;
            }
            // endIndex marks the last non-zero byte, so the copy drops the zero padding: 16
            // decrypted bytes ending in 11 zeros give back the 5 original bytes.
            result = copyOfPrefix(endIndex, result);
            return StringUtils2.decodeSafe(result, Charsets2.DEFAULT);

        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }

    }

    /**
     * An empty text or password returns the text unchanged. Otherwise the password bytes are cut
     * or zero-padded to a 16-byte key, so "abc" becomes 3 bytes followed by 13 zeros.
     */
    public static java.lang.String decryptWithPassword(java.lang.String encryptedText, java.lang.String password) {
        if (!StringUtils2.isEmpty(encryptedText) && !StringUtils2.isEmpty(password)) {
            return decryptSafe(encryptedText, copyOfPrefix(16, StringUtils2.getBytesOrNull(password, Charsets2.DEFAULT)));
        }
        return encryptedText;
    }

    /**
     * Derives the key on each call instead of using cachedKey.
     */
    public static java.lang.String decryptWithDefault(java.lang.String encryptedText, boolean primary) {
        return decryptSafe(encryptedText, deriveKey(primary));
    }

    /**
     * Empty input and any decryption failure both give an empty string.
     */
    public static java.lang.String decryptSafe(java.lang.String encryptedText, byte[] key) {
        if (!StringUtils2.isEmpty(encryptedText)) {
            try {
                return decryptAes(encryptedText, key);
            } catch (Throwable th) {
                return "";
            }
        }
        return "";
    }

    /**
     * An empty path gives false. The recursive flag fills the fourth FileEntry7.create slot, the
     * one obtainEntry fills with its folder flag, and any failure is logged and reported as false.
     */
    public static boolean deleteEntry(java.lang.String path, AbstractFileSystem fileSystem, boolean recursive) {
		if (StringUtils2.isEmpty(path)) {
			return false;
		}
		try {
			return fileSystem.deleteEntry(FileEntry7.create(path, "", fileSystem, recursive), 0, null, false);
		} catch (Throwable th) {
			AppLogger.errorTagged("FileInfo >> Delete", StringUtils2.describeError(th));
			return false;
		}
	}

	/**
	 * Picks the file system that owns the path and delegates to deleteEntry.
	 */
	public static boolean deleteFile(java.lang.String path, boolean recursive) {
		if (StringUtils2.isEmpty(path)) {
			return false;
		}
		AbstractFileSystem fileSystem = EncryptionChecker.get(path);
		return deleteEntry(path, fileSystem, recursive);
	}

	/**
	 * Unlike deleteEntry, this calls the file system's delete with the entry flag fixed to true,
	 * and only Exception is caught, so errors still propagate.
	 */
	public static boolean deleteRecursively(java.lang.String path) {
		if (StringUtils2.isEmpty(path)) {
			return false;
		}
		try {
			AbstractFileSystem fileSystem = EncryptionChecker.get(path);
			return fileSystem.delete(FileEntry7.create(path, "", fileSystem, true), 0, null, false);
		} catch (Exception exception) {
			AppLogger.errorTagged("FileInfo >> Delete Recursively", StringUtils2.stackTraceToString(exception));
			return false;
		}
	}

    /**
     * Writes four bytes at index 0, most significant first: 0x01020304 becomes 01 02 03 04. The
     * buffer needs at least 4 bytes.
     */
    public static void writeIntBigEndian(int value, byte[] buffer) {
        buffer[0] = (byte) ((value >> 24) & 0xFF);
        buffer[1] = (byte) ((value >> 16) & 0xFF);
        buffer[2] = (byte) ((value >> 8) & 0xFF);
        buffer[3] = (byte) (value & 0xFF);
    }

    /**
     * Writes four bytes from offset, least significant first: 0x01020304 becomes 04 03 02 01.
     */
    public static void writeIntLittleEndian(int value, int offset, byte[] buffer) {
        buffer[offset] = (byte) (value & 0xFF);
        buffer[1 + offset] = (byte) ((value >> 8) & 0xFF);
        buffer[2 + offset] = (byte) ((value >> 16) & 0xFF);
        buffer[3 + offset] = (byte) ((value >> 24) & 0xFF);
    }

    /**
     * T is inferred as RuntimeException at each call site, so the original exception, checked or
     * not, is thrown without a declaration; the return type lets callers write "throw rethrow(e)"
     * so the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
