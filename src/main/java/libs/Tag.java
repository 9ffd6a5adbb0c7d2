package libs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An ID3v2 tag (id3.org, ID3v2.2, 2.3 and 2.4): its frames by id, in file order, each kept as its
 * raw data. The getters and setters read and write the frames the tag editor shows, under the ids
 * of the tag's version. Text in the Latin-1 slot (encoding 0) is read and written with charset,
 * which the user may set to the local charset that such tags often use.
 */
public abstract class Tag {
    /** The ID3v1 genres and the Winamp extensions, by number. */
    public static final String[] GENRES = {"Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge",
            "Hip-Hop", "Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock", "Techno",
            "Industrial", "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack", "Euro-Techno", "Ambient",
            "Trip-Hop", "Vocal", "Jazz+Funk", "Fusion", "Trance", "Classical", "Instrumental", "Acid", "House", "Game",
            "Sound Clip", "Gospel", "Noise", "AlternRock", "Bass", "Soul", "Punk", "Space", "Meditative",
            "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic", "Darkwave", "Techno-Industrial", "Electronic",
            "Pop-Folk", "Eurodance", "Dream", "Southern Rock", "Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap",
            "Pop/Funk", "Jungle", "Native American", "Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes",
            "Trailer", "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll",
            "Hard Rock", "Folk", "Folk-Rock", "National Folk", "Swing", "Fast Fusion", "Bebob", "Latin", "Revival",
            "Celtic", "Bluegrass", "Avantgarde", "Gothic Rock", "Progressive Rock", "Psychedelic Rock",
            "Symphonic Rock", "Slow Rock", "Big Band", "Chorus", "Easy Listening", "Acoustic", "Humour", "Speech",
            "Chanson", "Opera", "Chamber Music", "Sonata", "Symphony", "Booty Bass", "Primus", "Porn Groove", "Satire",
            "Slow Jam", "Club", "Tango", "Samba", "Folklore", "Ballad", "Power Ballad", "Rhythmic Soul", "Freestyle",
            "Duet", "Punk Rock", "Drum Solo", "A capella", "Euro-House", "Dance Hall"};
    /** v2.3 frame ids and their three-letter v2.2 forms. */
    private static final String[][] V22_IDS = {{"TIT2", "TT2"}, {"TPE1", "TP1"}, {"TPE2", "TP2"}, {"TALB", "TAL"},
            {"TCON", "TCO"}, {"TYER", "TYE"}, {"TCOM", "TCM"}, {"TPUB", "TPB"}, {"WXXX", "WXX"}, {"TENC", "TEN"},
            {"TCOP", "TCR"}, {"TRCK", "TRK"}, {"TPOS", "TPA"}, {"USLT", "ULT"}, {"COMM", "COM"}, {"APIC", "PIC"},
            {"TCMP", "TCP"}, {"TOPE", "TOA"}, {"TIT1", "TT1"}};

    public final LinkedHashMap<String, ArrayList<byte[]>> frames = new LinkedHashMap<>();
    public Charset charset = TagCharsets.DEFAULT;

    /** 2, 3 or 4. */
    public abstract int getVersionNumber();

    /** "2.0", "3.0" or "4.0". */
    public final String getVersion() {
        return getVersionNumber() + ".0";
    }

    public final boolean isVersion22() {
        return getVersionNumber() == 2;
    }

    /** The id under which this tag's version keeps the frame that v2.3 calls id. */
    public final String frameId(String id) {
        if (getVersionNumber() == 4 && id.equals("TYER")) {
            return "TDRC";
        }
        if (isVersion22()) {
            for (String[] pair : V22_IDS) {
                if (pair[0].equals(id)) {
                    return pair[1];
                }
            }
        }
        return id;
    }

    public final void removeFrame(String id) {
        frames.remove(frameId(id));
    }

