/*
 * Gathers unrelated static helpers in one abstract class. They cover multiword integer arithmetic
 * modulo 2^192 - 2^32 - 4553 on six little-endian 32-bit words, polynomial arithmetic over GF(2)
 * on 64-bit words, date and time-zone parsing, EBU STL subtitle import, syncsafe and byte packing,
 * Android view transform setters with a legacy path, and a few key, playlist and metadata readers.
 * The helpers share no mutable state; they act only on the arrays, calendars, views and documents
 * passed in. Integer routines write into caller-supplied arrays and return carries or borrows for
 * the caller to fold back. GF(2) routines pair a multiply or expand step with a reduce step.
 * parseStl calls initDefaultStyles before any parseTextField call, because the text parser looks
 * styles up by the keys that method registers.
 */
package libs;

import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every member is static except the abstract parse, so an instance can only come from a subclass
 * that implements parse.
 */
public abstract class BinaryMath {
   /**
    * parseDate tries these in order when the date text starts with a non-digit, and the first
    * pattern that parses a prefix wins. A shorter pattern placed earlier therefore hides a longer
    * one later.
    */
   public static final String[] longDateFormats = {"EEEE, dd MMM yy hh:mm:ss a", "EEEE, MMM dd, yy hh:mm:ss a",
         "EEEE, MMM dd, yy 'at' hh:mma", "EEEE, MMM dd, yy", "EEEE MMM dd, yy HH:mm:ss", "EEEE MMM dd HH:mm:ss z yy",
         "EEEE MMM dd HH:mm:ss yy"};
   /**
    * parseDate uses this list instead of longDateFormats when the date text starts with a digit.
    * The same first-match rule applies, so order matters here too.
    */
   public static final String[] shortDateFormats = {"dd MMM yy HH:mm:ss", "dd MMM yy HH:mm", "yyyy MMM d",
         "yyyymmddhh:mm:ss", "H:m M/d/yy", "M/d/yy HH:mm:ss", "M/d/yy HH:mm", "M/d/yy"};
   // Words of the modulus 2^192 - 2^32 - 4553, least significant first.
   public static final int[] primeTail = {-4553, -2, -1, -1, -1, -1};
   public static final int[] primeExt = {20729809, 9106, 1, 0, 0, 0, -9106, -3, -1, -1, -1, -1};
   public static final int[] primeExtComplement = {-20729809, -9107, -2, -1, -1, -1, 9105, 2};
   public static final long[] fieldConstants = {-5270498306774157648L, 5270498306774195053L, 19634136210L};

   /**
    * Subtracts value + 2^32 from the multiword number. value comes off word 0 and an extra 1 comes
    * off word 1, with each borrow carried by the arithmetic shift as 0 or -1. A borrow left after
    * word 1 runs on through decrementWithBorrow from word 2. With value 4553 and length 6 this
    * removes 2^32 + 4553, which modulo 2^192 is the same as adding the modulus. length must be at
    * least 2.
    */
   public static void subtractWord(int length, int value, int[] words) {
      long difference = (words[0] & 0xffffffffL) - (value & 0xffffffffL);
      words[0] = (int) difference;
      difference = (words[1] & 0xffffffffL) + (difference >> 32) - 1L;
      words[1] = (int) difference;
      if (difference >> 32 != 0L) {
         decrementWithBorrow(length, 2, words);
      }
   }

   /**
    * Adds one playlist entry. A URI ending in .m3u8 is kept as a nested playlist flagged
    * IS_PARENT, and any other URI goes to CryptoMath.parseRemotePlaylist. Any exception falls back
    * to adding the attributes unchanged, including the NullPointerException raised if get returns
    * null for the URI.
    */
   public static void addAttribute(AttributeMap attributes, ParsedPlaylist playlist, Charset charset) {
      try {
         String uri = attributes.get("uri");
         if (uri.endsWith(".m3u8")) {
            attributes.put("IS_PARENT", "1");
            playlist.entries.add(attributes);
         } else {
            CryptoMath.parseRemotePlaylist(uri, playlist, charset);
         }
      } catch (Exception e) {
         playlist.entries.add(attributes);
      }
   }

   /**
    * Bit 0 is the least significant. Example: value 0b0101, bit 1, set true gives 0b0111; with set
    * false it gives 0b0101 again.
    */
   public static byte setBit(byte value, int bit, boolean set) {
      return set ? (byte) (value | 1 << bit) : (byte) (value & ~(1 << bit));
   }

   /**
    * Squares count times in the four-word layout that reduceGf2m produces. Each round spreads four
    * words to eight with expandLimbs8 and folds them back to four. A count of 0 or 1 both give one
    * squaring, because the first round runs before the loop. input may be output, since input is
    * fully read into expanded before output is written.
    */
   public static void squareRepeat8(long[] input, int count, long[] output) {
      long[] expanded = new long[8];
      expandLimbs8(input, expanded);
      reduceGf2m(expanded, output);

      while (count-- > 1) {
         expandLimbs8(output, expanded);
         reduceGf2m(expanded, output);
      }
   }

   /**
    * On legacy SDKs the alpha is stored on the ViewTransformAnimation attached to the view. Only a
    * real change calls invalidate on the referenced view, and a null reference skips the call.
    * Other SDKs hand the value to ViewProperties. Unlike the scale, pivot and translation setters,
    * this path has no updateBounds/invalidateBounds pair.
    */
   public static void setAlpha(float value, View view) {
      if (ViewTransformAnimation.LEGACY_SDK) {
         ViewTransformAnimation holder = ViewTransformAnimation.attach(view);
         if (holder.alpha != value) {
            holder.alpha = value;
            View target = (View) holder.view.get();
            if (target != null) {
               target.invalidate();
            }
         }
      } else {
         ViewProperties.applyAlpha(value, view);
      }
   }

   /**
    * Converts little-endian 32-bit words into a BigInteger. Word index lands at byte offset
    * (length - 1 - index) * 4, so word 0 fills the last four bytes and the array reads big-endian.
    * Zero words are skipped because a new array is already zero. Example: length 2, words {1, 2}
    * gives bytes 00 00 00 02 00 00 00 01, value 2^33 + 1.
    */
   public static BigInteger toBigInteger(int length, int[] words) {
      byte[] bytes = new byte[length << 2];

      for (int index = 0; index < length; ++index) {
         int word = words[index];
         if (word != 0) {
            IoUtils.writeIntBigEndian(word, length - 1 - index << 2, bytes);
         }
      }

      // Signum 1 keeps the value non-negative even when the top word's high bit is set.
      return new BigInteger(1, bytes);
   }

   /**
    * On legacy SDKs a pivot write also turns pivotEnabled on. It runs whenever the pivot was not
    * yet enabled, even if the value is unchanged. updateBounds is called before the fields change
    * and invalidateBounds after; keep that bracket when adding fields.
    */
   public static void setPivotX(float value, View view) {
      if (ViewTransformAnimation.LEGACY_SDK) {
         ViewTransformAnimation holder = ViewTransformAnimation.attach(view);
         if (!holder.pivotEnabled || holder.pivotX != value) {
            holder.updateBounds();
            holder.pivotEnabled = true;
            holder.pivotX = value;
            holder.invalidateBounds();
         }
      } else {
         ViewProperties.applyPivotX(value, view);
      }
   }

   /**
    * Folds a six-word GF(2) product back to three words of 64 + 64 + 35 = 163 bits. Words 5 and 4
    * are spread down through fixed shifted copies, with word 3 reduced first into t3 so its own
    * high bits can be folded too. The bits of word 2 above bit 35 (carry) are then folded into
    * word 0. All six inputs are read into locals first, so output may share the input array.
    */
   public static void reduce6to3(long[] input, long[] output) {
      long x0 = input[0];
      long x1 = input[1];
      long x2 = input[2];
      long x3 = input[3];
      long x4 = input[4];
      long x5 = input[5];
      long t3 = x3 ^ (x5 >>> 35 ^ x5 >>> 32 ^ x5 >>> 29 ^ x5 >>> 28);
      long t2 = x2 ^ (x5 << 29 ^ x5 << 32 ^ x5 << 35 ^ x5 << 36) ^ (x4 >>> 28 ^ (x4 >>> 35 ^ x4 >>> 32 ^ x4 >>> 29));
      // carry holds word 2's bits from bit 35 up; it is added back at shifts 0, 3, 6 and 7, and
      // output[2] keeps only the low 35 bits.
      long carry = t2 >>> 35;
      output[0] = x0 ^ (t3 << 29 ^ t3 << 32 ^ t3 << 35 ^ t3 << 36) ^ carry ^ carry << 3 ^ carry << 6 ^ carry << 7;
      output[1] = x1 ^ (x4 << 29 ^ x4 << 32 ^ x4 << 35 ^ x4 << 36) ^ (t3 >>> 28 ^ (t3 >>> 35 ^ t3 >>> 32 ^ t3 >>> 29));
      output[2] = 0x7ffffffffL & t2;
   }

   /**
    * Same change-only, bounds-bracketed legacy update as setPivotX, but it leaves pivotEnabled
    * alone.
    */
   public static void setScaleX(float value, View view) {
      if (ViewTransformAnimation.LEGACY_SDK) {
         ViewTransformAnimation holder = ViewTransformAnimation.attach(view);
         if (holder.scaleX != value) {
            holder.updateBounds();
            holder.scaleX = value;
            holder.invalidateBounds();
         }
      } else {
         ViewProperties.applyScaleX(value, view);
      }
   }

   /**
    * Writes x + 1 into result and returns the carry out of the top word. Once a word does not wrap
    * to zero, the rest of x is copied unchanged and 0 is returned. If every word wraps (all
    * 0xFFFFFFFF), result is all zero and 1 is returned. Example: length 2, x {-1, 5} gives result
    * {0, 6} and returns 0.
    */
   public static int incrementInto(int length, int[] x, int[] result) {
      for (int index = 0; index < length; ++index) {
         int value = x[index] + 1;
         result[index] = value;
         if (value != 0) {
            while (index + 1 < length) {
               ++index;
               result[index] = x[index];
            }

            return 0;
         }
      }

      return 1;
   }

   /**
    * Multiplies two six-word values into a twelve-word product with BigIntCodec.multiply, then
    * reduces it with reduceWords. result may be x or y, because x and y are not read after the
    * product is formed.
    */
   public static void multiplyMod(int[] x, int[] y, int[] result) {
      int[] product = new int[12];
      BigIntCodec.multiply(x, y, product);
      reduceWords(product, result);
   }

   /**
    * Spreads a three-word value into six words for squaring in the 163-bit layout. Words 0 and 1
    * go through LinkChecker.expandInto at positions 0 and 2. The top word's low and high halves
    * are handled separately into words 4 and 5, and word 5 is masked to 32 bits.
    */
   public static void expandLimbs6(long[] input, long[] output) {
      LinkChecker.expandInto(0, input[0], output);
      LinkChecker.expandInto(2, input[1], output);
      long top = input[2];
      output[4] = LinkChecker.expandInt((int) top);
      output[5] = LinkChecker.expandIntLow((int) (top >>> 32)) & 0xffffffffL;
   }

