package libs;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public final class MobiBook {
	public final byte kind;
	public final Object trailingBytes;
	public Object source;
	public Object coverImage;
	public Object thumbnail;
	public Serializable cachedData;
	public Serializable offsetMap;
	public Serializable recordMap;
	public Serializable chapterTitles;
	public ArrayList sections;

	public MobiBook() {
		kind = (byte) 1;
		trailingBytes = Arrays.asList(new Byte[]{Byte.valueOf((byte) 0), Byte.valueOf((byte) 1), Byte.valueOf((byte) 2), Byte.valueOf((byte) 3), Byte.valueOf((byte) 4), Byte.valueOf((byte) 5), Byte.valueOf((byte) 6), Byte.valueOf((byte) 7), Byte.valueOf((byte) 8), Byte.valueOf((byte) 18), Byte.valueOf((byte) 19), Byte.valueOf((byte) 20), Byte.valueOf((byte) 21), Byte.valueOf((byte) 25), Byte.valueOf((byte) 28), Byte.valueOf((byte) 29)});
	}

	public byte[] getData() {
		byte[] bytes = (byte[]) this.cachedData;
		if (bytes == null) {
			if (this.coverImage != null) {
				bytes = ((ContentRange) this.coverImage).readChunk((FileEntry7) this.source);
				this.cachedData = bytes;
			} else if (this.thumbnail != null) {
				bytes = ((ContentRange) this.thumbnail).readChunk((FileEntry7) this.source);
				this.cachedData = bytes;
			}
			if (bytes == null) {
				bytes = new byte[0];
				this.cachedData = bytes;
			}
		}
		return bytes;
	}

	public int findOffset(int offset) {
		int i = Integer.MAX_VALUE;
		for (Integer num : (Set<Integer>) ((TreeMap) this.offsetMap).keySet()) {
			int i2 = num.intValue();
			if (offset == i2) {
				i = i2;
				break;
			} else if (offset >= i2) {
				i = num.intValue();
			} else {
				break;
			}
		}
		return i < Integer.MAX_VALUE ? ((Integer) ((TreeMap) this.offsetMap).get(Integer.valueOf(i))).intValue() : -1;
	}

	public ByteStream getSection(int i) {
		if (i >= this.sections.size()) {
			return null;
		}
		String s = (String) this.sections.get(i);
		String substring;
		int indexOf;
		int i2;
		if (!(StringUtils2.isEmpty(s) || StringUtils2.isEmpty("\ufffd") || StringUtils2.isEmpty(s) || StringUtils2.isEmpty("\ufffd"))) {
			i2 = 0;
			indexOf = s.indexOf("\ufffd", 0);
			if (indexOf != -1) {
				StringBuilder stringBuilder = new StringBuilder(s.length());
				i = -1;
				while (indexOf != -1) {
					stringBuilder.append(s.substring(i2, indexOf)).append("");
					i2 = indexOf + 1;
					i += -1;
					if (i == 0) {
						break;
					}
					indexOf = s.indexOf("\ufffd", i2);
				}
				substring = stringBuilder.append(s.substring(i2)).toString();
				return new ByteStream(StringUtils2.getBytesOrNull(substring.replaceAll("recindex=\"", "src=\"/image/").replaceAll("filepos=(['\"0-9]+)", "href=\"/link/$1\""), Charsets.DEFAULT));
			}
		}
		substring = s;
		return new ByteStream(StringUtils2.getBytesOrNull(substring.replaceAll("recindex=\"", "src=\"/image/").replaceAll("filepos=(['\"0-9]+)", "href=\"/link/$1\""), Charsets.DEFAULT));
	}

	public MobiDocument load(FileEntry7 fileEntry, int mode) {
		InputStream inputStream = null;
		this.source = fileEntry;
		long j = 0;
		try {
			inputStream = fileEntry.openStream(0);
			PalmDatabaseHeader header = PalmDatabaseHeader.parse(inputStream);
			IoUtils.closeQuietly(inputStream);
			long r = ByteReader.toLong(((RecordHeader) header.records.get(0)).recordDataOffset);
			if (header.records.size() > 1) {
				j = ByteReader.toLong(((RecordHeader) header.records.get(1)).recordDataOffset) - r;
			}
			inputStream = fileEntry.openStream(r);
			byte[] data = readRecord(inputStream, j);
			MobiHeader2 mobiHeader = new MobiHeader2(r, (long) data.length);
			mobiHeader.readHeader(data);
			parseRecords(header, mobiHeader, mode);
			return new MobiDocument(fileEntry, mobiHeader);
		} finally {
			IoUtils.closeQuietly(inputStream);
		}
	}

	public void parseRecords(PalmDatabaseHeader header, MobiHeader2 mobiHeader, int mode) {
		int length = header.records.size();
		this.offsetMap = new TreeMap();
		this.recordMap = new HashMap(length - mobiHeader.firstImageIndex);
		this.sections = new ArrayList();
		this.chapterTitles = new ArrayList();
		String str = "";
		int length2 = 0;
		int i2 = 1;
		while (i2 < length) {
			FileEntry7 fileEntry = (FileEntry7) this.source;
			long r = ByteReader.toLong(((RecordHeader) header.records.get(i2)).recordDataOffset);
			long r2 = header.records.size() > i2 + 1 ? ByteReader.toLong(((RecordHeader) header.records.get(i2 + 1)).recordDataOffset) - r : 0;
			InputStream recordStream = fileEntry.openStream(r);
			byte[] data;
			try {
				data = readRecord(recordStream, r2);
			} finally {
				IoUtils.closeQuietly(recordStream);
			}
			long length3 = (long) data.length;
			byte[] head = ByteReader.slice(0, (int) length3, data);
			// text records lie between record 1 and the record count, in either order
			Integer minValue = 1;
			Integer maxValue = mobiHeader.recordCount;
			if (minValue.compareTo(maxValue) >= 1) {
				maxValue = minValue;
				minValue = mobiHeader.recordCount;
			}
			Integer valueOf2 = Integer.valueOf(i2);
			int type;
			if (valueOf2.compareTo(minValue) > -1 && valueOf2.compareTo(maxValue) < 1) {
				type = 1;
			} else if (ByteReader.startsWith(head, "INDX".getBytes())) {
				type = 2;
			} else if (mobiHeader.recordCount + 1 == i2 && head.length == 2 && ByteReader.startsWith(head, new byte[]{(byte) 0, (byte) 0})) {
				type = 14;
			} else if (ByteReader.startsWith(head, "TAGX".getBytes())) {
				type = 3;
			} else if (ByteReader.startsWith(head, "FLIS".getBytes())) {
				type = 6;
			} else if (ByteReader.startsWith(head, "FCIS".getBytes())) {
				type = 7;
			} else if (ByteReader.startsWith(head, "FDST".getBytes())) {
				type = 8;
			} else if (ByteReader.startsWith(head, "DATP".getBytes())) {
				type = 9;
			} else if (ByteReader.startsWith(head, "SRCS".getBytes())) {
				type = 10;
			} else if (ByteReader.startsWith(head, "CMET".getBytes())) {
				type = 11;
			} else if (ByteReader.startsWith(head, "AUDI".getBytes())) {
				type = 12;
			} else if (ByteReader.startsWith(head, "VIDE".getBytes())) {
				type = 13;
			} else if (CryptoMath.containsEntry(mobiHeader, 201, i2)) {
				type = 15;
			} else if (CryptoMath.containsEntry(mobiHeader, 202, i2)) {
				type = 16;
			} else if (head.length > 4) {
				// image signatures (GIF, PNG, JPEG, BMP, TIFF, PSD, PNM, JBIG2)
				boolean z = (ByteReader.readInt(0, 1, head) == 71 && ByteReader.readInt(1, 1, head) == 73) || (ByteReader.readInt(0, 1, head) == 137 && ByteReader.readInt(1, 1, head) == 80) || ((ByteReader.readInt(0, 1, head) == 255 && ByteReader.readInt(1, 1, head) == 216) || ((ByteReader.readInt(0, 1, head) == 255 && ByteReader.readInt(1, 1, head) == 217) || ((ByteReader.readInt(0, 1, head) == 66 && ByteReader.readInt(1, 1, head) == 77) || ((ByteReader.readInt(0, 1, head) == 77 && ByteReader.readInt(1, 1, head) == 77) || ((ByteReader.readInt(0, 1, head) == 73 && ByteReader.readInt(1, 1, head) == 73) || ((ByteReader.readInt(0, 1, head) == 56 && ByteReader.readInt(1, 1, head) == 66) || ((ByteReader.readInt(0, 1, head) == 80 && ByteReader.readInt(1, 1, head) == 49) || ((ByteReader.readInt(0, 1, head) == 80 && ByteReader.readInt(1, 1, head) == 52) || ((ByteReader.readInt(0, 1, head) == 80 && ByteReader.readInt(1, 1, head) == 50) || ((ByteReader.readInt(0, 1, head) == 80 && ByteReader.readInt(1, 1, head) == 53) || ((ByteReader.readInt(0, 1, head) == 80 && ByteReader.readInt(1, 1, head) == 51) || (ByteReader.readInt(0, 1, head) == 80 && ByteReader.readInt(1, 1, head) == 54)))))))))))) || (ByteReader.readInt(0, 1, head) == 151 && ByteReader.readInt(1, 1, head) == 74 && ByteReader.readInt(2, 1, head) == 66 && ByteReader.readInt(3, 1, head) == 50);
				type = z ? 17 : 18;
			} else {
				type = 18;
			}
			byte[] recordData = ByteReader.slice(0, (int) length3, data);
			ContentRange pdbRecordInfo;
			if (type == 2) {
				pdbRecordInfo = new MobiIndexHeader(recordData, r, length3);
			} else {
				pdbRecordInfo = new ContentRange(type, r, length3);
			}
			int contentType = pdbRecordInfo.contentType;
			if (contentType == 1) {
				if (mode == 0) {
					byte[] text;
					if (mobiHeader.compression == 2) {
						// PalmDOC decompression
						byte[] readChunk = pdbRecordInfo.readChunk((FileEntry7) this.source);
						byte[] bArr = new byte[(readChunk.length * 8)];
						int pos = 0;
						int outLength = 0;
						while (pos < readChunk.length) {
							int next = pos + 1;
							int code = readChunk[pos] & 255;
							if (code >= 1 && code <= 8) {
								int k = 0;
								while (k < code) {
									if (next + k >= readChunk.length) {
										break;
									}
									bArr[outLength] = readChunk[next + k];
									k++;
									outLength++;
								}
								next += code;
							} else if (code <= 127) {
								bArr[outLength] = (byte) code;
								outLength++;
							} else if (code >= 192) {
								bArr[outLength] = (byte) 32;
								bArr[outLength + 1] = (byte) (code ^ 128);
								outLength += 2;
							} else if (next < readChunk.length) {
								int pair = (readChunk[next] & 255) | (code << 8);
								int count = (pair & 7) + 3;
								int distance = (pair >> 3) & 0x7ff;
								if (distance > 0 && distance <= outLength) {
									for (int k = 0; k < count; k++) {
										bArr[outLength] = bArr[outLength - distance];
										outLength++;
									}
								}
								next++;
							}
							pos = next;
						}
						text = new byte[outLength];
						System.arraycopy(bArr, 0, text, 0, outLength);
					} else if (mobiHeader.compression == 1) {
						text = pdbRecordInfo.readChunk((FileEntry7) this.source);
					} else if (mobiHeader.compression == 17480) {
						throw sneakyThrow(new UnsupportedEncodingException("HUFF/CDIC encoding is not supported."));
					} else {
						DispatchFunction.throwIllegalArgument(mobiHeader.compression, "Compression not supported ");
						return;
					}
					int trailStart = -1;
					for (int k = text.length - 1; k >= Math.max(0, text.length - 30); k--) {
						if (((List) this.trailingBytes).contains(Byte.valueOf(text[k]))) {
							trailStart = k;
						}
					}
					if (trailStart >= 0) {
						for (int k = trailStart; k < text.length; k++) {
							text[k] = (byte) 0;
						}
					}
					str = new StringBuilder(str).append(StringUtils2.decodeSafe(text, ContentRange.getCharset(mobiHeader.textEncoding))).toString().replaceAll("([\u0000]+)$", "");
					// The last text record also ends the last section: text after its last page break is a page.
					int lastBreak = str.lastIndexOf("<mbp:pagebreak/>");
					if (i2 == maxValue && ("" + ViewUtils.fromHtml(lastBreak < 0 ? str : str.substring(lastBreak + 16))).trim().length() > 0) {
						str += "<mbp:pagebreak/>";
					}
					int index = str.indexOf("<mbp:pagebreak/>");
					while (index >= 0) {
						String pageText = str.substring(0, index);
						String replaceAll = pageText;
						if (!replaceAll.startsWith("<html")) {
							replaceAll = "<html><body>" + replaceAll;
						}
						if (!replaceAll.endsWith("</html>")) {
							replaceAll = replaceAll + "</body></html>";
						}
						this.sections.add(replaceAll);
						ArrayList arrayList = (ArrayList) this.chapterTitles;
						String title = "\ufffc";
						try {
							if (replaceAll.length() > 500) {
								replaceAll = replaceAll.substring(0, 500);
							}
							ArrayList lines = StringUtils2.splitToList('\n', 0, 3, "" + ViewUtils.fromHtml(replaceAll));
							if (lines.size() > 0) {
								String substring = (String) lines.get(0);
								if ("\ufffc".equals(substring)) {
									int lineIndex = 1;
									while ("\ufffc".equals(substring)) {
										String line = (String) lines.get(lineIndex);
										if (!"\ufffc".equals(line)) {
											substring = line;
										}
										lineIndex++;
									}
								}
								if (substring.length() > 30) {
									substring = new StringBuilder().append(substring.substring(0, 30)).append("\u2026").toString();
								}
								if (substring.length() != 0) {
									title = substring;
								}
							}
						} catch (Throwable th) {
							// ignore
						}
						arrayList.add(title);
						((TreeMap) this.offsetMap).put(Integer.valueOf(length2), Integer.valueOf(this.sections.size() - 1));
						length2 += pageText.length();
						index += 16;
						str = str.substring(index);
						index = str.indexOf("<mbp:pagebreak/>");
					}
				}
			} else if (i2 >= mobiHeader.firstImageIndex) {
				if (contentType == 17) {
					((HashMap) this.recordMap).put(Integer.valueOf((i2 - mobiHeader.firstImageIndex) + 1), pdbRecordInfo);
				} else if (contentType == 15) {
					((HashMap) this.recordMap).put(Integer.valueOf((i2 - mobiHeader.firstImageIndex) + 1), pdbRecordInfo);
					this.coverImage = pdbRecordInfo;
				} else if (contentType == 16) {
					((HashMap) this.recordMap).put(Integer.valueOf((i2 - mobiHeader.firstImageIndex) + 1), pdbRecordInfo);
					this.thumbnail = pdbRecordInfo;
				}
			}
			i2++;
		}
	}

	@Override
	public String toString() {
		switch (this.kind) {
			case (byte) 0:
				return (new StringBuilder()).append("packageName: \t").append((String) this.trailingBytes).append("\nlabel: \t").append((String) this.source).append("\nicon: \t").append((String) this.coverImage).append("\nversionName: \t").append((String) this.thumbnail).append("\nversionCode: \t").append((Long) this.cachedData).append("\nminSdkVersion: \t").append((String) this.offsetMap).append("\ntargetSdkVersion: \t").append((String) this.recordMap).append("\nmaxSdkVersion: \t").append((String) this.chapterTitles).toString();
			default:
				return super.toString();
		}
	}

	public MobiBook(ApkInfoBuilder builder) {
		this.kind = (byte) 0;
		this.trailingBytes = builder.packageName;
		this.source = builder.label;
		this.coverImage = builder.icon;
		this.thumbnail = builder.versionName;
		this.cachedData = builder.versionCode;
		this.offsetMap = builder.minSdkVersion;
		this.recordMap = builder.targetSdkVersion;
		this.chapterTitles = builder.maxSdkVersion;
		this.sections = builder.entries;
	}

	/** Reads up to max bytes of a record; a read error is thrown on unchecked. */
	private static byte[] readRecord(InputStream in, long max) {
		try {
			return ThreadUtils.readBytes(in, 4096, max, false);
		} catch (java.io.IOException e) {
			throw sneakyThrow(e);
		}
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
