package libs;

import android.graphics.Bitmap;

import java.lang.String;

/**
 * The tags of a media file as the tag editor shows and writes them, with what the file tells of
 * its streams (videoDetails, extraAudio, extraText, length) and its cover.
 */
public final class TagData {

    public String title;

    public int count;

    public short rank;

    public String artist;

    public String album, albumArtist, year, genre, comment, lyrics, track, disc, season, episode;

    public String director, writer, composer, encoder, publisher, copyright, authorUrl, customTag;

    /** iTunes normalisation and gapless (iTunNORM, iTunSMPB) values. */
    public String itunesNorm, itunesSmpb;

    public String length, audioDetails, videoDetails, extraAudio, extraText;

    public Bitmap coverArt;

    /** ID3 version choice of an MP3: the selected index into the versions offered. */
    public int majorVersion;

    public Object[] minorVersion;

}