   /**
    * Parses a date, optionally prefixed by 'D:', into a calendar, or returns null. It first tries
    * a fixed numeric layout: four-digit year, then month, day, hour, minute and second, each up to
    * two digits, with '/', '-', ' ', 'T' or ':' between, an optional fraction and an optional
    * zone. If that does not reach the end of the text, it retries from the same start with the
    * SimpleDateFormat lists. Only a parse that consumes the whole text is returned.
    */
   public static GregorianCalendar parseDate(String text) {
      // Null or blank text skips straight to the null return.
      if (text != null && !StringUtils2.isEmpty(text.trim())) {
         ParsePosition position = new ParsePosition(0);
         skipChars(text, " ", position);
         // The 'D:' prefix is optional; consumeLiteral leaves the position where it was when the
         // prefix is absent.
         consumeLiteral(text, "D:", position);
         GregorianCalendar calendar;
         parsing: {
            // Text that is only 'D:' plus spaces has nothing left to parse and yields null.
            if (!StringUtils2.isEmpty(text) && !"D:".equals(text.trim())) {
               ParsePosition datePosition = new ParsePosition(position.getIndex());
               skipChars(text, " ", datePosition);
               int dateStart = datePosition.getIndex();
               ParsePosition numericPosition = new ParsePosition(datePosition.getIndex());
               int year = parseDigits(text, numericPosition, 4, 0);
               numeric: {
                  // The numeric path needs exactly four leading year digits. Anything else falls
                  // through to the format lists with calendar null.
                  if (numericPosition.getIndex() != datePosition.getIndex() + 4) {
                     calendar = null;
                  } else {
                     skipChars(text, "/- ", numericPosition);
                     // Missing fields take their defaults: month 1 (stored 0-based, hence the -
                     // 1), day 1, and 0 for hour, minute and second. Example: a bare four-digit
                     // year parses as the first day of the first month at midnight.
                     int month = parseDigits(text, numericPosition, 2, 1) - 1;
                     skipChars(text, "/- ", numericPosition);
                     int day = parseDigits(text, numericPosition, 2, 1);
                     skipChars(text, " T", numericPosition);
                     int hour = parseDigits(text, numericPosition, 2, 0);
                     skipChars(text, ": ", numericPosition);
                     int minute = parseDigits(text, numericPosition, 2, 0);
                     skipChars(text, ": ", numericPosition);
                     int second = parseDigits(text, numericPosition, 2, 0);
                     // A '.' after the seconds starts a fraction of up to 19 digits. The digits
                     // are read only to move past them, so milliseconds stay 0.
                     if (skipChars(text, ".", numericPosition) == '.') {
                        parseDigits(text, numericPosition, 19, 0);
                     }

                     calendar = new GregorianCalendar(Locale.ENGLISH);
                     // Fields are set as UTC; parseZone later moves the instant if a zone follows.
                     calendar.setTimeZone(new SimpleTimeZone(0, "UTC"));
                     calendar.setLenient(false);
                     // Field 14 is Calendar.MILLISECOND. A new calendar starts at the current
                     // time, so without this its milliseconds would leak into the result.
                     calendar.set(14, 0);

                     try {
                        calendar.set(year, month, day, hour, minute, second);
                        // getTimeInMillis makes the non-lenient calendar check its fields. An
                        // out-of-range value such as month 13 or day 32 throws here, and the text
                        // goes on to the format lists.
                        calendar.getTimeInMillis();
                     } catch (IllegalArgumentException e) {
                        calendar = null;
                        break numeric;
                     }

                     datePosition.setIndex(numericPosition.getIndex());
                     skipChars(text, " ", datePosition);
                  }
               }

               int bestIndex;
               // A numeric parse is kept only if it ends the text or is followed by a zone that
               // parseZone accepts. Reaching the end here finishes at once.
               if (calendar != null && (datePosition.getIndex() == text.length() || parseZone(text, calendar, datePosition))) {
                  bestIndex = datePosition.getIndex();
                  if (bestIndex == text.length()) {
                     position.setIndex(bestIndex);
                     break parsing;
                  }
               } else {
                  // This sentinel lets any format parse that ends with a valid zone beat the
                  // missing numeric candidate.
                  bestIndex = -999999;
                  calendar = null;
               }

               // Rewinds to the start of the date text so each format sees the whole string.
               datePosition.setIndex(dateStart);
               String[] formats;
               // Text starting with a digit uses shortDateFormats. Text starting with anything
               // else, such as a weekday name, uses longDateFormats.
               if (Character.isDigit(text.charAt(dateStart))) {
                  formats = shortDateFormats;
               } else {
                  formats = longDateFormats;
               }

               int formatCount = formats.length;
               int formatIndex = 0;
               GregorianCalendar formatCalendar;
               while (true) {
                  if (formatIndex >= formatCount) {
                     formatCalendar = null;
                     break;
                  }

                  String pattern = formats[formatIndex];
                  ParsePosition formatPosition = new ParsePosition(datePosition.getIndex());
                  // Each pattern gets a fresh non-lenient UTC calendar, so a failed attempt leaves
                  // no fields behind for the next one.
                  SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                  formatCalendar = new GregorianCalendar(Locale.ENGLISH);
                  formatCalendar.setTimeZone(new SimpleTimeZone(0, "UTC"));
                  formatCalendar.setLenient(false);
                  formatCalendar.set(14, 0);
                  format.setCalendar(formatCalendar);
                  // parse with a ParsePosition does not have to consume the whole text. The first
                  // pattern matching a prefix therefore wins, and later patterns are not tried.
                  if (format.parse(text, formatPosition) != null) {
                     datePosition.setIndex(formatPosition.getIndex());
                     skipChars(text, " ", datePosition);
                     break;
                  }

                  formatIndex++;
               }

               best: {
                  // The format result must end the text or be followed by a zone. A result that
                  // reaches the end replaces any numeric candidate outright.
                  if (formatCalendar != null && (datePosition.getIndex() == text.length() || parseZone(text, formatCalendar, datePosition))) {
                     int formatEnd = datePosition.getIndex();
                     if (formatEnd == text.length()) {
                        position.setIndex(formatEnd);
                        calendar = formatCalendar;
                        break best;
                     }

                     // Otherwise the candidate that got further is kept. Either way the position
                     // stays short of the end, so the final check still returns null.
                     if (formatEnd > bestIndex) {
                        bestIndex = formatEnd;
                        calendar = formatCalendar;
                     }
                  }

                  if (calendar != null) {
                     position.setIndex(bestIndex);
                  } else {
                     calendar = formatCalendar;
                  }
               }
            } else {
               calendar = null;
            }
         }

         // A calendar is returned only when the whole text has been consumed.
         if (calendar != null && position.getIndex() == text.length()) {
            return calendar;
         }
      }

      return null;
   }

   /**
    * Reads at most maxDigits ASCII digits (48 is '0') from the position and moves the position
    * past them. Null text, or a non-digit at the position, returns defaultValue and leaves the
    * position unchanged. Example: '0712' with maxDigits 2 returns 7 and advances by two.
    */
   public static int parseDigits(String text, ParsePosition position, int maxDigits, int defaultValue) {
      if (text == null) {
         return defaultValue;
      } else {
         int index = position.getIndex();
         // end is clamped to the text length, so the loop never reads past the string.
         int end = Math.min(maxDigits, text.length() - index) + index;
         int value = 0;

         for (; index < end; index++) {
            int digit = text.charAt(index) - 48;
            if (digit < 0 || digit > 9) {
               break;
            }

            value = value * 10 + digit;
         }

         if (index == position.getIndex()) {
            return defaultValue;
         }

         position.setIndex(index);
         return value;
      }
   }

   /**
    * Computes x - y modulo 2^192 - 2^32 - 4553 on six words. BigIntCodec.subtract writes the raw
    * difference; when it returns nonzero, as for a borrow, subtractWord takes off 2^32 + 4553,
    * which modulo 2^192 adds the modulus back. Example: x = 0, y = 1 wraps to 2^192 - 1, and
    * removing 2^32 + 4553 leaves the modulus minus 1.
    */
   public static void squareMod(int[] x, int[] y, int[] result) {
      if (BigIntCodec.subtract(x, y, result) != 0) {
         subtractWord(6, 4553, result);
      }
   }

   /**
    * Adds 1 at word start and ripples the carry upward, stopping at the first word that does not
    * wrap to zero. It returns 1 only when the carry leaves the top word. A start at or past length
    * also returns 1, without touching the array.
    */
   public static int incrementRange(int length, int start, int[] words) {
      while (start < length) {
         ++words[start];
         if (words[start] != 0) {
            return 0;
         }

         ++start;
      }

      return 1;
   }

   /**
    * Folds an overflow word that stands for overflow * 2^192 back into six words, using 2^192 ≡
    * 2^32 + 4553 modulo the prime. 4553 * overflow goes into word 0 and overflow into word 1, with
    * carries rippled upward. If that ripples out of the top word, addWord handles the lost 2^192
    * and the method returns. Otherwise, and also when overflow is 0, the value gets one final
    * subtraction of the prime if it is at least the prime.
    */
   public static void addAndReduce(int overflow, int[] words) {
      if (overflow != 0) {
         long high = overflow & 0xffffffffL;
         long sum0 = 4553L * high + (words[0] & 0xffffffffL);
         words[0] = (int) sum0;
         long sum1 = high + (words[1] & 0xffffffffL) + (sum0 >>> 32);
         words[1] = (int) sum1;
         long sum2 = (sum1 >>> 32) + (words[2] & 0xffffffffL);
         words[2] = (int) sum2;
         // incrementFromIndex runs only when word 2 itself carries.
         if ((sum2 >>> 32 != 0L ? incrementFromIndex(6, 3, words) : 0) != 0) {
            addWord(6, 4553, words);
            return;
         }
      }

      // A value at least the prime must have word 5 all ones, so that cheap test guards the full
      // comparison against primeTail. Adding 2^32 + 4553 and dropping the carry out of word 5
      // equals subtracting the prime.
      if (words[5] != -1 || !BigIntCodec.isAtLeast(words, primeTail)) {
         return;
      }

      addWord(6, 4553, words);
   }

   /**
    * Shifts the multiword value two bits toward the top, in place, starting at word 0. It returns
    * the two bits pushed out of the top word. `>>> -2` is a shift by 30, because Java uses only
    * the low five bits of an int shift count. Example: one word 0xC0000001 becomes 0x00000004, and
    * 3 is returned.
    */
   public static int shiftRight2(int length, int[] words) {
      int index = 0;
      int previous = 0;

      while (index < length) {
         int word = words[index];
         words[index] = previous >>> -2 | word << 2;
         ++index;
         previous = word;
      }

      return previous >>> -2;
   }

   /**
    * Drops trailing characters at or below the space, control characters included. It returns the
    * same instance when nothing is trimmed, and "" when every character qualifies.
    */
   public static String trimTrailing(String text) {
      int end;
      for (end = text.length() - 1; end >= 0 && text.charAt(end) <= ' '; --end) {
      }

      if (end == text.length() - 1) {
         return text;
      } else if (end < 0) {
         return "";
      } else {
         return text.substring(0, end + 1);
      }
   }

   /**
    * Advances the position past literal only when literal occurs exactly there; a mismatch leaves
    * the position as it was.
    */
   public static boolean consumeLiteral(String text, String literal, ParsePosition position) {
      if (text.startsWith(literal, position.getIndex())) {
         position.setIndex(literal.length() + position.getIndex());
         return true;
      } else {
         return false;
      }
   }

   /**
    * Computes x - y into result word by word and returns the final borrow as 0 or -1. Each
    * unsigned difference is added to the running borrow, and the arithmetic shift by 32 brings the
    * borrow back to 0 or -1. Example: one word, x = 0, y = 1 gives result 0xFFFFFFFF and returns
    * -1.
    */
   public static int subtractArrays(int length, int[] x, int[] y, int[] result) {
      long borrow = 0L;

      for (int index = 0; index < length; ++index) {
         borrow += (x[index] & 0xffffffffL) - (y[index] & 0xffffffffL);
         result[index] = (int) borrow;
         borrow >>= 32;
      }

      return (int) borrow;
   }