    private byte[] first(String id) {
        ArrayList<byte[]> list = frames.get(frameId(id));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private void put(String id, byte[] data) {
        if (data == null) {
            frames.remove(frameId(id));
            return;
        }
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(data);
        frames.put(frameId(id), list);
    }

    // ---- text in the four ID3v2 encodings

    private Charset charsetOf(int encoding) {
        switch (encoding) {
            case 1:
                return StandardCharsets.UTF_16;
            case 2:
                return StandardCharsets.UTF_16BE;
            case 3:
                return StandardCharsets.UTF_8;
            default:
                return charset == null ? TagCharsets.DEFAULT : charset;
        }
    }

    /** Where the string that starts at from ends (its terminator), or end when it has none. */
    private static int terminator(byte[] data, int from, int end, int encoding) {
        int width = encoding == 1 || encoding == 2 ? 2 : 1;
        for (int i = from; i + width <= end; i += width) {
            if (data[i] == 0 && (width == 1 || data[i + 1] == 0)) {
                return i;
            }
        }
        return end;
    }

    private String decode(byte[] data, int from, int to, int encoding) {
        if (to <= from) {
            return "";
        }
        return new String(data, from, to - from, charsetOf(encoding));
    }

    /** The encoding the text is written in: UTF-8 in v2.4; else the Latin-1 slot when it holds the text, or UTF-16. */
    private int encodingFor(String text) {
        if (getVersionNumber() == 4) {
            return 3;
        }
        return charsetOf(0).newEncoder().canEncode(text) ? 0 : 1;
    }

    private byte[] encode(String text, int encoding, boolean terminated) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = text.getBytes(charsetOf(encoding));
        out.write(bytes, 0, bytes.length);
        if (terminated) {
            out.write(0);
            if (encoding == 1 || encoding == 2) {
                out.write(0);
            }
        }
        return out.toByteArray();
    }

    private String getText(String id) {
        byte[] data = first(id);
        if (data == null || data.length < 1) {
            return null;
        }
        int encoding = data[0];
        return decode(data, 1, terminator(data, 1, data.length, encoding), encoding);
    }

    private void setText(String id, String text) {
        if (text == null) {
            put(id, null);
            return;
        }
        int encoding = encodingFor(text);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(encoding);
        byte[] bytes = encode(text, encoding, false);
        out.write(bytes, 0, bytes.length);
        put(id, out.toByteArray());
    }

    // ---- frames with a language and a description before the text (COMM, USLT)

    private CommentFrame parseComment(byte[] data) {
        int encoding = data[0];
        String language = new String(data, 1, 3, StandardCharsets.ISO_8859_1);
        int descEnd = terminator(data, 4, data.length, encoding);
        int textStart = Math.min(data.length, descEnd + (encoding == 1 || encoding == 2 ? 2 : 1));
        return new CommentFrame(language, decode(data, 4, descEnd, encoding),
                decode(data, textStart, terminator(data, textStart, data.length, encoding), encoding));
    }

