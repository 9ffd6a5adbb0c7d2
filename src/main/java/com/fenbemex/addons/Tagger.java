/*
 * Reads and writes audio tags in two ways. The static methods work on a TagFile directly. openTag
 * loads one through a TagSource over a FileInfoListener, writeTags builds a replacement ID3v2 tag
 * in memory from the existing tag and the edited values, and saveTag writes it out, so they are
 * used in that order. The instance methods instead pass a FileInfoListener, or a tag object such
 * as the one readTag returns, to invoke with the addon class named by getClassName. All the static
 * methods and readTag, getTag, getValues and getTypeAndArtwork let failures propagate. The other
 * wrappers catch them and log or return false.
 */
package com.fenbemex.addons;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;

import libs.Addons;
import libs.Addon;
import libs.AddonBase;
import libs.FileEntry7;
import libs.TagCharsets;
import libs.Logger;
import libs.StringUtils;
import libs.Source;
import libs.Id3v1Tag;
import libs.Tag;
import libs.Id3v22Tag;
import libs.Id3v23Tag;
import libs.Id3v24Tag;
import libs.CommentFrame;
import libs.ImageFrame;
import libs.TagException;
import libs.TagFile;
import libs.TagWriteException;
import libs.InvalidTagException;
import libs.TagSource;

public class Tagger extends AddonBase {
    private static String TAG = "TAGGER";
    private final boolean disabled;

    public Tagger() {
        disabled = false;
    }


    @Override
    public final Addon getInfo() {
        return Addons.tagger;
    }

    @Override
    public final String getClassName() {
        // The addon entry class is the tagger package name plus ".Commands".
        return Addons.tagger.packageName + ".Commands";
    }

    public static TagFile openTag(FileEntry7 fi, boolean rw, int forceVer) throws IOException, TagException, InvalidTagException {
        TagSource source = new TagSource(new FileInfoListener(fi));
        // rw and forceVer go straight to TagFile together with the entry's buffer size. The
        // FileInfoListener gives TagSource its access to the file.
        return new TagFile(source, fi.getBufferSize(), rw, forceVer);
    }