   /**
    * Subtracts x from the length words of result that start at offset, in place. It returns 0 or
    * -1 like subtractArrays; words past offset + length are untouched, so the caller must carry
    * any borrow on.
    */
   public static int subtractAtOffset(int length, int offset, int[] x, int[] result) {
      long borrow = 0L;

      for (int index = 0; index < length; ++index) {
         borrow += (result[offset + index] & 0xffffffffL) - (x[index] & 0xffffffffL);
         result[offset + index] = (int) borrow;
         borrow >>= 32;
      }

      return (int) borrow;
   }

   /**
    * Encodes the first length characters as ISO-8859-1, one byte each, and copies them into target
    * at offset. Characters outside Latin-1 become the encoder's replacement byte. A length past
    * the end of the text throws from substring.
    */
   public static void writeLatin1(byte[] target, String text, int length, int offset) throws UnsupportedEncodingException {
      byte[] bytes = text.substring(0, length).getBytes("ISO-8859-1");
      if (bytes.length > 0) {
         System.arraycopy(bytes, 0, target, offset, bytes.length);
      }
   }

   /**
    * Starts from element, and each of bitLength - 1 rounds squares the running result and
    * multiplies by element again. For k = bitLength this gives element^(2^k - 1); for k = 3 the
    * steps are e, e^3, then e^7. An element with bitLength 0 or 1 is returned as is.
    */
   public static FieldElement exponentiateBits(FieldElement element) {
      FieldElement result = element;

      for (int index = 1; index < element.bitLength(); ++index) {
         result = result.square().multiply(element);
      }

      return result;
   }

   /**
    * Spreads four words into eight in the same way as expandLimbs6. Words 0 to 2 go through
    * expandInto at positions 0, 2 and 4, and the top word's halves go into words 6 and 7, with
    * word 7 masked to 32 bits.
    */
   public static void expandLimbs8(long[] input, long[] output) {
      LinkChecker.expandInto(0, input[0], output);
      LinkChecker.expandInto(2, input[1], output);
      LinkChecker.expandInto(4, input[2], output);
      long top = input[3];
      output[6] = LinkChecker.expandInt((int) top);
      output[7] = LinkChecker.expandIntLower((int) (top >>> 32)) & 0xffffffffL;
   }

   /**
    * Same ripple-carry increment as incrementRange; it returns 1 only when the carry leaves word
    * length - 1.
    */
   public static int incrementFromIndex(int length, int start, int[] words) {
      while (start < length) {
         ++words[start];
         if (words[start] != 0) {
            return 0;
         }

         ++start;
      }

      return 1;
   }

   /**
    * Widths 1 and 2 both search for two zero bytes on even steps from start; any other width
    * searches for a single zero byte.
    */
   public static int findPadded(int start, int width, byte[] data) {
      if (width != 1 && width != 2) {
         width = 1;
      } else {
         width = 2;
      }

      return findZeroBlock(start, width, data);
   }

   /**
    * Multiplies two three-word GF(2) polynomials into six words, without reduction. Each input is
    * cut into three 55-bit pieces, and carrylessMul forms five two-word products: the low pieces,
    * the high pieces, the XOR sums, and two built from shifted combinations. XOR combinations of
    * these five recover the product's terms at 55-bit spacing, which are finally repacked into six
    * 64-bit words.
    */
   public static void multiplyGf2m(long[] x, long[] y, long[] result) {
      long x0 = x[0];
      long x1 = x[1];
      long f2 = x1 >>> 46 ^ x[2] << 18;
      long f1 = (x1 << 9 ^ x0 >>> 55) & 0x7fffffffffffffL;
      long f0 = x0 & 0x7fffffffffffffL;
      long y0 = y[0];
      long y1 = y[1];
      long g2 = y1 >>> 46 ^ y[2] << 18;
      long g1 = (y0 >>> 55 ^ y1 << 9) & 0x7fffffffffffffL;
      long g0 = y0 & 0x7fffffffffffffL;
      long[] products = new long[10];
      carrylessMul(f0, g0, products, 0);
      carrylessMul(f2, g2, products, 2);
      long fSum = f0 ^ f1 ^ f2;
      long gSum = g0 ^ g1 ^ g2;
      carrylessMul(fSum, gSum, products, 4);
      // fShifted and gShifted mix the middle and high pieces shifted by one and two bits. XORed
      // with the low piece and with the plain sums, they give the last two products.
      long fShifted = f1 << 1 ^ f2 << 2;
      long gShifted = g1 << 1 ^ g2 << 2;
      carrylessMul(f0 ^ fShifted, g0 ^ gShifted, products, 6);
      carrylessMul(fSum ^ fShifted, gSum ^ gShifted, products, 8);
      long p6 = products[6];
      long p68 = products[8] ^ p6;
      long p7 = products[7];
      long p79 = p7 ^ products[9];
      long p0 = products[0];
      long p1 = products[1];
      long q0 = p1 ^ p0 ^ products[4];
      long q1 = p1 ^ products[5];
      long p2 = products[2];
      long r0 = p68 << 1 ^ p6 ^ p0 ^ p2 << 4 ^ p2 << 1;
      long p3 = products[3];
      long r1 = q0 ^ (p68 ^ p79 << 1 ^ p7) ^ p3 << 4 ^ p3 << 1 ^ r0 >>> 55;
      long r2 = q1 ^ p79 ^ r1 >>> 55;
      long s0 = (r0 & 0x7fffffffffffffL) >>> 1 ^ (r1 & 1L) << 54;
      long s2 = r2 >>> 1;
      // The chain w ^= w << 1, 2, 4, 8, 16, 32 turns each bit into the XOR of itself and all lower
      // bits, which is multiplication by the power series of 1/(1 + x). The 55-bit mask keeps one
      // piece, and bits from 54 up are passed into the next piece.
      long w0 = s0 ^ s0 << 1;
      w0 ^= w0 << 2;
      w0 ^= w0 << 4;
      w0 ^= w0 << 8;
      w0 ^= w0 << 16;
      w0 = (w0 ^ w0 << 32) & 0x7fffffffffffffL;
      long s1 = (r1 & 0x7fffffffffffffL) >>> 1 ^ (r2 & 1L) << 54 ^ w0 >>> 54;
      long w1 = s1 ^ s1 << 1;
      w1 ^= w1 << 2;
      w1 ^= w1 << 4;
      w1 ^= w1 << 8;
      w1 ^= w1 << 16;
      w1 = 0x7fffffffffffffL & (w1 ^ w1 << 32);
      long s2Adjusted = s2 ^ w1 >>> 54;
      long w2 = s2Adjusted ^ s2Adjusted << 1;
      w2 ^= w2 << 2;
      w2 ^= w2 << 4;
      w2 ^= w2 << 8;
      w2 ^= w2 << 16;
      w2 ^= w2 << 32;
      result[0] = p0;
      long z1 = q0 ^ w0 ^ p2;
      result[1] = z1;
      long z2 = q1 ^ w1 ^ w0 ^ p3;
      result[2] = z2;
      long z3 = w1 ^ w2;
      result[3] = z3;
      long z4 = w2 ^ products[2];
      result[4] = z4;
      long z5 = products[3];
      result[5] = z5;
      // The terms sit 55 bits apart. The shifts 55, 46, 37, 28 and 19 place term i at bit 55i
      // across the six 64-bit words; for example, 110 = 64 + 46.
      result[0] = p0 ^ z1 << 55;
      result[1] = z1 >>> 9 ^ z2 << 46;
      result[2] = z2 >>> 18 ^ z3 << 37;
      result[3] = z3 >>> 27 ^ z4 << 28;
      result[4] = z4 >>> 36 ^ z5 << 19;
      result[5] = z5 >>> 45;
   }

   /**
    * Packs four bytes big-endian with b0 highest, each read as unsigned through shiftByte.
    * Example: 0x12, 0x34, 0x56, 0x78 gives 0x12345678. Addition acts as OR here because the bytes
    * occupy separate bits.
    */
   public static int packBytes4(byte b0, byte b1, byte b2, byte b3) {
      int low = shiftByte(b2, -8) + (b3 & 255);
      int middle = shiftByte(b1, -16) + low;
      return shiftByte(b0, -24) + middle;
   }

   /**
    * Squares x count times modulo 2^192 - 2^32 - 4553, reducing after each square with
    * reduceWords. A count of 0 or 1 both give a single square. Later rounds square result into the
    * scratch array before overwriting result, so x is read only once.
    */
   public static void squareRepeat(int count, int[] x, int[] result) {
      int[] square = new int[12];
      BigIntCodec.square(x, square);
      reduceWords(square, result);

      while (count-- > 1) {
         BigIntCodec.square(result, square);
         reduceWords(square, result);
      }
   }

   /**
    * Multiplies two four-word GF(2) polynomials into eight words, without reduction, using 59-bit
    * limbs from splitLimbs4. It accumulates the four limb products, spreads them with the XOR
    * loops, adds the pairwise Karatsuba-style cross terms and a four-way middle term, then repacks
    * everything into 64-bit words. accumulateClmul XORs into result, so result must start zeroed;
    * squareMul passes a new array.
    */
   public static void multiplyPolynomial(long[] x, long[] y, long[] result) {
      long[] xLimbs = new long[4];
      long[] yLimbs = new long[4];
      splitLimbs4(x, xLimbs);
      splitLimbs4(y, yLimbs);
      accumulateClmul(xLimbs[0], yLimbs[0], result, 0);
      accumulateClmul(xLimbs[1], yLimbs[1], result, 1);
      accumulateClmul(xLimbs[2], yLimbs[2], result, 2);
      accumulateClmul(xLimbs[3], yLimbs[3], result, 3);

      // Runs from the top down, so each step uses result[index - 1] as it was before this loop
      // changed it.
      for (int index = 5; index > 0; --index) {
         result[index] ^= result[index - 1];
      }

      accumulateClmul(xLimbs[1] ^ xLimbs[0], yLimbs[1] ^ yLimbs[0], result, 1);
      accumulateClmul(xLimbs[3] ^ xLimbs[2], yLimbs[3] ^ yLimbs[2], result, 3);

      // Same top-down rule with a stride of two words.
      for (int index = 7; index > 1; --index) {
         result[index] ^= result[index - 2];
      }

      long x02 = xLimbs[0] ^ xLimbs[2];
      long x13 = xLimbs[1] ^ xLimbs[3];
      long y02 = yLimbs[0] ^ yLimbs[2];
      long y13 = yLimbs[3] ^ yLimbs[1];
      accumulateClmul(x02 ^ x13, y02 ^ y13, result, 3);
      long[] middle = new long[3];
      accumulateClmul(x02, y02, middle, 0);
      accumulateClmul(x13, y13, middle, 1);
      long m0 = middle[0];
      long m1 = middle[1];
      long m2 = middle[2];
      long r2 = result[2] ^ m0;
      result[2] = r2;
      long r3 = m0 ^ m1 ^ result[3];
      result[3] = r3;
      long r4 = m1 ^ m2 ^ result[4];
      result[4] = r4;
      long r5 = m2 ^ result[5];
      result[5] = r5;
      long r0 = result[0];
      long r1 = result[1];
      long r6 = result[6];
      long r7 = result[7];
      // Limbs sit 59 bits apart. Output word i takes limb i shifted down by 5i bits and limb i + 1
      // shifted up by 59 - 5i bits; for word 1 that is r1 >>> 5 and r2 << 54.
      result[0] = r0 ^ r1 << 59;
      result[1] = r1 >>> 5 ^ r2 << 54;
      result[2] = r2 >>> 10 ^ r3 << 49;
      result[3] = r3 >>> 15 ^ r4 << 44;
      result[4] = r4 >>> 20 ^ r5 << 39;
      result[5] = r5 >>> 25 ^ r6 << 34;
      result[6] = r6 >>> 30 ^ r7 << 29;
      result[7] = r7 >>> 35;
   }