    private byte[] commentData(CommentFrame comment) {
        int encoding = encodingFor(comment.description + comment.text);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(encoding);
        String language = comment.language == null || comment.language.length() != 3 ? "eng" : comment.language;
        out.write(language.getBytes(StandardCharsets.ISO_8859_1), 0, 3);
        byte[] description = encode(comment.description == null ? "" : comment.description, encoding, true);
        out.write(description, 0, description.length);
        byte[] text = encode(comment.text == null ? "" : comment.text, encoding, false);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    public final ArrayList<CommentFrame> getCommentFrames() {
        ArrayList<CommentFrame> comments = new ArrayList<>();
        ArrayList<byte[]> list = frames.get(frameId("COMM"));
        if (list != null) {
            for (byte[] data : list) {
                if (data.length >= 4) {
                    comments.add(parseComment(data));
                }
            }
        }
        return comments;
    }

    public final void setCommentFrames(ArrayList<CommentFrame> comments) {
        ArrayList<byte[]> list = new ArrayList<>();
        for (CommentFrame comment : comments) {
            list.add(commentData(comment));
        }
        frames.put(frameId("COMM"), list);
    }

    /** The comment without a description (the first comment when all have one). */
    public final String getComment() {
        ArrayList<CommentFrame> comments = getCommentFrames();
        for (CommentFrame comment : comments) {
            if (comment.description.isEmpty()) {
                return comment.text;
            }
        }
        return comments.isEmpty() ? null : comments.get(0).text;
    }

    /** Replaces the comment without a description; the described ones stay. */
    public final void setComment(String text) {
        ArrayList<CommentFrame> comments = getCommentFrames();
        for (Iterator<CommentFrame> it = comments.iterator(); it.hasNext(); ) {
            if (it.next().description.isEmpty()) {
                it.remove();
            }
        }
        if (text != null) {
            comments.add(0, new CommentFrame("eng", "", text));
        }
        setCommentFrames(comments);
    }

    public final String getLyrics() {
        byte[] data = first("USLT");
        return data == null || data.length < 4 ? null : parseComment(data).text;
    }

    public final void setLyrics(String lyrics) {
        put("USLT", lyrics == null ? null : commentData(new CommentFrame("eng", "", lyrics)));
    }

    // ---- pictures

    private ImageFrame parseImage(byte[] data) {
        int encoding = data[0];
        String mimeType;
        int at;
        if (isVersion22()) {
            String format = new String(data, 1, 3, StandardCharsets.ISO_8859_1);
            mimeType = "image/" + (format.equalsIgnoreCase("JPG") ? "jpeg" : format.toLowerCase(Locale.ROOT));
            at = 4;
        } else {
            int end = terminator(data, 1, data.length, 0);
            mimeType = decode(data, 1, end, 0);
            at = end + 1;
        }
        int pictureType = at < data.length ? data[at] & 0xFF : 0;
        int descEnd = terminator(data, at + 1, data.length, encoding);
        int imageStart = Math.min(data.length, descEnd + (encoding == 1 || encoding == 2 ? 2 : 1));
        return new ImageFrame(mimeType, pictureType, decode(data, at + 1, descEnd, encoding),
                BinaryMath.copyRange(imageStart, data.length - imageStart, data));
    }

    private byte[] imageData(ImageFrame image) {
        String description = image.description == null ? "" : image.description;
        int encoding = encodingFor(description);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(encoding);
        String mimeType = image.mimeType == null ? "image/jpeg" : image.mimeType;
        if (isVersion22()) {
            String format = mimeType.toLowerCase(Locale.ROOT).contains("png") ? "PNG" : "JPG";
            out.write(format.getBytes(StandardCharsets.ISO_8859_1), 0, 3);
        } else {
            byte[] mime = mimeType.getBytes(StandardCharsets.ISO_8859_1);
            out.write(mime, 0, mime.length);
            out.write(0);
        }
        out.write(image.pictureType);
        byte[] desc = encode(description, encoding, true);
        out.write(desc, 0, desc.length);
        out.write(image.imageData, 0, image.imageData.length);
        return out.toByteArray();
    }

    public final ArrayList<ImageFrame> getImageFrames() {
        ArrayList<ImageFrame> images = new ArrayList<>();
        ArrayList<byte[]> list = frames.get(frameId("APIC"));
        if (list != null) {
            for (byte[] data : list) {
                if (data.length >= 5) {
                    images.add(parseImage(data));
                }
            }
        }
        return images;
    }

    public final void setImageFrames(ArrayList<ImageFrame> images) {
        ArrayList<byte[]> list = new ArrayList<>();
        for (ImageFrame image : images) {
            list.add(imageData(image));
        }
        frames.put(frameId("APIC"), list);
    }

    /** The front cover (picture type 3), or the first picture. */
    private ImageFrame cover() {
        ArrayList<ImageFrame> images = getImageFrames();
        for (ImageFrame image : images) {
            if (image.pictureType == 3) {
                return image;
            }
        }
        return images.isEmpty() ? null : images.get(0);
    }

    public final byte[] getAlbumImage() {
        ImageFrame cover = cover();
        return cover == null ? null : cover.imageData;
    }

    public final String getAlbumImageMimeType() {
        ImageFrame cover = cover();
        return cover == null ? null : cover.mimeType;
    }

    /** The only picture becomes this front cover; null bytes remove the pictures. */
    public final void setAlbumImage(byte[] image, String mimeType) {
        if (image == null || image.length == 0) {
            clearAlbumImage();
            return;
        }
        ArrayList<ImageFrame> images = new ArrayList<>();
        images.add(new ImageFrame(mimeType, 3, "", image));
        setImageFrames(images);
    }

    public final void clearAlbumImage() {
        frames.remove(frameId("APIC"));
    }

    // ---- the text fields

    public final String getTitle() { return getText("TIT2"); }
    public final void setTitle(String value) { setText("TIT2", value); }
    public final String getArtist() { return getText("TPE1"); }
    public final void setArtist(String value) { setText("TPE1", value); }
    public final String getAlbumArtist() { return getText("TPE2"); }
    public final void setAlbumArtist(String value) { setText("TPE2", value); }
    public final String getAlbum() { return getText("TALB"); }
    public final void setAlbum(String value) { setText("TALB", value); }
    public final String getYear() { return getText("TYER"); }
    public final void setYear(String value) { setText("TYER", value); }
    public final String getComposer() { return getText("TCOM"); }
    public final void setComposer(String value) { setText("TCOM", value); }
    public final String getPublisher() { return getText("TPUB"); }
    public final void setPublisher(String value) { setText("TPUB", value); }
    public final String getEncoder() { return getText("TENC"); }
    public final void setEncoder(String value) { setText("TENC", value); }
    public final String getCopyright() { return getText("TCOP"); }
    public final void setCopyright(String value) { setText("TCOP", value); }
    public final String getPartOfSet() { return getText("TPOS"); }
    public final void setPartOfSet(String value) { setText("TPOS", value); }
    public final String getOriginalArtist() { return getText("TOPE"); }
    public final void setOriginalArtist(String value) { setText("TOPE", value); }
    public final String getGrouping() { return getText("TIT1"); }
    public final void setGrouping(String value) { setText("TIT1", value); }

    /** The track number, before the "/" of "number/total". */
    public final String getTrack() {
        String value = getText("TRCK");
        return value == null || value.indexOf('/') < 0 ? value : value.substring(0, value.indexOf('/'));
    }

    public final String getTrackTotal() {
        String value = getText("TRCK");
        return value == null || value.indexOf('/') < 0 ? null : value.substring(value.indexOf('/') + 1);
    }

    public final void setTrack(String track) {
        String total = getTrackTotal();
        setText("TRCK", total == null ? track : (track == null ? "" : track) + "/" + total);
    }

    public final void setTrackTotal(String total) {
        String track = getTrack();
        setText("TRCK", total == null ? track : (track == null ? "" : track) + "/" + total);
    }

    public final String getUrl() {
        byte[] data = first("WXXX");
        if (data == null || data.length < 1) {
            return null;
        }
        int encoding = data[0];
        int descEnd = terminator(data, 1, data.length, encoding);
        int urlStart = Math.min(data.length, descEnd + (encoding == 1 || encoding == 2 ? 2 : 1));
        return decode(data, urlStart, terminator(data, urlStart, data.length, 0), 0);
    }

    public final void setUrl(String url) {
        if (url == null) {
            put("WXXX", null);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0);
        byte[] bytes = url.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
        put("WXXX", out.toByteArray());
    }

    public final boolean getCompilation() {
        return "1".equals(getText("TCMP"));
    }

    public final void setCompilation(boolean compilation) {
        setText("TCMP", compilation ? "1" : null);
    }

    /** The genre number that the content type names ("(17)", "17" or a known name), or -1. */
    public final int getGenre() {
        String value = getText("TCON");
        if (value == null) {
            return -1;
        }
        String number = value.startsWith("(") && value.indexOf(')') > 0 ? value.substring(1, value.indexOf(')')) : value;
        try {
            int genre = Integer.parseInt(number.trim());
            return genre >= 0 && genre < GENRES.length ? genre : -1;
        } catch (NumberFormatException e) {
            for (int i = 0; i < GENRES.length; i++) {
                if (GENRES[i].equalsIgnoreCase(value.trim())) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** Sets the content type to the genre's name; -1 (no genre number) leaves it as it is. */
    public final void setGenre(int genre) {
        if (genre >= 0 && genre < GENRES.length) {
            setText("TCON", GENRES[genre]);
        }
    }

    /** The content type with a genre number replaced by its name. */
    public final String getGenreDescription() {
        int genre = getGenre();
        return genre >= 0 ? GENRES[genre] : getText("TCON");
    }

    public final void setGenreDescription(String description) {
        setText("TCON", description);
    }

    // ---- the tag in file form

    /**
     * The tag with its 10-byte header, no unsynchronisation, and zero padding up to minSize bytes.
     */
    public final byte[] toBytes(int minSize) {
        int version = getVersionNumber();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, ArrayList<byte[]>> entry : frames.entrySet()) {
            byte[] id = entry.getKey().getBytes(StandardCharsets.ISO_8859_1);
            for (byte[] data : entry.getValue()) {
                body.write(id, 0, id.length);
                int size = data.length;
                if (version == 2) {
                    body.write(size >> 16);
                    body.write(size >> 8);
                    body.write(size);
                } else {
                    if (version == 4) {
                        size = (size & 0x7F) | (size >> 7 & 0x7F) << 8 | (size >> 14 & 0x7F) << 16 | (size >> 21 & 0x7F) << 24;
                    }
                    body.write(size >> 24);
                    body.write(size >> 16);
                    body.write(size >> 8);
                    body.write(size);
                    body.write(0);
                    body.write(0);
                }
                body.write(data, 0, data.length);
            }
        }
        int length = Math.max(body.size(), minSize - 10);
        byte[] out = new byte[10 + length];
        out[0] = 'I';
        out[1] = 'D';
        out[2] = '3';
        out[3] = (byte) version;
        out[6] = (byte) (length >> 21 & 0x7F);
        out[7] = (byte) (length >> 14 & 0x7F);
        out[8] = (byte) (length >> 7 & 0x7F);
        out[9] = (byte) (length & 0x7F);
        byte[] frameBytes = body.toByteArray();
        System.arraycopy(frameBytes, 0, out, 10, frameBytes.length);
        return out;
    }

    /**
     * Reads the frames of a tag body (what follows the 10-byte header) into this tag. flags are
     * the header's flags; frames that are compressed or encrypted are left out.
     */
    public final void parseFrames(byte[] body, int flags) throws InvalidTagException {
        int version = getVersionNumber();
        if (version < 4 && (flags & 0x80) != 0) {
            body = resynchronise(body);
        }
        int at = 0;
        if (version > 2 && (flags & 0x40) != 0 && body.length >= 4) {
            // The extended header: its size counts itself in v2.4, not in v2.3.
            int size = version == 4 ? syncsafe(body, 0) : (int) readInt(body, 0) + 4;
            at = size;
        }
        int headerSize = version == 2 ? 6 : 10;
        int idSize = version == 2 ? 3 : 4;
        while (at + headerSize <= body.length && body[at] != 0) {
            String id = new String(body, at, idSize, StandardCharsets.ISO_8859_1);
            for (int i = 0; i < idSize; i++) {
                char c = id.charAt(i);
                if ((c < 'A' || c > 'Z') && (c < '0' || c > '9')) {
                    throw new InvalidTagException("Not a valid frame - invalid tag " + id);
                }
            }
            int size;
            int formatFlags = 0;
            if (version == 2) {
                size = (body[at + 3] & 0xFF) << 16 | (body[at + 4] & 0xFF) << 8 | (body[at + 5] & 0xFF);
            } else {
                size = version == 4 ? syncsafe(body, at + 4) : (int) readInt(body, at + 4);
                formatFlags = body[at + 9] & 0xFF;
            }
            int start = at + headerSize;
            if (size < 0 || start + size > body.length) {
                throw new InvalidTagException("Frame " + id + " runs past the end of the tag");
            }
            byte[] data = BinaryMath.copyRange(start, size, body);
            at = start + size;
            boolean compressed = version == 3 ? (formatFlags & 0xC0) != 0 : (formatFlags & 0x0C) != 0;
            if (compressed || data.length == 0) {
                continue;
            }
            if (version == 4) {
                if ((formatFlags & 0x02) != 0) {
                    data = resynchronise(data);
                }
                if ((formatFlags & 0x01) != 0 && data.length >= 4) {
                    data = BinaryMath.copyRange(4, data.length - 4, data);
                }
            }
            ArrayList<byte[]> list = frames.get(id);
            if (list == null) {
                list = new ArrayList<>();
                frames.put(id, list);
            }
            list.add(data);
        }
    }

    /** Drops the 0x00 that unsynchronisation puts after each 0xFF. */
    private static byte[] resynchronise(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        for (int i = 0; i < data.length; i++) {
            out.write(data[i]);
            if ((data[i] & 0xFF) == 0xFF && i + 1 < data.length && data[i + 1] == 0) {
                i++;
            }
        }
        return out.toByteArray();
    }

    public static int syncsafe(byte[] data, int at) {
        return (data[at] & 0x7F) << 21 | (data[at + 1] & 0x7F) << 14 | (data[at + 2] & 0x7F) << 7 | (data[at + 3] & 0x7F);
    }

    private static long readInt(byte[] data, int at) {
        return (data[at] & 0xFFL) << 24 | (data[at + 1] & 0xFF) << 16 | (data[at + 2] & 0xFF) << 8 | (data[at + 3] & 0xFF);
    }
}