    public static void writeTags(Object tagFile, String[] values, FileEntry7 file, boolean blank, boolean remCover, boolean artFromFile) throws Exception {
        Tag srcTag;
        Tag newTag;
        int newVer;
        // The file argument is used only through this source. It is read only when artFromFile is
        // set and remCover is not, and then its whole content becomes the cover image.
        TagSource source = new TagSource(new FileInfoListener(file));
        TagFile tf = (TagFile) tagFile;
        // Source tag priority is an existing ID3v2 tag, else the ID3v1 fields copied into a new
        // v2.3 tag, else an empty v2.3 tag.
        if (tf.hasId3v2Tag()) {
            srcTag = tf.id3v2Tag;
        } else if (tf.hasId3v1Tag()) {
            Id3v1Tag id3v1tag = tf.id3v1Tag;
            srcTag = new Id3v23Tag();
            srcTag.setTitle(id3v1tag.title);
            srcTag.setComment(id3v1tag.comment);
            srcTag.setArtist(id3v1tag.artist);
            srcTag.setAlbum(id3v1tag.album);
            srcTag.setGenre(id3v1tag.genre);
            srcTag.setYear(id3v1tag.year);
            srcTag.setTrack(id3v1tag.track);
        } else {
            srcTag = new Id3v23Tag();
        }
        // A TagFile version of 0 takes the source tag's version number. Otherwise the version
        // already on the TagFile decides the output format.
        if (tf.version == 0) {
            tf.version = srcTag.getVersionNumber();
        }
        newVer = tf.version;
        // Version 2 builds a v2.2 tag, 4 builds a v2.4 tag, and 3 or any other number builds a
        // v2.3 tag. For example, a version of 1 is written as v2.3.
        if (newVer == 2) {
            newTag = new Id3v22Tag();
        } else if (newVer != 3) {
            if (newVer != 4) {
                newTag = new Id3v23Tag();
            } else {
                newTag = new Id3v24Tag();
            }
        } else {
            newTag = new Id3v23Tag();
        }
        // Existing fields are carried into the fresh tag one by one, skipping empty text values.
        // The edited values applied further down then override them.
        byte[] artworks = srcTag.getAlbumImage();
        if (artworks != null && artworks.length > 0) {
            newTag.setAlbumImage(artworks, srcTag.getAlbumImageMimeType());
        }
        String data = srcTag.getTitle();
        if (!StringUtils.isEmpty(data)) {
            newTag.setTitle(data);
        }
        data = srcTag.getComment();
        if (!StringUtils.isEmpty(data)) {
            newTag.setComment(data);
        }
        data = srcTag.getArtist();
        if (!StringUtils.isEmpty(data)) {
            newTag.setArtist(data);
        }
        data = srcTag.getAlbumArtist();
        if (!StringUtils.isEmpty(data)) {
            newTag.setAlbumArtist(data);
        }
        data = srcTag.getAlbum();
        if (!StringUtils.isEmpty(data)) {
            newTag.setAlbum(data);
        }
        data = srcTag.getGenreDescription();
        if (!StringUtils.isEmpty(data)) {
            newTag.setGenreDescription(data);
        }
        data = srcTag.getYear();
        if (!StringUtils.isEmpty(data)) {
            newTag.setYear(data);
        }
        data = srcTag.getComposer();
        if (!StringUtils.isEmpty(data)) {
            newTag.setComposer(data);
        }
        data = srcTag.getPublisher();
        if (!StringUtils.isEmpty(data)) {
            newTag.setPublisher(data);
        }
        data = srcTag.getUrl();
        if (!StringUtils.isEmpty(data)) {
            newTag.setUrl(data);
        }
        data = srcTag.getEncoder();
        if (!StringUtils.isEmpty(data)) {
            newTag.setEncoder(data);
        }
        data = srcTag.getCopyright();
        if (!StringUtils.isEmpty(data)) {
            newTag.setCopyright(data);
        }
        data = srcTag.getTrack();
        if (!StringUtils.isEmpty(data)) {
            newTag.setTrack(data);
        }
        data = srcTag.getPartOfSet();
        if (!StringUtils.isEmpty(data)) {
            newTag.setPartOfSet(data);
        }
        data = srcTag.getLyrics();
        if (!StringUtils.isEmpty(data)) {
            newTag.setLyrics(data);
        }
        newTag.setAlbumImage(srcTag.getAlbumImage(), srcTag.getAlbumImageMimeType());
        ArrayList<CommentFrame> cf = srcTag.getCommentFrames();
        if (cf != null && cf.size() > 0) {
            newTag.setCommentFrames(cf);
        }
        ArrayList<ImageFrame> imf = srcTag.getImageFrames();
        if (imf != null && imf.size() > 0) {
            newTag.setImageFrames(imf);
        }
        // Compilation and numeric genre are copied without an emptiness check.
        newTag.setCompilation(srcTag.getCompilation());
        newTag.setGenre(srcTag.getGenre());
        data = srcTag.getOriginalArtist();
        if (!StringUtils.isEmpty(data)) {
            newTag.setOriginalArtist(data);
        }
        data = srcTag.getTrackTotal();
        if (!StringUtils.isEmpty(data)) {
            newTag.setTrackTotal(data);
        }
        data = srcTag.getGrouping();
        if (!StringUtils.isEmpty(data)) {
            newTag.setGrouping(data);
        }
        // An empty (whitespace) value removes the frame; with "blank" set, empty values are applied too
        if (!StringUtils.isEmpty(values[0]) || (values[0] != null && blank)) {
            if (values[0].trim().length() == 0) {
                // ID3v2.2 frames use three-letter IDs while v2.3 and v2.4 use four-letter ones, so
                // each removal picks the ID for the new tag's version.
                newTag.removeFrame(newTag.isVersion22() ? "TT2" : "TIT2");
            } else {
                newTag.setTitle(values[0]);
            }
        }
        if (!StringUtils.isEmpty(values[1]) || (values[1] != null && blank)) {
            if (values[1].trim().length() == 0) {
                newTag.removeFrame(newTag.isVersion22() ? "COM" : "COMM");
            } else {
                newTag.setComment(values[1]);
            }
        }
        if (!StringUtils.isEmpty(values[2]) || (values[2] != null && blank)) {
            if (values[2].trim().length() == 0) {
                newTag.removeFrame(newTag.isVersion22() ? "TP1" : "TPE1");
            } else {
                newTag.setArtist(values[2]);
            }
        }
        if (!StringUtils.isEmpty(values[3]) || (values[3] != null && blank)) {
            if (values[3].trim().length() == 0) {
                newTag.removeFrame(newTag.isVersion22() ? "TP2" : "TPE2");
            } else {
                newTag.setAlbumArtist(values[3]);
            }
        }
        if (!StringUtils.isEmpty(values[4]) || (values[4] != null && blank)) {
            if (values[4].trim().length() == 0) {
                newTag.removeFrame(newTag.isVersion22() ? "TAL" : "TALB");
            } else {
                newTag.setAlbum(values[4]);
            }
        }
        if (!StringUtils.isEmpty(values[5]) || (values[5] != null && blank)) {
            if (values[5].trim().length() == 0) {
                newTag.removeFrame(newTag.isVersion22() ? "TCO" : "TCON");
            } else {
                newTag.setGenreDescription(values[5]);
            }
        }
        if (!StringUtils.isEmpty(values[6]) || (values[6] != null && blank)) {
            if (values[6].trim().length() == 0) {
                newTag.removeFrame(newTag.isVersion22() ? "TYE" : "TYER");
            } else {
                newTag.setYear(values[6]);
            }
        }
        if (!StringUtils.isEmpty(values[7]) || (values[7] != null && blank)) {
            if (values[7].trim().length() == 0) {
                newTag.removeFrame(newTag.isVersion22() ? "TCM" : "TCOM");
            } else {
                newTag.setComposer(values[7]);
            }
        }
        if (!StringUtils.isEmpty(values[8]) || (values[8] != null && blank)) {
            if (values[8].trim().length() == 0) {
                newTag.removeFrame(newTag.isVersion22() ? "TPB" : "TPUB");
            } else {
                newTag.setPublisher(values[8]);
            }
        }
        if (!StringUtils.isEmpty(values[9]) || (values[9] != null && blank)) {
            if (values[9].trim().length() == 0) {
                newTag.removeFrame(newTag.isVersion22() ? "WXX" : "WXXX");
            } else {
                newTag.setUrl(values[9]);
            }
        }
        if (!StringUtils.isEmpty(values[10]) || (values[10] != null && blank)) {
            if (values[10].trim().length() == 0) {
                newTag.removeFrame(newTag.isVersion22() ? "TEN" : "TENC");
            } else {
                newTag.setEncoder(values[10]);
            }
        }
        if (!StringUtils.isEmpty(values[11]) || (values[11] != null && blank)) {
            if (values[11].trim().length() == 0) {
                newTag.removeFrame(newTag.isVersion22() ? "TCR" : "TCOP");
            } else {
                newTag.setCopyright(values[11]);
            }
        }
        if (!StringUtils.isEmpty(values[12]) || (values[12] != null && blank)) {
            if (values[12].trim().length() == 0) {
                newTag.removeFrame(newTag.isVersion22() ? "TRK" : "TRCK");
            } else {
                newTag.setTrack(values[12]);
            }
        }
        if (!StringUtils.isEmpty(values[13]) || (values[13] != null && blank)) {
            if (values[13].trim().length() == 0) {
                newTag.removeFrame("2.0".equals(newTag.getVersion()) ? "ULT" : "USLT");
            } else {
                newTag.setLyrics(values[13]);
            }
        }
        if (!StringUtils.isEmpty(values[14]) || (values[14] != null && blank)) {
            if (values[14].trim().length() == 0) {
                // Clearing the track total keeps only the track number. The track frame is removed
                // and rewritten with the part before the slash, so "5/12" becomes "5". A track
                // with nothing before the slash, such as "/12", is not rewritten.
                String trk = newTag.getTrack();
                newTag.removeFrame(newTag.isVersion22() ? "TRK" : "TRCK");
                if (!StringUtils.isEmpty(trk)) {
                    String num = trk.split("/")[0];
                    if (!StringUtils.isEmpty(num)) {
                        newTag.setTrack(num);
                    }
                }
            } else {
                newTag.setTrackTotal(values[14]);
            }
        }
        if (!StringUtils.isEmpty(values[16])) {
            // The charset name is resolved through TagCharsets with DEFAULT as the fallback. It is
            // stored on the TagFile, not on the tag. With blank set and no name given, it is reset
            // to null.
            tf.charset = TagCharsets.lookup(values[16], TagCharsets.DEFAULT);
        } else if (blank) {
            tf.charset = null;
        }
        if (!StringUtils.isEmpty(values[17]) || (values[17] != null && blank)) {
            if (values[17].trim().length() == 0) {
                newTag.removeFrame(newTag.isVersion22() ? "TPA" : "TPOS");
            } else {
                newTag.setPartOfSet(values[17]);
            }
        }
        // Removing the cover wins over artFromFile when both are set.
        if (remCover) {
            newTag.clearAlbumImage();
        } else if (artFromFile) {
            // The image file is read from offset 0 and used with the MIME type the source reports.
            // A null read throws before the new tag is installed, leaving tf.id3v2Tag unchanged,
            // although tf.version and tf.charset may already have been changed.
            byte[] bytes = source.readBytes(0L);
            if (bytes != null) {
                newTag.setAlbumImage(bytes, source.getMimeType());
            } else {
                throw new Exception("Image Null!");
            }
        }
        // Only here does the TagFile receive the new tag. This method itself writes nothing to the
        // file.
        tf.id3v2Tag = newTag;
    }