   /**
    * Folds an eight-word GF(2) product to four words of 3 * 64 + 41 = 233 bits. Words 7, 6 and 5
    * are folded down in that order, each through the same pair of shifted copies. Then the bits of
    * word 3 above bit 41 (carry) are folded into words 0 and 1. All inputs are read into locals
    * first, so output may share the input array.
    */
   public static void reduceGf2m(long[] input, long[] output) {
      long x0 = input[0];
      long x1 = input[1];
      long x2 = input[2];
      long x3 = input[3];
      long x4 = input[4];
      long x5 = input[5];
      long x6 = input[6];
      long x7 = input[7];
      long t5 = x5 ^ x7 >>> 31;
      long t4 = x4 ^ (x7 >>> 41 ^ x7 << 33) ^ x6 >>> 31;
      long t3 = x3 ^ x7 << 23 ^ (x6 >>> 41 ^ x6 << 33) ^ t5 >>> 31;
      long carry = t3 >>> 41;
      output[0] = x0 ^ t4 << 23 ^ carry;
      output[1] = carry << 10 ^ (x1 ^ t5 << 23 ^ (t4 >>> 41 ^ t4 << 33));
      output[2] = x2 ^ x6 << 23 ^ (t5 >>> 41 ^ t5 << 33) ^ t4 >>> 31;
      output[3] = 0x1ffffffffffL & t3;
   }

   /**
    * Writes x shifted one bit toward the top into result and returns the bit pushed out of the top
    * word. Bit 31 of carryIn, not bit 0, fills bit 0 of the first word, so a carryIn of 1 shifts
    * in 0. Example: carryIn 0x80000000, x {1} gives {3} and returns 0. result may be x, since each
    * word is read before it is written.
    */
   public static int shiftLeftOne(int length, int carryIn, int[] x, int[] result) {
      int previous = carryIn;

      for (int index = 0; index < length; ++index) {
         int word = x[index];
         result[index] = previous >>> 31 | word << 1;
         previous = word;
      }

      return previous >>> 31;
   }

   /**
    * Parses a zone that follows a date. It accepts a bare offset such as '+02', '-05:30' or
    * '+0530', an offset after 'Z', 'GMT' or 'UTC', or else the rest of the text as a TimeZone ID.
    * On success it moves the calendar's instant so the parsed local fields hold in that zone, then
    * advances the position. It returns false, changing nothing, only when the ID lookup gives GMT.
    */
   public static boolean parseZone(String text, GregorianCalendar calendar, ParsePosition position) {
      ParsePosition zonePosition = new ParsePosition(position.getIndex());
      TimeZone zone = new SimpleTimeZone(0, "GMT");
      // skipChars reports the last non-space character it skipped, so '+', '-' or 'Z' comes back
      // as sign and ' ' means none.
      char sign = skipChars(text, "Z+- ", zonePosition);
      boolean hasPrefix;
      if (sign != 'Z' && !consumeLiteral(text, "GMT", zonePosition) && !consumeLiteral(text, "UTC", zonePosition)) {
         hasPrefix = false;
      } else {
         hasPrefix = true;
      }

      if (hasPrefix) {
         sign = skipChars(text, "+- ", zonePosition);
      }

      // -999 marks the absence of hour digits. Minutes default to 0, so '+5' means five hours.
      int hours = parseDigits(text, zonePosition, 2, -999);
      skipChars(text, "': ", zonePosition);
      int minutes = parseDigits(text, zonePosition, 2, 0);
      skipChars(text, "' ", zonePosition);
      if (hours != -999) {
         long offset = (minutes * 60000L + hours * 3600000L) * (sign == '-' ? -1 : 1);
         int rawOffset;
         // Offsets beyond ±14 hours are wrapped modulo a day. Example: +15:00 is 54,000,000 ms;
         // (54,000,000 + 43,200,000) mod 86,400,000 = 10,800,000, and (10,800,000 - 43,200,000)
         // mod 43,200,000 = -32,400,000, i.e. -09:00. A wrap that lands exactly on 0 becomes
         // +12:00.
         if (offset > 50400000L || offset < -50400000L) {
            long wrapped = ((offset + 43200000L) % 86400000L + 86400000L) % 86400000L;
            if (wrapped == 0L) {
               rawOffset = 43200000;
            } else {
               offset = (wrapped - 43200000L) % 43200000L;
               rawOffset = (int) offset;
            }
         } else {
            rawOffset = (int) offset;
         }

         zone.setRawOffset(rawOffset);
         // The raw offset is read back from the zone and its sign split off to build the custom
         // ID.
         int absoluteOffset = zone.getRawOffset();
         char offsetSign;
         if (absoluteOffset < 0) {
            absoluteOffset = -absoluteOffset;
            offsetSign = '-';
         } else {
            offsetSign = '+';
         }

         int offsetHours = absoluteOffset / 3600000;
         int offsetMinutes = absoluteOffset % 3600000 / 60000;
         // The ID takes the form GMT±hh:mm. A positive offset over 12 hours or a negative one over
         // 14 gets the ID 'unknown' but keeps its raw offset.
         if (absoluteOffset == 0) {
            zone.setID("GMT");
         } else if (offsetSign == '+' && offsetHours <= 12) {
            zone.setID(String.format(Locale.US, "GMT+%02d:%02d", offsetHours, offsetMinutes));
         } else if (offsetSign == '-' && offsetHours <= 14) {
            zone.setID(String.format(Locale.US, "GMT-%02d:%02d", offsetHours, offsetMinutes));
         } else {
            zone.setID("unknown");
         }
      } else if (!hasPrefix) {
         // With no digits and no prefix, the trimmed remainder is tried as a zone ID.
         // TimeZone.getTimeZone returns GMT for an ID it does not know, so a GMT result counts as
         // no zone. A recognised ID consumes the rest of the text.
         zone = TimeZone.getTimeZone(text.substring(position.getIndex()).trim());
         if ("GMT".equals(zone.getID())) {
            return false;
         }

         zonePosition.setIndex(text.length());
      }

      calendar.setTimeZone(zone);
      // Fields 15, 16 and 12 are Calendar.ZONE_OFFSET, DST_OFFSET and MINUTE. The fields were
      // computed as UTC, so moving the instant back by the zone's total offset keeps the same
      // wall-clock fields in the new zone; for +02:00 the instant moves back 120 minutes.
      int zoneOffset = calendar.get(15);
      calendar.add(12, -((calendar.get(16) + zoneOffset) / 60000));
      position.setIndex(zonePosition.getIndex());
      return true;
   }

   /**
    * Counts each 0xFF byte followed by 0x00 or by a byte from 0xE0 up (top three bits set), plus
    * one if the data ends with 0xFF. -1 and -32 are the signed forms of 0xFF and 0xE0. Example: FF
    * E1 00 FF counts 1 for the pair and 1 for the trailing FF, giving 2.
    */
   public static int countMarkers1(byte[] data) {
      int count = 0;

      for (int index = 0; index < data.length - 1; ++index) {
         if (data[index] == -1) {
            byte next = data[index + 1];
            if ((next & -32) == -32 || next == 0) {
               count++;
            }
         }
      }

      return data.length > 0 && data[data.length - 1] == -1 ? count + 1 : count;
   }

   /**
    * Returns the first position at or after start, stepping by width, where width consecutive
    * bytes are zero, or -1 if there is none. Example: start 0, width 2, data 41 00 00 42 00 00;
    * position 1 is skipped as off-step, position 2 fails, and 4 is returned.
    */
   public static int findZeroBlock(int start, int width, byte[] data) {
      for (int position = start; position <= data.length - width; ++position) {
         if ((position - start) % width == 0) {
            int count;
            for (count = 0; count < width && data[position + count] == 0; count++) {
            }

            if (count == width) {
               return position;
            }
         }
      }

      return -1;
   }

   /**
    * One modular square: BigIntCodec.square into twelve words, then reduceWords down to six.
    */
   public static void squareAndReduce(int[] x, int[] result) {
      int[] square = new int[12];
      BigIntCodec.square(x, square);
      reduceWords(square, result);
   }

   /**
    * Same change-only, bounds-bracketed legacy update as setScaleX, applied to translationX.
    */
   public static void setTranslationX(float value, View view) {
      if (ViewTransformAnimation.LEGACY_SDK) {
         ViewTransformAnimation holder = ViewTransformAnimation.attach(view);
         if (holder.translationX != value) {
            holder.updateBounds();
            holder.translationX = value;
            holder.invalidateBounds();
         }
      } else {
         ViewProperties.applyTranslationX(value, view);
      }
   }

   /**
    * Collects, in document order, the text of each descendant with the given local name in the
    * Dublin Core elements namespace. Values that StringUtils2.isEmpty reports as empty are
    * skipped.
    */
   public static ArrayList getNonEmptyDcValues(String tagName, Element element) {
      ArrayList values = new ArrayList<>();
      NodeList nodes = element.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", tagName);

      for (int index = 0; index < nodes.getLength(); ++index) {
         String value = XmlText.elementText((Element) nodes.item(index));
         if (!StringUtils2.isEmpty(value)) {
            int lastSpace = value.lastIndexOf(32);
            if (lastSpace >= 0) {
               StringBuilder builder = new StringBuilder(value.substring(0, lastSpace)).append(" ");
               lastSpace++;
               value = builder.append(value.substring(lastSpace)).toString();
            }

            values.add(value);
         }
      }

      return values;
   }

   /**
    * Compares two length-word numbers as unsigned, from the top word down. Flipping the sign bit
    * makes a signed int comparison order the words as unsigned. Example: 0xFFFFFFFF against 1
    * becomes 0x7FFFFFFF against 0x80000001, so the first is larger. Equal values return true.
    */
   public static boolean isGreaterOrEqual(int length, int[] x, int[] y) {
      for (int index = length - 1; index >= 0; --index) {
         int left = x[index] ^ 0x80000000;
         int right = 0x80000000 ^ y[index];
         if (left < right) {
            return false;
         }

         if (left > right) {
            return true;
         }
      }

      return true;
   }

   /**
    * Works like shiftRight2 but moves x three bits toward the top into result and returns the
    * three bits pushed out; `>>> -3` is a shift by 29.
    */
   public static int shiftLeft3(int length, int[] x, int[] result) {
      int index = 0;
      int previous = 0;

      while (index < length) {
         int word = x[index];
         result[index] = previous >>> -3 | word << 3;
         ++index;
         previous = word;
      }

      return previous >>> -3;
   }

