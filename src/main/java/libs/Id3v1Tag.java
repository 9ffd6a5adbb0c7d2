/*
 * Reads and writes the fixed 128-byte ID3v1 block that starts with TAG: title, artist and album in
 * 30-byte fields at 3, 33 and 63, year in 4 bytes at 93, the comment from 97 and the genre in byte
 * 127. The constructor parses a buffer into seven fields, and toBytes lays them out again in the
 * same places, using the ID3v1.1 track byte at 126 when byte 125 is zero. equals and hashCode
 * cover the same seven fields, with null equal only to null.
 */
package libs;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class Id3v1Tag {
   /**
    * Null means the block had no ID3v1.1 track; an empty string means the track byte was zero.
    */
   public java.lang.String track;
   public java.lang.String artist;
   public java.lang.String title;
   public java.lang.String album;
   public java.lang.String year;
   /**
    * -1 stands for no genre; parsed values are 0 to 254, and byte 255 maps back to -1.
    */
   public int genre = -1;
   public java.lang.String comment;

   public Id3v1Tag(byte[] buffer) {
      // Every throwable, including ScriptError, is rethrown unchanged through sneakyThrow rather
      // than wrapped.
      try {
         java.lang.String text = null;
         this.track = null;
         this.artist = null;
         this.title = null;
         this.album = null;
         this.year = null;
         this.comment = null;
         // Any other length is rejected before a byte is read.
         if (buffer.length != 128) {
            throw new ScriptError("Buffer length wrong");
         } else {
            try {
               text = BinaryMath.readLatin1(0, 3, buffer);
            } catch (UnsupportedEncodingException e) {
            }

            // If reading the marker failed, text is still null and the buffer is rejected like a
            // wrong marker.
            if (!"TAG".equals(text)) {
               throw new ScriptError();
            } else {
               try {
                  text = BinaryMath.readLatin1(3, 30, buffer);
               } catch (UnsupportedEncodingException e) {
                  text = null;
               }

               this.title = BinaryMath.trimTrailing(text);

               try {
                  text = BinaryMath.readLatin1(33, 30, buffer);
               } catch (UnsupportedEncodingException e) {
                  text = null;
               }

               this.artist = BinaryMath.trimTrailing(text);

               try {
                  text = BinaryMath.readLatin1(63, 30, buffer);
               } catch (UnsupportedEncodingException e) {
                  text = null;
               }

               this.album = BinaryMath.trimTrailing(text);

               try {
                  text = BinaryMath.readLatin1(93, 4, buffer);
               } catch (UnsupportedEncodingException e) {
                  text = null;
               }

               this.year = BinaryMath.trimTrailing(text);
               // The mask makes the byte unsigned, so 0xC8 reads as 200 instead of -56.
               this.genre = buffer[127] & 255;
               if (this.genre == 255) {
                  this.genre = -1;
               }

               // ID3v1.1: a zero byte at 125 means byte 126 holds the track number
               if (buffer[125] != 0) {
                  try {
                     text = BinaryMath.readLatin1(97, 30, buffer);
                  } catch (UnsupportedEncodingException e) {
                     text = null;
                  }

                  this.comment = BinaryMath.trimTrailing(text);
               } else {
                  try {
                     text = BinaryMath.readLatin1(97, 28, buffer);
                  } catch (UnsupportedEncodingException e) {
                     text = null;
                  }

                  this.comment = BinaryMath.trimTrailing(text);
                  // A zero track byte yields an empty track; otherwise the byte is read unsigned,
                  // so a stored -56 becomes "200".
                  if (buffer[126] == 0) {
                     this.track = "";
                  } else {
                     byte trackNumber = buffer[126];
                     this.track = Integer.toString(trackNumber & 255);
                  }
               }
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Writes at most maxLength characters from offset, so a 40-character title keeps its first 30;
    * a null value or an encoding failure leaves the zero bytes in place.
    */
   public static void writeField(byte[] buffer, java.lang.String value, int maxLength, int offset) {
      if (value != null) {
         int length = Math.min(value.length(), maxLength);

         try {
            BinaryMath.writeLatin1(buffer, value, length, offset);
         } catch (UnsupportedEncodingException e) {
         }
      }

   }

   public final byte[] toBytes() {
      byte[] buffer = new byte[128];
      Arrays.fill(buffer, (byte)0);

      try {
         BinaryMath.writeLatin1(buffer, "TAG", 3, 0);
      } catch (UnsupportedEncodingException e) {
      }

      writeField(buffer, this.title, 30, 3);
      writeField(buffer, this.artist, 30, 33);
      writeField(buffer, this.album, 30, 63);
      writeField(buffer, this.year, 4, 93);
      // Values from 128 up are shifted by 256 to fit a signed byte, e.g. 200 becomes -56 (0xC8);
      // -1 casts to 0xFF, which the constructor turns back into -1.
      if (this.genre < 128) {
         buffer[127] = (byte)this.genre;
      } else {
         byte genreByte = (byte)(this.genre - 256);
         buffer[127] = genreByte;
      }

      java.lang.String trackText = this.track;
      java.lang.String commentText = this.comment;
      // With a track, the comment is cut to 28 bytes and byte 125 stays zero, marking the ID3v1.1
      // layout that the constructor checks.
      if (trackText != null) {
         writeField(buffer, commentText, 28, 97);
         StringBuilder digits = new StringBuilder();

         // Only the leading digits count, so "12/15" stores 12, and a track such as "" or "A1"
         // leaves byte 126 at zero.
         for(int index = 0; index < trackText.length(); ++index) {
            char ch = trackText.charAt(index);
            if (ch < '0' || ch > '9') {
               break;
            }

            digits.append(ch);
         }

         java.lang.String number = digits.toString();
         if (number.length() > 0) {
            int trackNumber = Integer.parseInt(number);
            if (trackNumber < 128) {
               buffer[126] = (byte)trackNumber;
            } else {
               byte trackByte = (byte)(trackNumber - 256);
               buffer[126] = trackByte;
            }
         }
      } else {
         writeField(buffer, commentText, 30, 97);
      }

      return buffer;
   }

   @Override
   public final boolean equals(java.lang.Object other) {
      if (this == other) {
         return true;
      } else if (other == null) {
         return false;
      } else if (this.getClass() != other.getClass()) {
         return false;
      } else {
         Id3v1Tag tag = (Id3v1Tag)other;
         java.lang.String theirs = tag.album;
         java.lang.String ours = this.album;
         // Each string pair is equal when both are null or equals() holds, whichever side is
         // tested first.
         if (ours == null) {
            if (theirs != null) {
               return false;
            }
         } else if (!ours.equals(theirs)) {
            return false;
         }

         ours = tag.artist;
         theirs = this.artist;
         if (theirs == null) {
            if (ours != null) {
               return false;
            }
         } else if (!theirs.equals(ours)) {
            return false;
         }

         theirs = tag.comment;
         ours = this.comment;
         if (ours == null) {
            if (theirs != null) {
               return false;
            }
         } else if (!ours.equals(theirs)) {
            return false;
         }

         if (this.genre != tag.genre) {
            return false;
         } else {
            ours = tag.title;
            theirs = this.title;
            if (theirs == null) {
               if (ours != null) {
                  return false;
               }
            } else if (!theirs.equals(ours)) {
               return false;
            }

            theirs = tag.track;
            ours = this.track;
            if (ours == null) {
               if (theirs != null) {
                  return false;
               }
            } else if (!ours.equals(theirs)) {
               return false;
            }

            ours = tag.year;
            theirs = this.year;
            if (theirs == null) {
               if (ours != null) {
                  return false;
               }
            } else if (!theirs.equals(ours)) {
               return false;
            }

            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      java.lang.String field = this.album;
      int result;
      if (field == null) {
         result = 0;
      } else {
         result = field.hashCode();
      }

      // Folds album, artist, comment, genre, title, track and year with multiplier 31, a null
      // field adding 0, so equal tags hash alike.
      result = (result + 31) * 31;
      field = this.artist;
      int acc;
      if (field == null) {
         acc = 0;
      } else {
         acc = field.hashCode();
      }

      acc = (result + acc) * 31;
      field = this.comment;
      int part;
      if (field == null) {
         part = 0;
      } else {
         part = field.hashCode();
      }

      acc = (acc + part) * 31 + this.genre;
      field = this.title;
      if (field == null) {
         part = 0;
      } else {
         part = field.hashCode();
      }

      result = (acc * 31 + part) * 31;
      field = this.track;
      if (field == null) {
         acc = 0;
      } else {
         acc = field.hashCode();
      }

      field = this.year;
      if (field == null) {
         part = 0;
      } else {
         part = field.hashCode();
      }

      return (result + acc) * 31 + part;
   }

   /**
    * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
    * clause; it never returns, and the return type only lets callers write throw sneakyThrow(...).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