    /**
     * Casts its argument to TagFile, so passing anything else fails with ClassCastException.
     */
    public static void saveTag(Object tagFile) throws IOException, TagWriteException {
        ((TagFile) tagFile).save();
    }

    public final Bitmap getArtwork(FileEntry7 file, int ver, boolean min) {
        try {
            FileInfoListener fileInfoListener = new FileInfoListener(file);
            // Calls the addon's getArtworkFast with a FileInfoListener over the entry, passing ver
            // and min through unchanged. Any failure is logged under TAG and gives null.
            return (Bitmap) invoke("getArtworkFast", new Class[]{Object.class, Integer.TYPE, Boolean.TYPE}, new Object[]{fileInfoListener, Integer.valueOf(ver), Boolean.valueOf(min)});
        } catch (Throwable th) {
            Logger.error(TAG, StringUtils.getMessage(th));
            return null;
        }
    }

    public final Object readTag(FileEntry7 file, int flag) {
        Object tag;
        // The extension check ignores case, so "MP3" also goes to read2, which additionally
        // receives the entry's buffer size. Other extensions go to read. Both get a trailing 0.
        if (file.extension.equalsIgnoreCase("mp3")) {
            tag = invoke("read2", new Class[]{Object.class, Integer.TYPE, Integer.TYPE}, new Object[]{new FileInfoListener(file), Integer.valueOf(file.getBufferSize()), Integer.valueOf(0)});
        } else {
            tag = invoke("read", new Class[]{Object.class, Integer.TYPE}, new Object[]{new FileInfoListener(file), Integer.valueOf(0)});
        }
        // There is no catch here, so failures from invoke reach the caller. A null result is
        // turned into a NullPointerException with the message READ_TAG.
        if (tag == null) {
            throw new NullPointerException("READ_TAG");
        }
        return tag;
    }