   // Decodes the 112-byte text field of an EBU STL TTI block into the caption.
   public static void parseTextField(Chapter caption, byte[] text, int justification, SubtitleDocument styles) {
      // color, together with the underline and italic flags, forms the style key used when the
      // field ends. All of this state is local to one call.
      String color = "white";
      String line = "";
      boolean underline = false;
      boolean italic = false;

      for (int index = 0; index < text.length; index++) {
         byte code = text[index];
         // Negative bytes are 0x80 to 0xFF. Those up to 0x8F (-113) are control codes; 0x90 and
         // above are dropped.
         if (code < 0) {
            if (code <= -113) {
               int next = index + 1;
               // When a control byte is immediately repeated, the second copy is consumed and the
               // code acts once.
               if (next < text.length && code == text[next]) {
                  index = next;
               }

               byte control = text[index];
               // 0x8A (-118) ends a line with <br />, and 0x8F (-113) ends the text field. 0x80
               // and 0x81 switch italics on and off, 0x82 and 0x83 do the same for underline, and
               // other codes in the range are ignored.
               if (control != -118) {
                  if (control != -113) {
                     switch (control) {
                        case -128:
                           italic = true;
                           continue;
                        case -127:
                           italic = false;
                           continue;
                        case -126:
                           underline = true;
                           continue;
                        case -125:
                           underline = false;
                           continue;
                        default:
                           continue;
                     }
                  }

                  // At 0x8F the pending line is appended, and the key is built as color plus 'U'
                  // and then 'I'. This matches the names initDefaultStyles registers, so the base
                  // lookup finds a style.
                  caption.text = StringBuilders.concat(new StringBuilder(), caption.text, line);
                  if (underline) {
                     color = color.concat("U");
                  }

                  if (italic) {
                     color = color.concat("I");
                  }

                  Hashtable styleTable = (Hashtable) styles.styles;
                  TreeMap captions = (TreeMap) styles.captions;
                  Style style = (Style) styleTable.get(color);
                  // Justification 1 and 3 add an 'L' or 'R' suffix and use an aligned copy of the
                  // base style, created once and then reused from the style table. Other values
                  // keep the base style.
                  if (justification == 1) {
                     color = color.concat("L");
                     if (((Hashtable) styles.styles).get(color) == null) {
                        style = style.copy(color);
                        style.textAlign = "bottom-left";
                        ((Hashtable) styles.styles).put(color, style);
                     } else {
                        style = (Style) ((Hashtable) styles.styles).get(color);
                     }
                  } else if (justification == 3) {
                     color = color.concat("R");
                     if (((Hashtable) styles.styles).get(color) == null) {
                        style = style.copy(color);
                        style.textAlign = "bottom-rigth";
                        ((Hashtable) styles.styles).put(color, style);
                     } else {
                        style = (Style) ((Hashtable) styles.styles).get(color);
                     }
                  }

                  caption.style = style;
                  // Shift the key forward until it does not collide with an existing caption.
                  int key;
                  // Example: two captions that both start at time 1000 end up under keys 1000 and
                  // 1001.
                  for (key = caption.start.time; captions.containsKey(key); key++) {
                  }

                  captions.put(key, caption);
                  // Setting index to the length ends the loop, so any bytes after 0x8F are
                  // ignored.
                  index = text.length;
               } else {
                  caption.text = StringBuilders.concat(new StringBuilder(), caption.text, line, "<br />");
               }

               // line restarts empty after each line break or at the end of the field.
               line = "";
            }
         } else if (code < 32) {
            // A byte from 0x00 to 0x1F that is immediately repeated acts once. Values 0 to 7 set
            // the colour for the rest of the field, and other values are ignored.
            int next = index + 1;
            if (next < text.length && code == text[next]) {
               index = next;
            }

            switch (text[index]) {
               case 0:
                  color = "black";
                  break;
               case 1:
                  color = "red";
                  break;
               case 2:
                  color = "green";
                  break;
               case 3:
                  color = "yellow";
                  break;
               case 4:
                  color = "blue";
                  break;
               case 5:
                  color = "magenta";
                  break;
               case 6:
                  color = "cyan";
                  break;
               case 7:
                  color = "white";
                  break;
               default:
                  break;
            }
         } else {
            // Printable bytes become characters one at a time through the platform default
            // charset, so only single-byte text maps as expected.
            byte[] single = {code};
            line = line.concat(new String(single));
         }
      }
   }

   /**
    * Writes value as four big-endian 7-bit groups with bit 7 of each byte clear; this is the
    * inverse of readSyncsafe. Only 28 bits fit, so bits 28 and up are dropped. Example: 257
    * becomes 00 00 02 01.
    */
   public static void writeSyncsafe(int value, int offset, byte[] data) {
      data[offset + 3] = (byte) (value & 0x7f);
      data[offset + 2] = (byte) (value >> 7 & 0x7f);
      data[offset + 1] = (byte) (value >> 14 & 0x7f);
      data[offset] = (byte) (value >> 21 & 0x7f);
   }

   /**
    * Keeps reading until the buffer is full or the stream ends and returns the count, so a short
    * count means end of stream. A read of 0 just loops again.
    */
   private static int readFully(InputStream input, byte[] buffer) throws IOException {
      int total = 0;
      while (total < buffer.length) {
         int count = input.read(buffer, total, buffer.length - total);
         if (count < 0) {
            break;
         }
         total += count;
      }
      return total;
   }

   // Reads an EBU STL file: one 1024-byte GSI block followed by 128-byte TTI blocks.
   public static SubtitleDocument parseStl(InputStream input) throws SubtitleParseException {
      SubtitleDocument result = new SubtitleDocument();
      byte[] gsiBlock = new byte[1024];
      byte[] ttiBlock = new byte[128];

      try {
         // Styles are registered before any TTI block is read, because parseTextField looks them
         // up by key.
         initDefaultStyles(result);
         // Fewer than 1024 bytes before the end is reported as a missing GSI block.
         if (readFully(input, gsiBlock) < 1024) {
            throw new SubtitleParseException("The file must contain at least a GSI block");
         }

         // The frame rate is two ASCII digits at GSI bytes 6-7 and the code table number sits at
         // bytes 12-13. Non-numeric text there throws NumberFormatException, which the catch below
         // turns into a format error.
         byte[] frameRateBytes = {gsiBlock[6], gsiBlock[7]};
         int frameRate = Integer.parseInt(new String(frameRateBytes));
         byte[] codeTableBytes = {gsiBlock[12], gsiBlock[13]};
         int codeTable = Integer.parseInt(new String(codeTableBytes));
         byte[] titleBytes = new byte[32];
         System.arraycopy(gsiBlock, 16, titleBytes, 0, 32);
         new String(titleBytes);
         byte[] episodeBytes = new byte[32];
         System.arraycopy(gsiBlock, 48, episodeBytes, 0, 32);
         new String(episodeBytes);
         // Bytes 238-242 give how many TTI blocks to read and 243-247 the expected subtitle count,
         // each as five ASCII digits.
         byte[] blockCountBytes = {gsiBlock[238], gsiBlock[239], gsiBlock[240], gsiBlock[241], gsiBlock[242]};
         int blockCount = Integer.parseInt(new String(blockCountBytes));
         byte[] subtitleCountBytes = {gsiBlock[243], gsiBlock[244], gsiBlock[245], gsiBlock[246], gsiBlock[247]};
         int subtitleCount = Integer.parseInt(new String(subtitleCountBytes));
         // Code table 0 parses with no warning, 1 to 4 add one warning and any other value adds
         // another. Parsing carries on as Latin in every case.
         if (codeTable <= 4 && codeTable >= 0) {
            if (codeTable != 0) {
               result.warnings = ((String) result.warnings)
                     .concat("Only latin alphabet supported for import from STL, other languages may produce unexpected results.\n\n");
            }
         } else {
            result.warnings = ((String) result.warnings)
                  .concat("Invalid Character Code table number, corrupt data? will try to parse anyways assuming it is latin.\n\n");
         }

         // The interrupt flag is polled once per block; when it is set the method returns null.
         Thread thread = Thread.currentThread();
         Chapter caption = null;
         // While continued is true, the same caption object receives the next block's text.
         boolean continued = false;
         int subtitleNumber = 0;

         for (int block = 0; block < blockCount; block++) {
            if (thread.isInterrupted()) {
               return null;
            }

            // A short TTI block adds a warning that gives the blocks read so far, and the loop
            // stops with what was parsed.
            if (readFully(input, ttiBlock) < 128) {
               result.warnings = (String) result.warnings + "Unexpected end of file, " + block + " blocks read, expecting "
                     + blockCount + " blocks in total.\n\n";
               break;
            }

            if (!continued) {
               caption = new Chapter();
            }

            byte numberLow = ttiBlock[1];
            // The subtitle number is a little-endian 16-bit value in bytes 1-2, and a mismatch
            // only adds a warning. Example: bytes 0x05 and 0x01 give 261.
            if ((ttiBlock[2] & 0xff) * 256 + (numberLow & 0xff) != subtitleNumber) {
               result.warnings = (String) result.warnings + "Unexpected subtitle number at TTI block " + block
                     + ". Parsing proceeds...\n\n";
            }

            // Byte 3 equal to 0xFF (-1) marks the last block of a subtitle; any other value means
            // the next block continues it.
            continued = ttiBlock[3] != -1;

            // Time codes are formed from the signed byte values as h:m:s:f text, and CommandStatus
            // reads them with the GSI frame rate.
            String startText = (int) ttiBlock[5] + ":" + (int) ttiBlock[6] + ":" + (int) ttiBlock[7] + ":" + (int) ttiBlock[8];
            String endText = (int) ttiBlock[9] + ":" + (int) ttiBlock[10] + ":" + (int) ttiBlock[11] + ":" + (int) ttiBlock[12];
            byte justification = ttiBlock[14];
            // Only blocks whose byte 15 is zero are parsed; the rest still count toward
            // blockCount.
            if (ttiBlock[15] == 0) {
               byte[] textField = new byte[112];
               System.arraycopy(ttiBlock, 16, textField, 0, 112);
               if (continued) {
                  parseTextField(caption, textField, justification, result);
               } else {
                  // Start and end times are set only on the block that closes its subtitle;
                  // earlier blocks of the same subtitle only add text.
                  caption.start = new CommandStatus("h:m:s:f/fps", startText + "/" + frameRate);
                  caption.end = new CommandStatus("h:m:s:f/fps", endText + "/" + frameRate);
                  parseTextField(caption, textField, justification, result);
               }
            }

            if (!continued) {
               // subtitleNumber counts finished subtitles. It is checked against each block's
               // number and, at the end, against the GSI total.
               subtitleNumber++;
            }
         }

         if (subtitleNumber != subtitleCount) {
            result.warnings = (String) result.warnings + "Number of parsed subtitles (" + subtitleNumber
                  + ") different from expected number of subtitles (" + subtitleCount + ").\n\n";
         }

         // The stream is closed and finish runs only on this success path.
         IoUtils.closeQuietly(input);
         result.finish();
         return result;
      } catch (Exception e) {
         // Any Exception raised in the try is printed and rethrown as a SubtitleParseException,
         // with the cause's message appended by ErrorUtils.appendExceptionMessage.
         e.printStackTrace();
         throw new SubtitleParseException(ErrorUtils.appendExceptionMessage(e, new StringBuilder("Format error in the file, migth be due to corrupt data.\n")));
      }
   }

   /**
    * Mirror of setPivotX for the Y pivot; it likewise enables the pivot.
    */
   public static void setPivotY(float value, View view) {
      if (ViewTransformAnimation.LEGACY_SDK) {
         ViewTransformAnimation holder = ViewTransformAnimation.attach(view);
         if (!holder.pivotEnabled || holder.pivotY != value) {
            holder.updateBounds();
            holder.pivotEnabled = true;
            holder.pivotY = value;
            holder.invalidateBounds();
         }
      } else {
         ViewProperties.applyPivotY(value, view);
      }
   }

   /**
    * Increments a fixed sixteen-word number and returns 1 only when all sixteen words wrap to
    * zero.
    */
   public static int increment16(int[] words) {
      for (int index = 0; index < 16; ++index) {
         if (++words[index] != 0) {
            return 0;
         }
      }

      return 1;
   }

   /**
    * Subtracts x from result in place over length words and returns the final borrow, 0 or -1. It
    * uses the same running-borrow scheme as subtractArrays.
    */
   public static int subtractFrom(int length, int[] x, int[] result) {
      long borrow = 0L;

      for (int index = 0; index < length; ++index) {
         long difference = (result[index] & 0xffffffffL) - (x[index] & 0xffffffffL) + borrow;
         result[index] = (int) difference;
         borrow = difference >> 32;
      }

      return (int) borrow;
   }

   /**
    * Field multiplication in the 163-bit layout: multiplyGf2m forms the six-word product and
    * reduce6to3 folds it back to three words.
    */
   public static void multiplyAndReduce(long[] x, long[] y, long[] result) {
      long[] product = new long[6];
      multiplyGf2m(x, y, product);
      reduce6to3(product, result);
   }

   /**
    * Reads four 7-bit groups big-endian, ignoring bit 7 of each byte, so the result is at most
    * 2^28 - 1. Example: 00 00 02 01 gives 257.
    */
   public static int readSyncsafe(byte b0, byte b1, byte b2, byte b3) {
      int low = shiftByte((byte) (b2 & 0x7f), -7) + (byte) (b3 & 0x7f);
      int middle = shiftByte((byte) (b1 & 0x7f), -14) + low;
      return shiftByte((byte) (b0 & 0x7f), -21) + middle;
   }

   /**
    * Forms the carry-less product of x and y, writing it as a 55-bit low word and the bits above
    * it. table holds y times each 3-bit polynomial 0 to 7. x is consumed as its low two bits plus
    * 9-bit groups at shifts 47 down to 2, covering 56 bits, each group built from three lookups.
    * `term >>> -shift` equals term >>> (64 - shift), the part that spills past the low word.
    * Unlike accumulateClmul, this overwrites its two result slots.
    */
   public static void carrylessMul(long x, long y, long[] result, int offset) {
      long[] table = new long[8];
      table[1] = y;
      table[2] = y << 1;
      table[3] = table[2] ^ y;
      table[4] = y << 2;
      table[5] = table[4] ^ y;
      table[6] = table[3] << 1;
      table[7] = table[6] ^ y;
      long low = table[(int) x & 3];
      long high = 0L;
      int shift = 47;

      do {
         int bits = (int) (x >>> shift);
         long part = table[bits & 7] ^ table[bits >>> 3 & 7] << 3;
         long term = table[bits >>> 6 & 7] << 6 ^ part;
         low ^= term << shift;
         high ^= term >>> -shift;
         shift -= 9;
      } while (shift > 0);

      result[offset] = 0x7fffffffffffffL & low;
      result[offset + 1] = low >>> 55 ^ high << 9;
   }