    public final void extractData(Object tag, String path, String orientation) {
        try {
            invoke("extractData", new Class[]{Object.class, String.class, String.class}, new Object[]{tag, path, orientation});
        } catch (Throwable th) {
            Logger.error(TAG, StringUtils.getMessage(th));
        }
    }

    public final boolean isVideo(Object tag) {
        try {
            // Any failure, or a reply that is not a Boolean, yields false; hasData follows the
            // same rule.
            return ((Boolean) invoke("isVideo", new Class[]{Object.class}, new Object[]{tag})).booleanValue();
        } catch (Throwable th) {
            return false;
        }
    }

    public final boolean hasData(Object tag) {
        try {
            return ((Boolean) invoke("hasData", new Class[]{Object.class}, new Object[]{tag})).booleanValue();
        } catch (Throwable th) {
            return false;
        }
    }

    public final Object getTag(Object tag) {
        // getTag, getValues and getTypeAndArtwork do not catch. getValues and getTypeAndArtwork
        // cast the reply, so a reply of another type throws ClassCastException.
        return invoke("getTag", new Class[]{Object.class}, new Object[]{tag});
    }

    public final String[] getValues(Object tag) {
        return (String[]) invoke("getValues", new Class[]{Object.class}, new Object[]{tag});
    }

    public final Object[] getTypeAndArtwork(Object tag) {
        return (Object[]) invoke("getTypeAndArtwork", new Class[]{Object.class}, new Object[]{tag});
    }
}