   /**
    * Returns true only when word 0 is 1 and words 1 to length - 1 are all zero.
    */
   public static boolean isOne(int length, int[] words) {
      if (words[0] != 1) {
         return false;
      } else {
         for (int index = 1; index < length; ++index) {
            if (words[index] != 0) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Mirror of setScaleX for the Y scale.
    */
   public static void setScaleY(float value, View view) {
      if (ViewTransformAnimation.LEGACY_SDK) {
         ViewTransformAnimation holder = ViewTransformAnimation.attach(view);
         if (holder.scaleY != value) {
            holder.updateBounds();
            holder.scaleY = value;
            holder.invalidateBounds();
         }
      } else {
         ViewProperties.applyScaleY(value, view);
      }
   }

   /**
    * Cuts a four-word value into four 59-bit limbs for multiplyPolynomial, with limb i starting at
    * bit 59i. The top limb is not masked: it holds bits 177 up, and x3 << 15 drops bits above 240.
    * The 233-bit values of this layout fit.
    */
   public static void splitLimbs4(long[] input, long[] output) {
      long x0 = input[0];
      long x1 = input[1];
      long x2 = input[2];
      long x3 = input[3];
      output[0] = x0 & 0x7ffffffffffffffL;
      output[1] = (x0 >>> 59 ^ x1 << 5) & 0x7ffffffffffffffL;
      output[2] = (x1 >>> 54 ^ x2 << 10) & 0x7ffffffffffffffL;
      output[3] = x2 >>> 49 ^ x3 << 15;
   }

   /**
    * Multiplies x by y in the 233-bit layout: multiplyPolynomial fills a new eight-word array, and
    * reduceGf2m folds it back to four words.
    */
   public static void squareMul(long[] x, long[] y, long[] result) {
      long[] product = new long[8];
      multiplyPolynomial(x, y, product);
      reduceGf2m(product, result);
   }

   /**
    * Repeated squaring in the 163-bit layout, the three-word counterpart of squareRepeat8; a count
    * of 0 or 1 gives one squaring.
    */
   public static void squareRepeat6(long[] input, int count, long[] output) {
      long[] expanded = new long[6];
      expandLimbs6(input, expanded);
      reduce6to3(expanded, output);

      while (count-- > 1) {
         expandLimbs6(output, expanded);
         reduce6to3(expanded, output);
      }
   }

   public static boolean isZero(int length, int[] words) {
      for (int index = 0; index < length; ++index) {
         if (words[index] != 0) {
            return false;
         }
      }

      return true;
   }

   // Reduces a 12-word product modulo 2^192 - 2^32 - 4553 into six words.
   public static void reduceWords(int[] input, int[] output) {
      // Because 2^192 ≡ 2^32 + 4553, each high word w(6+i) adds 4553 * w to word i and w itself to
      // word i + 1. Each sum stays well under 2^64, since 4553 * (2^32 - 1) plus three 32-bit
      // terms fits.
      long w6 = input[6] & 0xffffffffL;
      long sum0 = 4553L * w6 + (input[0] & 0xffffffffL);
      int out0 = output[0] = (int) sum0;
      long w7 = input[7] & 0xffffffffL;
      long sum1 = 4553L * w7 + w6 + (input[1] & 0xffffffffL) + (sum0 >>> 32);
      int out1 = output[1] = (int) sum1;
      long w8 = input[8] & 0xffffffffL;
      long sum2 = 4553L * w8 + w7 + (input[2] & 0xffffffffL) + (sum1 >>> 32);
      int out2 = output[2] = (int) sum2;
      long w9 = input[9] & 0xffffffffL;
      long sum3 = 4553L * w9 + w8 + (input[3] & 0xffffffffL) + (sum2 >>> 32);
      int out3 = output[3] = (int) sum3;
      long w10 = input[10] & 0xffffffffL;
      long sum4 = 4553L * w10 + w9 + (input[4] & 0xffffffffL) + (sum3 >>> 32);
      output[4] = (int) sum4;
      long w11 = input[11] & 0xffffffffL;
      long sum5 = 4553L * w11 + w10 + (input[5] & 0xffffffffL) + (sum4 >>> 32);
      output[5] = (int) sum5;
      // top holds what overflowed past word 5 plus w11's 2^32 share. It is at most 2^32 + 4555, so
      // topHigh is 0 or 1 when it is folded the same way again.
      long top = (sum5 >>> 32) + w11;
      long topLow = top & 0xffffffffL;
      long fold0 = 4553L * topLow + (out0 & 0xffffffffL);
      output[0] = (int) fold0;
      long topHigh = top >>> 32;
      long fold1 = 4553L * topHigh + topLow + (out1 & 0xffffffffL) + (fold0 >>> 32);
      output[1] = (int) fold1;
      long fold2 = topHigh + (out2 & 0xffffffffL) + (fold1 >>> 32);
      output[2] = (int) fold2;
      // The second fold reaches only word 3 directly; a carry out of word 3 ripples on through
      // incrementFromIndex from word 4.
      long fold3 = (fold2 >>> 32) + (out3 & 0xffffffffL);
      output[3] = (int) fold3;
      // A carry out of the top word, or a result still at least the prime, is fixed by adding 2^32
      // + 4553 and dropping the overflow, which subtracts the prime once.
      if ((fold3 >>> 32 == 0L ? 0 : incrementFromIndex(6, 4, output)) == 0
            && (output[5] != -1 || !BigIntCodec.isAtLeast(output, primeTail))) {
         return;
      }

      addWord(6, 4553, output);
   }

   /**
    * Moves past any characters found in chars. It returns the last non-space character skipped, or
    * ' ' if there was none; spaces are skipped but never reported. Example: text '+ 05' with chars
    * 'Z+- ' returns '+' and leaves the position at '0'.
    */
   public static char skipChars(String text, String chars, ParsePosition position) {
      char last = ' ';

      while (position.getIndex() < text.length()) {
         char current = text.charAt(position.getIndex());
         if (chars.indexOf(current) < 0) {
            break;
         }

         if (current != ' ') {
            last = current;
         }

         position.setIndex(position.getIndex() + 1);
      }

      return last;
   }

   /**
    * Treats the byte as unsigned 0 to 255; a negative shift moves it left and a positive one
    * right. Example: 0x80 with shift -8 gives 0x8000 rather than a negative value.
    */
   public static int shiftByte(byte value, int shift) {
      int unsigned = value & 0xff;
      if (shift < 0) {
         return unsigned << -shift;
      }

      return shift > 0 ? unsigned >> shift : unsigned;
   }

   /**
    * Works like carrylessMul but with 6-bit groups and 59-bit limbs, and it XORs into result
    * instead of overwriting it. x is read as its low six bits plus groups at shifts 54 down to 6,
    * covering 60 bits. The product is split into its 59 low bits at offset and the rest at offset
    * + 1.
    */
   public static void accumulateClmul(long x, long y, long[] result, int offset) {
      long[] table = new long[8];
      table[1] = y;
      table[2] = y << 1;
      table[3] = table[2] ^ y;
      table[4] = y << 2;
      table[5] = table[4] ^ y;
      table[6] = table[3] << 1;
      table[7] = table[6] ^ y;
      int lowBits = (int) x;
      long low = table[lowBits >>> 3 & 7] << 3 ^ table[lowBits & 7];
      long high = 0L;
      int shift = 54;

      do {
         int bits = (int) (x >>> shift);
         long term = table[bits >>> 3 & 7] << 3 ^ table[bits & 7];
         low ^= term << shift;
         high ^= term >>> -shift;
         shift -= 6;
      } while (shift > 0);

      result[offset] ^= 0x7ffffffffffffffL & low;
      result[offset + 1] ^= low >>> 59 ^ high << 5;
   }

   /**
    * One squaring in the 233-bit layout: expandLimbs8 followed by reduceGf2m.
    */
   public static void squareGf2m(long[] input, long[] output) {
      long[] expanded = new long[8];
      expandLimbs8(input, expanded);
      reduceGf2m(expanded, output);
   }

   /**
    * A null value goes to ErrorThrower.fail with a message naming the parameter; a non-null value
    * does nothing.
    */
   public static void requireNonNull(Object value, String name) {
      if (value == null) {
         ErrorThrower.fail(StringUtils.concat("Parameter '", name, "' must not be null!"));
      }
   }

   /**
    * Reads a four-character type key and builds the matching value object, which reads its own
    * body from the same stream. 'Objc' and 'TEXT' both map to PsdDescriptor, told apart by the
    * flag 0 or 1. An unknown key is reported and gives null, leaving the stream just after the
    * key.
    */
   public static ObjectLogger readPsdObject(CountingInputStream4 reader) throws IOException {
      String type = reader.readString(4);
      ObjectLogger.logger.finest("loadPsdObject.type: ".concat(type));
      if (type.equals("Objc")) {
         return new PsdDescriptor(reader, (byte) 0);
      } else if (type.equals("VlLs")) {
         return new PsdList(reader);
      } else if (type.equals("doub")) {
         return new DoubleValue(reader);
      } else if (type.equals("long")) {
         return new PsdLong(reader);
      } else if (type.equals("bool")) {
         return new PsdBool(reader);
      } else if (type.equals("UntF")) {
         return new PsdUnitFloat(reader);
      } else if (type.equals("enum")) {
         return new PsdEnum(reader);
      } else if (type.equals("TEXT")) {
         return new PsdDescriptor(reader, (byte) 1);
      } else if (type.equals("tdta")) {
         return new PsdTdta(reader);
      } else {
         ErrorThrower.report(StringUtils.concat("UNKNOWN TYPE <", type, ">"));
         return null;
      }
   }

   /**
    * Works like countMarkers1 but for the pair FF 00. It counts each pair followed by 0x00 or a
    * byte from 0xE0 up, plus one if the data ends in FF 00.
    */
   public static int countMarkers2(byte[] data) {
      int count = 0;

      for (int index = 0; index < data.length - 2; ++index) {
         if (data[index] == -1 && data[index + 1] == 0) {
            byte next = data[index + 2];
            if ((next & -32) == -32 || next == 0) {
               count++;
            }
         }
      }

      return data.length > 1 && data[data.length - 2] == -1 && data[data.length - 1] == 0 ? count + 1 : count;
   }

   /**
    * Adds x and y into result and returns the carry, 0 or 1. result may be x or y, since each word
    * is read before it is written.
    */
   public static int addArrays(int length, int[] x, int[] y, int[] result) {
      long carry = 0L;

      for (int index = 0; index < length; ++index) {
         long sum = (x[index] & 0xffffffffL) + (y[index] & 0xffffffffL) + carry;
         result[index] = (int) sum;
         carry = sum >>> 32;
      }

      return (int) carry;
   }

   /**
    * Adds value + 2^32: value goes into word 0 and an extra 1 into word 1. incrementRange ripples
    * any carry from word 2, and a carry past the top is dropped. With value 4553 on six words this
    * subtracts the prime modulo 2^192; length must be at least 2.
    */
   public static void addWord(int length, int value, int[] words) {
      long sum = (words[0] & 0xffffffffL) + (value & 0xffffffffL);
      words[0] = (int) sum;
      sum = (words[1] & 0xffffffffL) + 1L + (sum >>> 32);
      words[1] = (int) sum;
      if (sum >>> 32 != 0L) {
         incrementRange(length, 2, words);
      }
   }

   /**
    * Adds x, y and result's own value into result, so the carry can reach 2. With every word
    * 0xFFFFFFFF, each sum is 3 * (2^32 - 1) plus the carry, and the carry comes out as 2.
    */
   public static int addTwoInto(int length, int[] x, int[] y, int[] result) {
      long carry = 0L;

      for (int index = 0; index < length; ++index) {
         long sum = (x[index] & 0xffffffffL) + (y[index] & 0xffffffffL) + (result[index] & 0xffffffffL) + carry;
         result[index] = (int) sum;
         carry = sum >>> 32;
      }

      return (int) carry;
   }

   /**
    * Adds two three-word-pair GF(2) values word by word; result may share either input.
    */
   public static void xor6(long[] x, long[] y, long[] result) {
      result[0] = x[0] ^ y[0];
      result[1] = x[1] ^ y[1];
      result[2] = x[2] ^ y[2];
      result[3] = x[3] ^ y[3];
      result[4] = x[4] ^ y[4];
      result[5] = x[5] ^ y[5];
   }

   /**
    * Eight-word form of xor6.
    */
   public static void xor8(long[] x, long[] y, long[] result) {
      result[0] = x[0] ^ y[0];
      result[1] = x[1] ^ y[1];
      result[2] = x[2] ^ y[2];
      result[3] = x[3] ^ y[3];
      result[4] = x[4] ^ y[4];
      result[5] = x[5] ^ y[5];
      result[6] = x[6] ^ y[6];
      result[7] = x[7] ^ y[7];
   }

   /**
    * Adds x into the length words of result starting at offset and returns the carry out for the
    * caller to propagate. Words after offset + length are not changed.
    */
   public static int addAtOffset(int length, int offset, int[] x, int[] result) {
      long carry = 0L;

      for (int index = 0; index < length; ++index) {
         int target = offset + index;
         long sum = (x[index] & 0xffffffffL) + (result[target] & 0xffffffffL) + carry;
         result[target] = (int) sum;
         carry = sum >>> 32;
      }

      return (int) carry;
   }

   /**
    * result += x over length words, returning the carry, 0 or 1.
    */
   public static int addInPlace(int length, int[] x, int[] result) {
      long carry = 0L;

      for (int index = 0; index < length; ++index) {
         long sum = (x[index] & 0xffffffffL) + (result[index] & 0xffffffffL) + carry;
         result[index] = (int) sum;
         carry = sum >>> 32;
      }

      return (int) carry;
   }

   /**
    * Adds value at word offset and ripples any carry upward through incrementRange; a carry past
    * the top word is dropped.
    */
   public static void addWordAt(int length, int value, int offset, int[] words) {
      long sum = (value & 0xffffffffL) + (words[offset] & 0xffffffffL);
      words[offset] = (int) sum;
      if (sum >>> 32 != 0L) {
         incrementRange(length, offset + 1, words);
      }
   }

   /**
    * Adds value to word 0 and returns 1 only when the carry ripples past the top word.
    */
   public static int addToFirstWord(int length, int value, int[] words) {
      long sum = (value & 0xffffffffL) + (words[0] & 0xffffffffL);
      words[0] = (int) sum;
      if (sum >>> 32 != 0L) {
         return incrementRange(length, 1, words);
      }
      return 0;
   }

   /**
    * Decodes length bytes from offset as ISO-8859-1, one character per byte. A length below 1
    * returns "" without touching data.
    */
   public static String readLatin1(int offset, int length, byte[] data) throws UnsupportedEncodingException {
      return length < 1 ? "" : new String(data, offset, length, "ISO-8859-1");
   }

   /**
    * Bit 0 is the least significant; for example, 0b0100 with bit 2 is true.
    */
   public static boolean isBitSet(byte value, int bit) {
      return (value & 1 << bit) != 0;
   }

   /**
    * Returns a new array of length bytes taken from data at offset. A length of 0 gives an empty
    * array, and a negative length throws at the allocation.
    */
   public static byte[] copyRange(int offset, int length, byte[] data) {
      byte[] copy = new byte[length];
      if (length > 0) {
         System.arraycopy(data, offset, copy, 0, length);
      }

      return copy;
   }

   /**
    * Copies the first length bytes of source into target at offset; the read always starts at
    * source index 0.
    */
   public static void copyInto(int length, int offset, byte[] source, byte[] target) {
      if (length > 0) {
         System.arraycopy(source, 0, target, offset, length);
      }
   }

   // Registers each color with its underlined, underlined italic and italic variants.
   public static void initDefaultStyles(SubtitleDocument styles) {
      Style white = new Style("white");
      white.color = Style.resolveColor("name", "white");
      Style whiteU = StyleTables.putAndCopy((Hashtable) styles.styles, white.id, white, "whiteU", white);
      whiteU.underline = true;
      Style whiteUI = StyleTables.putAndCopy((Hashtable) styles.styles, "whiteU", whiteU, "whiteUI", whiteU);
      whiteUI.italic = true;
      Style whiteI = StyleTables.putAndCopy((Hashtable) styles.styles, "whiteUI", whiteUI, "whiteI", whiteUI);
      whiteI.underline = false;
      ((Hashtable) styles.styles).put("whiteI", whiteI);
      // The same four-step chain repeats for every colour. Keep these key names in step with the
      // suffixes parseTextField builds.
      Style green = new Style("green");
      green.color = Style.resolveColor("name", "green");
      Style greenU = StyleTables.putAndCopy((Hashtable) styles.styles, green.id, green, "greenU", green);
      greenU.underline = true;
      Style greenUI = StyleTables.putAndCopy((Hashtable) styles.styles, "greenU", greenU, "greenUI", greenU);
      greenUI.italic = true;
      Style greenI = StyleTables.putAndCopy((Hashtable) styles.styles, "greenUI", greenUI, "greenI", greenUI);
      greenI.underline = false;
      ((Hashtable) styles.styles).put("greenI", greenI);
      Style blue = new Style("blue");
      blue.color = Style.resolveColor("name", "blue");
      Style blueU = StyleTables.putAndCopy((Hashtable) styles.styles, blue.id, blue, "blueU", blue);
      blueU.underline = true;
      Style blueUI = StyleTables.putAndCopy((Hashtable) styles.styles, "blueU", blueU, "blueUI", blueU);
      blueUI.italic = true;
      Style blueI = StyleTables.putAndCopy((Hashtable) styles.styles, "blueUI", blueUI, "blueI", blueUI);
      blueI.underline = false;
      ((Hashtable) styles.styles).put("blueI", blueI);
      Style cyan = new Style("cyan");
      cyan.color = Style.resolveColor("name", "cyan");
      Style cyanU = StyleTables.putAndCopy((Hashtable) styles.styles, cyan.id, cyan, "cyanU", cyan);
      cyanU.underline = true;
      Style cyanUI = StyleTables.putAndCopy((Hashtable) styles.styles, "cyanU", cyanU, "cyanUI", cyanU);
      cyanUI.italic = true;
      Style cyanI = StyleTables.putAndCopy((Hashtable) styles.styles, "cyanUI", cyanUI, "cyanI", cyanUI);
      cyanI.underline = false;
      ((Hashtable) styles.styles).put("cyanI", cyanI);
      Style red = new Style("red");
      red.color = Style.resolveColor("name", "red");
      Style redU = StyleTables.putAndCopy((Hashtable) styles.styles, red.id, red, "redU", red);
      redU.underline = true;
      Style redUI = StyleTables.putAndCopy((Hashtable) styles.styles, "redU", redU, "redUI", redU);
      redUI.italic = true;
      Style redI = StyleTables.putAndCopy((Hashtable) styles.styles, "redUI", redUI, "redI", redUI);
      redI.underline = false;
      ((Hashtable) styles.styles).put("redI", redI);
      Style yellow = new Style("yellow");
      yellow.color = Style.resolveColor("name", "yellow");
      Style yellowU = StyleTables.putAndCopy((Hashtable) styles.styles, yellow.id, yellow, "yellowU", yellow);
      yellowU.underline = true;
      Style yellowUI = StyleTables.putAndCopy((Hashtable) styles.styles, "yellowU", yellowU, "yellowUI", yellowU);
      yellowUI.italic = true;
      Style yellowI = StyleTables.putAndCopy((Hashtable) styles.styles, "yellowUI", yellowUI, "yellowI", yellowUI);
      yellowI.underline = false;
      ((Hashtable) styles.styles).put("yellowI", yellowI);
      Style magenta = new Style("magenta");
      magenta.color = Style.resolveColor("name", "magenta");
      Style magentaU = StyleTables.putAndCopy((Hashtable) styles.styles, magenta.id, magenta, "magentaU", magenta);
      magentaU.underline = true;
      Style magentaUI = StyleTables.putAndCopy((Hashtable) styles.styles, "magentaU", magentaU, "magentaUI", magentaU);
      magentaUI.italic = true;
      Style magentaI = StyleTables.putAndCopy((Hashtable) styles.styles, "magentaUI", magentaUI, "magentaI", magentaUI);
      magentaI.underline = false;
      ((Hashtable) styles.styles).put("magentaI", magentaI);
      Style black = new Style("black");
      black.color = Style.resolveColor("name", "black");
      Style blackU = StyleTables.putAndCopy((Hashtable) styles.styles, black.id, black, "blackU", black);
      blackU.underline = true;
      Style blackUI = StyleTables.putAndCopy((Hashtable) styles.styles, "blackU", blackU, "blackUI", blackU);
      blackUI.italic = true;
      Style blackI = StyleTables.putAndCopy((Hashtable) styles.styles, "blackUI", blackUI, "blackI", blackUI);
      blackI.underline = false;
      ((Hashtable) styles.styles).put("blackI", blackI);
   }

   /**
    * Subtracts 1 at word start, rippling the borrow while words wrap to 0xFFFFFFFF. It returns -1
    * only when the borrow leaves the top word, otherwise 0.
    */
   public static int decrementWithBorrow(int length, int start, int[] words) {
      while (start < length) {
         --words[start];
         if (words[start] != -1) {
            return 0;
         }

         ++start;
      }

      return -1;
   }

   /**
    * Recovers a curve point from its compressed form using FieldElement operations. x is read from
    * the whole encoding as an unsigned number, and yBit from its lowest bit; x is negated when
    * exponentiateBits(x) differs from coefA. For x = 0, y is the square root of coefB. Otherwise
    * beta is formed from x, coefA and coefB and a root is searched for by a randomized loop. No
    * root leads to ErrorThrower.fail.
    */
   public static CurvePoint decodePoint(CurveParams curve, byte[] encoded) {
      FieldElement yBit = curve.fromBigInteger(BigInteger.valueOf(encoded[encoded.length - 1] & 1));
      FieldElement x = curve.fromBigInteger(new BigInteger(1, encoded));
      if (!exponentiateBits(x).equals(curve.coefA)) {
         x = x.negate();
      }

      FieldElement y;
      if (x.isZero()) {
         y = curve.coefB.sqrt();
      } else {
         FieldElement beta = x.square().addOne().divide(curve.coefB).multiply(curve.coefA).multiply(x);
         solve: {
            if (!beta.isZero()) {
               FieldElement zero = curve.fromBigInteger(BigInteger.ZERO);
               Random random = new Random();
               int size = beta.bitLength();
               FieldElement z;

               // Each attempt draws a random t of beta's bit size and runs size - 1 rounds that
               // build z from successive squares of beta. A nonzero final w means no root, so the
               // point is rejected. An attempt whose z cubed is zero is retried with a new t.
               do {
                  FieldElement t = curve.fromBigInteger(new BigInteger(size, random));
                  FieldElement w = beta;
                  z = zero;

                  for (int index = 1; index <= size - 1; ++index) {
                     FieldElement w2 = w.square();
                     z = z.square().multiply(w2.divide(t));
                     w = w2.multiply(beta);
                  }

                  if (!w.isZero()) {
                     beta = null;
                     break solve;
                  }
               } while (z.square().multiply(z).isZero());

               beta = z;
            }
         }

         if (beta != null) {
            // Uses the root or its negation, whichever has exponentiateBits equal to yBit, and
            // sets y = x divided by it.
            y = x.divide(!exponentiateBits(beta).equals(yBit) ? beta.negate() : beta);
         } else {
            y = null;
         }
      }

      if (y != null) {
         return curve.createPoint(x.toBigInteger(), y.toBigInteger(), false);
      } else {
         ErrorThrower.fail("Invalid point compression");
         return null;
      }
   }

   /**
    * Compares the first length words from the top down; a length of 0 returns true.
    */
   public static boolean arraysEqual(int length, int[] x, int[] y) {
      for (int index = length - 1; index >= 0; --index) {
         if (x[index] != y[index]) {
            return false;
         }
      }

      return true;
   }

   /**
    * Works like getNonEmptyDcValues but keeps every match, empty or not, taking each text from
    * XmlText.nodeText.
    */
   public static ArrayList getDcValues(String tagName, Element element) {
      NodeList nodes = element.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", tagName);
      ArrayList values = new ArrayList<>();

      for (int index = 0; index < nodes.getLength(); ++index) {
         values.add(XmlText.nodeText(nodes.item(index)));
      }

      return values;
   }

   /**
    * Splits a non-negative value of at most bits bits into little-endian 32-bit words, word 0
    * lowest; bits 192 gives six words. A negative or wider value goes to ErrorThrower.failInvalid,
    * and null is returned if that call returns.
    */
   public static int[] toIntArray(int bits, BigInteger value) {
      if (value.signum() >= 0 && value.bitLength() <= bits) {
         // bits + 31 >> 5 parses as (bits + 31) >> 5 and rounds up, so 33 bits gives two words.
         int[] words = new int[bits + 31 >> 5];
         int index = 0;
         while (value.signum() != 0) {
            words[index] = value.intValue();
            value = value.shiftRight(32);
            index++;
         }

         return words;
      } else {
         ErrorThrower.failInvalid();
         return null;
      }
   }

   /**
    * Parses a count with an optional decimal unit. Plain digits are returned as they are. Digits
    * followed directly by K, M, G, T or P, with or without B and in any case, are multiplied by a
    * power of 1000. Example: '12kb' gives 12,000, while '12 KB' fails because the unit text ' KB'
    * keeps the space. Too many digits throw NumberFormatException.
    */
   public static Long parseSizeBytes(String text) {
      if (text.matches("\\d+")) {
         return Long.parseLong(text);
      }

      Matcher matcher = Pattern.compile("(\\d+)(.*)").matcher(text);
      if (matcher.matches()) {
         String digits = matcher.group(1);
         String unit = matcher.group(2).toUpperCase();
         long value = Long.parseLong(digits);
         switch (unit) {
            case "G":
            case "GB":
               return value * 1000000000L;
            case "K":
            case "KB":
               return value * 1000L;
            case "M":
            case "MB":
               return value * 1000000L;
            case "P":
            case "PB":
               return value * 1000000000000000L;
            case "T":
            case "TB":
               return value * 1000000000000L;
            default:
               ErrorThrower.fail("Invalid input ".concat(text));
               return null;
         }
      }

      ErrorThrower.fail("Invalid input ".concat(text));
      return null;
   }

   /**
    * Builds an SSH key-exchange init payload. It writes message byte 20, a 16-byte random cookie,
    * then name-lists for key exchange, host keys, and ciphers, MACs and compression in each
    * direction. Each list comes from the context, with a default algorithm name passed in. The
    * try-with-resources block closes the writer after the bytes are taken.
    */
   public static byte[] buildKexInit(ConnectionContext context) throws IOException, WrappedException {
      try (BufferWriter buffer = new BufferWriter()) {
         byte[] cookie = new byte[16];
         CryptoProvider.getInstance();
         SecureRandom random;

         try {
            // A missing random-number algorithm is rethrown as WrappedException with the original
            // exception as cause.
            random = CryptoUtils.secureRandom();
         } catch (NoSuchAlgorithmException e) {
            throw new WrappedException(e.getMessage(), e);
         }

         random.nextBytes(cookie);
         buffer.write(20);
         buffer.write(cookie);
         buffer.writeString(context.kexProps.names("diffie-hellman-group-exchange-sha256"));
         buffer.writeString(context.hostKeyAlgorithms());
         buffer.writeString(context.cipherProps.names("aes256-ctr"));
         buffer.writeString(context.cipherProps.names("aes256-ctr"));
         buffer.writeString(context.macProps.names("hmac-sha256"));
         buffer.writeString(context.macProps.names("hmac-sha256"));
         buffer.writeString(context.compressionProps.names("none"));
         buffer.writeString(context.compressionProps.names("none"));
         // The two zero lengths are the empty language name-lists. They are followed by the
         // first-packet-follows byte and the reserved 32-bit word, both zero.
         buffer.writeInt(0);
         buffer.writeInt(0);
         buffer.write(0);
         buffer.writeInt(0);
         return buffer.toByteArray();
      }
   }

   /**
    * Returns the low bit of word 0: 1 for odd values, 0 for even ones.
    */
   public static int isOdd(int[] words) {
      return words[0] & 1;
   }

   /**
    * Looks up the registered name first, then an Asn1ObjectIdentifier built from the name. A name
    * the constructor rejects, or one with no record, gives null.
    */
   public static AppInfo findAppInfo(String name) {
      Asn1ObjectIdentifier app = (Asn1ObjectIdentifier) AppRegistry.byName.get(name);
      KeyParametersHolder record;
      if (app != null) {
         record = (KeyParametersHolder) AppRegistry.records.get(app);
      } else {
         record = null;
      }

      if (record == null) {
         try {
            Asn1ObjectIdentifier parsedApp = new Asn1ObjectIdentifier(name);
            record = (KeyParametersHolder) AppRegistry.records.get(parsedApp);
         } catch (IllegalArgumentException e) {
            return null;
         }
      }

      if (record != null) {
         return new AppInfo(name, record.params, record.generator, record.order, record.cofactor, DeviceInfo.copyOf(record.seed));
      }

      return null;
   }

   /**
    * Detects the key format from the text's UTF-8 bytes and returns the parsed key's response. It
    * checks for SSH2 BEGIN/END markers first, then whatever OpenSshKey.matches accepts, and
    * finally a space-separated form of at least three tokens whose first token is an integer.
    * IOExceptions propagate; any other Throwable is logged, reported and gives null.
    */
   public static Entry parsePublicKey(String text) throws IOException {
      byte[] bytes = text.getBytes("UTF-8");

      KeyFormat key;
      try {
         if (AdMobCheck.hasMarkers("---- BEGIN SSH2 PUBLIC KEY ----", "---- END SSH2 PUBLIC KEY ----", bytes)) {
            key = new Ssh2PublicKey(bytes);
         } else if (OpenSshKey.matches(bytes)) {
            key = new OpenSshKey((byte) 0, bytes);
         } else {
            // This only checks the shape before SshKeyParser reads the bytes; the tokens
            // themselves are discarded.
            try {
               StringTokenizer tokenizer = new StringTokenizer(new String(bytes, "UTF-8"), " ");
               Integer.parseInt((String) tokenizer.nextElement());
               tokenizer.nextElement();
               tokenizer.nextElement();
            } catch (Throwable e) {
               throw new IOException("Unable to parse key, format could not be identified");
            }

            key = new SshKeyParser(bytes);
         }
      } catch (Throwable e) {
         // The inner 'format could not be identified' IOException lands in this outer catch, so it
         // is rethrown here rather than reported.
         if (e instanceof IOException) {
            throw (IOException) e;
         }

         LimbOps.log(2, "Cannot parse public key", e);
         ErrorThrower.report("An error occurred parsing a public key file! Is the file corrupt?");
         return null;
      }

      return key.getResponse();
   }

   /**
    * Reads translationY from the attached ViewTransformAnimation on legacy SDKs and from the view
    * itself otherwise.
    */
   public static float getTranslationYCompat(View view) {
      float translation;
      if (ViewTransformAnimation.LEGACY_SDK) {
         translation = ViewTransformAnimation.attach(view).translationY;
      } else {
         translation = view.getTranslationY();
      }

      return translation;
   }

   /**
    * Left to subclasses; it takes the same ParsedPlaylist and Charset types that addAttribute
    * works with.
    */
   public abstract void parse(InputStream input, ParsedPlaylist playlist, Charset charset) throws IOException, AttributeBitsUnavailableException;
}
