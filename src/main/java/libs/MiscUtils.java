/*
 * Groups unrelated static helpers with no fields of their own. Most are lookup tables from small
 * integer codes to text: log level names, output descriptions, verification message templates with
 * Formatter placeholders, and color names. Two mappings translate levels into spread-out codes and
 * back, and four rotate-and-add functions mix ints. Several methods make one or two calls on a
 * passed handler, map, list or builder and then return a value unrelated to those calls, so the
 * side effects always happen before the return. lookupCached touches shared static state: it
 * lazily creates LocalServer.pendingInstance under LocalServer.stateLock and starts a background
 * thread in that same call.
 */
package libs;

import android.text.Editable;
import android.widget.EditText;

import com.fenbemex.activities.ContentViewerActivity;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Pattern;

public abstract class MiscUtils {

    /**
     * Builds a fresh six-element array on each call, in the order store, fastest, fast, normal,
     * maximum, ultra, so position 0 is the store level and position 5 is ultra. Each entry is
     * resolved through LocaleHelper when the call runs, and a caller may modify the returned array
     * without affecting later calls.
     */
    public static String[] getLevelNames() {
        return new String[]{LocaleHelper.getString(R.string.level_store), LocaleHelper.getString(R.string.level_fastest), LocaleHelper.getString(R.string.level_fast), LocaleHelper.getString(R.string.level_normal), LocaleHelper.getString(R.string.level_maximum), LocaleHelper.getString(R.string.level_ultra)};
    }

    /**
     * Maps 1 to SKIP, 2 to OUTPUT and 3 to OUTPUT_BY_ENGINE. Any other value, including 0 and
     * negatives, yields the four-character string "null" and not a null reference.
     */
    public static String describeOutput(int i) {
        if (i == 1) {
            return "SKIP";
        }
        if (i != 2) {
            return i != 3 ? "null" : "OUTPUT_BY_ENGINE";
        }
        return "OUTPUT";
    }

    /**
     * Parses an exact, case-sensitive level name into 1 for NONE through 6 for TRACE, the inverse
     * of getLevelName: parseLevel("WARN") is 3 and getLevelName(3) is "WARN", while lowercase
     * "warn" matches no branch. Unmatched and null input are both reported through ErrorThrower,
     * and 0 is returned only if that call comes back.
     */
    public static int parseLevel(String str) {
        if (str != null) {
            if (str.equals("NONE")) {
                return 1;
            }
            if (str.equals("ERROR")) {
                return 2;
            }
            if (str.equals("WARN")) {
                return 3;
            }
            if (str.equals("INFO")) {
                return 4;
            }
            if (str.equals("DEBUG")) {
                return 5;
            }
            if (str.equals("TRACE")) {
                return 6;
            }
            // The failure text is a fixed enum-style prefix with the unmatched name appended, so
            // the rejected input appears in the error.
            String concat = "No enum constant com.sshtools.common.logger.Log.Level.".concat(str);
            ErrorThrower.fail(concat);
            return 0;
        }
        // Null takes its own failNull path with a separate message instead of the unmatched-name
        // path, because str.equals is never reached for it.
        ErrorThrower.failNull("Name is null");
        return 0;
    }

    /**
     * Spreads levels 0 to 5 onto the codes 0, 1, 3, 5, 7, 9, which mapLevelReverse undoes; for
     * example 4 becomes 7 and 7 maps back to 4. Inputs outside 0 to 5, such as 6 or -1, fall to
     * the last branch and give 5, which mapLevelReverse turns into 3, so an out-of-range level
     * ends at 3 after a round trip.
     */
    public static int mapLevelToCode(int i) {
        if (i == 0) {
            return 0;
        }
        if (i == 1) {
            return 1;
        }
        if (i == 2) {
            return 3;
        }
        if (i != 3) {
            if (i == 4) {
                return 7;
            }
            // At this point i is none of 0 to 4, so 5 gives 9 and every remaining value gives 5.
            return i != 5 ? 5 : 9;
        }
        // Level 3 maps to 5, the same code the fallback above returns for unknown levels.
        return 5;
    }

    /**
     * Returns a URL for str from one shared LocalServer, creating that server on first use. The
     * check and the creation run under LocalServer.stateLock, so concurrent first calls build one
     * instance and start one thread; later calls skip the block and only translate the path.
     */
    public static String lookupCached(String str) {
        int i;
        int flag = ContentViewerActivity.FLAG_NONE;
        synchronized (LocalServer.stateLock) {
            if (LocalServer.pendingInstance == null) {
                // The Addons checks only choose among three fixed values; isBeta is tested before
                // isBronze, so if both were true the first value is used. The chosen value goes to
                // both the LocalServer constructor and the ViewTask, so the two always receive the
                // same number.
                if (Addons.isBeta()) {
                    i = 4357;
                } else if (Addons.isBronze()) {
                    i = 34358;
                } else {
                    i = 34359;
                }
                LocalServer.pendingInstance = new LocalServer(i);
                // The thread is started inside the lock in the same call that stores the instance,
                // so calls that find pendingInstance already set never start another one.
                new InterruptibleThread(new ViewTask(new DualModeCodec((byte) 18), i, (byte) 7)).start();
            }
        }
        // str is converted by SdFileSystem.toPath before LocalServer.toUrl builds the result from
        // it.
        return LocalServer.pendingInstance.toUrl(SdFileSystem.toPath(str));
    }

    /**
     * Returns a Formatter-style template for message codes 1 to 130. Placeholders are positional,
     * so argument order is fixed by the index and not by where it appears: code 13 prints %1$s,
     * %3$s, %2$s, %4$s, meaning the two entries are arguments 1 and 3 and their signer sets are 2
     * and 4. Several texts repeat under different codes, for example 35 and 56 or 2 and 44 apart
     * from the scheme named, so a code cannot be recovered from its text.
     */
    public static String getErrorMessage(int i) {
        switch (i) {
            case 1:
                return "No JAR signatures";
            case 2:
                return "APK Signature Scheme v1 only supports a maximum of %1$d signers, found %2$d";
            case 3:
                return "No JAR entries covered by JAR signatures";
            case 4:
                return "Duplicate entry: %1$s";
            case 5:
                return "Duplicate section in META-INF/MANIFEST.MF: %1$s";
            case 6:
                return "Malformed META-INF/MANIFEST.MF: invidual section #%1$d does not have a name";
            case 7:
                return "Malformed %1$s: invidual section #%2$d does not have a name";
            case 8:
                return "Missing META-INF/MANIFEST.MF";
            case 9:
                return "%1$s entry referenced by META-INF/MANIFEST.MF not found in the APK";
            case 10:
                return "No digest for %1$s in META-INF/MANIFEST.MF";
            case 11:
                return "No digest for %1$s in %2$s";
            case 12:
                return "%1$s entry not signed";
            case 13:
                return "Entries %1$s and %3$s are signed with different sets of signers : <%2$s> vs <%4$s>";
            case 14:
                // Expected is argument 5 and actual is argument 4, so they appear in reverse index
                // order; codes 15 and 16 use the same swap with their own indexes, and callers
                // must pass values in index order.
                return "%2$s digest of %1$s does not match the digest specified in %3$s. Expected: <%5$s>, actual: <%4$s>";
            case 15:
                return "%1$s digest of META-INF/MANIFEST.MF main section does not match the digest specified in %2$s. Expected: <%4$s>, actual: <%3$s>";
            case 16:
                return "%2$s digest of META-INF/MANIFEST.MF section for %1$s does not match the digest specified in %3$s. Expected: <%5$s>, actual: <%4$s>";
            case 17:
                return "%1$s does not specify digest of META-INF/MANIFEST.MF. This slows down verification.";
            case 18:
                return "APK is signed using APK Signature Scheme v2 but these signatures may be stripped without being detected because %1$s does not contain anti-stripping protections.";
            case 19:
                return "Partial JAR signature. Found: %1$s, missing: %2$s";
            case 20:
                return "Failed to verify JAR signature %1$s against %2$s: %3$s";
            case 21:
                return "JAR signature %1$s uses digest algorithm %5$s and signature algorithm %6$s which is not supported on API Level(s) %4$s for which this APK is being verified";
            case 22:
                return "Failed to parse JAR signature %1$s: %2$s";
            case 23:
                return "Malformed certificate in JAR signature %1$s: %2$s";
            case 24:
                return "JAR signature %1$s did not verify against %2$s";
            case 25:
                return "JAR signature %1$s contains no signers";
            case 26:
                return "Duplicate section in %1$s: %2$s";
            case 27:
                return "Malformed %1$s: missing Signature-Version attribute";
            case 28:
                return "JAR signature %1$s references unknown APK signature scheme ID: %2$d";
            case 29:
                return "JAR signature %1$s indicates the APK is signed using %3$s but no such signature was found. Signature stripped?";
            case 30:
                return "%1$s not protected by signature. Unauthorized modifications to this JAR entry will not be detected. Delete or move the entry outside of META-INF/.";
            case 31:
                return "No JAR signature from this signer";
            case 32:
                return "Missing APK Signature Scheme v2 signature required for target sandbox version %1$d";
            case 33:
                return "Target SDK version %1$d requires a minimum of signature scheme v%2$d; the APK is not signed with this or a later signature scheme";
            case 34:
                return "No APK Signature Scheme v2 signature from this signer";
            case 35:
                return "Malformed list of signers";
            case 36:
                return "Malformed signer block";
            case 37:
                return "Malformed public key: %1$s";
            case 38:
                return "Malformed certificate #%2$d: %3$s";
            case 39:
                return "Malformed APK Signature Scheme v2 signature record #%1$d";
            case 40:
                return "Malformed APK Signature Scheme v2 digest record #%1$d";
            case 41:
                return "Malformed additional attribute #%1$d";
            case 42:
                return "APK Signature Scheme v2 signer: %1$s references unknown APK signature scheme ID: %2$d";
            case 43:
                return "APK Signature Scheme v2 signature %1$s indicates the APK is signed using %2$s but no such signature was found. Signature stripped?";
            case 44:
                return "APK Signature Scheme V2 only supports a maximum of %1$d signers, found %2$d";
            case 45:
                return "No signers in APK Signature Scheme v2 signature";
            case 46:
                // The # flag with x prints an integer in hex with a 0x prefix, so 259 renders as
                // 0x103; a non-integer argument makes formatting fail with
                // IllegalFormatConversionException.
                return "Unknown signature algorithm: %1$#x";
            case 47:
                return "Unknown additional attribute: ID %1$#x";
            case 48:
                return "Failed to verify %1$s signature: %2$s";
            case 49:
                return "%1$s signature over signed-data did not verify";
            case 50:
                return "No signatures";
            case 51:
                return "No supported signatures: %1$s";
            case 52:
                return "No certificates";
            case 53:
                return "Public key mismatch between certificate and signature record: <%1$s> vs <%2$s>";
            case 54:
                return "Signature algorithms mismatch between signatures and digests records: %1$s vs %2$s";
            case 55:
                return "APK integrity check failed. %1$s digest mismatch. Expected: <%2$s>, actual: <%3$s>";
            case 56:
                return "Malformed list of signers";
            case 57:
                return "Malformed signer block";
            case 58:
                return "Malformed public key: %1$s";
            case 59:
                return "Malformed certificate #%2$d: %3$s";
            case 60:
                return "Malformed APK Signature Scheme v3 signature record #%1$d";
            case 61:
                return "Malformed APK Signature Scheme v3 digest record #%1$d";
            case 62:
                return "Malformed additional attribute #%1$d";
            case 63:
                return "No signers in APK Signature Scheme v3 signature";
            case 64:
                return "Multiple APK Signature Scheme v3 signatures found for a single  platform version.";
            case 65:
                return "Multiple signatures found for pre-v3 signing with an APK  Signature Scheme v3 signer.  Only one allowed.";
            case 66:
                return "v3 signer differs from v1/v2 signer without proper signing certificate lineage.";
            case 67:
                return "Unknown signature algorithm: %1$#x";
            case 68:
                return "Unknown additional attribute: ID %1$#x";
            case 69:
                return "Failed to verify %1$s signature: %2$s";
            case 70:
                return "Invalid SDK Version parameter(s) encountered in APK Signature scheme v3 signature: minSdkVersion %1$s maxSdkVersion: %2$s";
            case 71:
                return "%1$s signature over signed-data did not verify";
            case 72:
                return "No signatures";
            case 73:
                return "No supported signatures";
            case 74:
                return "No certificates";
            case 75:
                return "minSdkVersion mismatch between signed data and signature record: <%1$s> vs <%2$s>";
            case 76:
                return "maxSdkVersion mismatch between signed data and signature record: <%1$s> vs <%2$s>";
            case 77:
                return "Public key mismatch between certificate and signature record: <%1$s> vs <%2$s>";
            case 78:
                return "Signature algorithms mismatch between signatures and digests records: %1$s vs %2$s";
            case 79:
                return "APK integrity check failed. %1$s digest mismatch. Expected: <%2$s>, actual: <%3$s>";
            case 80:
                return "SigningCertificateLineage attribute containd a proof-of-rotation record with signature(s) that did not verify.";
            case 81:
                return "Failed to parse the SigningCertificateLineage structure in the APK Signature Scheme v3 signature's additional attributes section.";
            case 82:
                return "APK signing certificate differs from the associated certificate found in the signer's SigningCertificateLineage.";
            case 83:
                return "APK Signature Scheme v3 signers supported min/max SDK versions are not continuous.";
            case 84:
                return "APK Signature Scheme v3 signers supported min/max SDK versions do not cover the entire desired range.  Found min:  %1$s max %2$s";
            case 85:
                return "SigningCertificateLineages targeting different platform versions using APK Signature Scheme v3 are not all a part of the same overall lineage.";
            case 86:
                return "The v3 signer indicates key rotation should be supported starting from SDK version %1$s, but a v3.1 block was not found";
            case 87:
                return "The v3 signer indicates key rotation should be supported starting from SDK version %1$s, but the v3.1 block targets %2$s for rotation";
            case 88:
                return "APK supports key rotation starting from SDK version %1$s, but the v3 signer does not contain the attribute to detect if this signature is stripped";
            case 89:
                return "The APK contains a v3.1 signing block without a v3.0 base block";
            case 90:
                return "The rotation-targets-dev-release attribute is only supported on v3.1 signers; this attribute will be ignored by the platform in a v3.0 signer";
            case 91:
                return "APK Signing Block contains unknown entry: ID %1$#x";
            case 92:
                return "V4 signature has malformed signer block";
            case 93:
                return "V4 signature has unknown signing algorithm: %1$#x";
            case 94:
                return "V4 signature has no signature found";
            case 95:
                return "V4 signature has no supported signature";
            case 96:
                return "%1$s signature over signed-data did not verify";
            case 97:
                return "Failed to verify %1$s signature: %2$s";
            case 98:
                return "Malformed public key: %1$s";
            case 99:
                return "V4 signature has malformed certificate";
            case 100:
                return "V4 signature has no certificate";
            case 101:
                return "V4 signature has mismatched certificate and signature: <%1$s> vs <%2$s>";
            case 102:
                return "V4 signature's hash tree root (content digest) did not verity";
            case 103:
                return "V4 signature's hash tree did not verity";
            case 104:
                return "V4 signature only supports one signer";
            case 105:
                return "V4.1 signature requires two signers";
            case 106:
                return "V4 signature and V2/V3 signature have mismatched certificates";
            case 107:
                // Argument 1 fills both V%1$d slots, so with arguments 3, "ab", "cd" the text
                // reads "V4 signature and V3 signature have mismatched digests, V3 digest: ab, V4
                // digest: cd".
                return "V4 signature and V%1$d signature have mismatched digests, V%1$d digest: %2$s, V4 digest: %3$s";
            case 108:
                return "V4 signature does not have the expected number of digests, found %1$d";
            case 109:
                return "V4 signature format version %1$d is different from the tool's current version %2$d";
            case 110:
                return "Neither the source stamp certificate digest file nor the signature block are present in the APK";
            case 111:
                return "No SourceStamp signature";
            case 112:
                return "Malformed certificate: %1$s";
            case 113:
                return "Malformed SourceStamp signature";
            case 114:
                return "Unknown signature algorithm: %1$#x";
            case 115:
                return "Failed to verify %1$s signature: %2$s";
            case 116:
                return "%1$s signature over signed-data did not verify";
            case 117:
                return "No signature";
            case 118:
                return "Signature(s) {%1$s} not supported: %2$s";
            case 119:
                return "Certificate mismatch between SourceStamp block in APK signing block and SourceStamp file in APK: <%1$s> vs <%2$s>";
            case 120:
                return "A source stamp signature block was found without a corresponding certificate digest in the APK";
            case 121:
                return "The source stamp certificate digest in the APK, %1$s, does not match the expected digest, %2$s";
            case 122:
                return "Malformed stamp attribute #%1$d";
            case 123:
                return "Unknown stamp attribute: ID %1$#x";
            case 124:
                return "Failed to parse the SigningCertificateLineage structure in the source stamp attributes section.";
            case 125:
                return "APK signing certificate differs from the associated certificate found in the signer's SigningCertificateLineage.";
            case 126:
                return "Source stamp SigningCertificateLineage attribute contains a proof-of-rotation record with signature(s) that did not verify.";
            case 127:
                return "The source stamp timestamp attribute has an invalid value: %1$d";
            case 128:
                return "No digests are available in the source stamp for signature scheme: %1$d";
            case 129:
                return "Malformed APK; the following exception was caught when attempting to parse the APK: %1$s";
            case 130:
                return "An unexpected exception was caught when verifying the signature: %1$s";
            // 0, negatives and anything above 130 end here: throw null raises NullPointerException
            // rather than returning a default text.
            default:
                throw null;
        }
    }

    /**
     * Adds first and second with normal int wrap-around, rotates the sum left by factor bits and
     * adds addend. Example: first 1, second 2, factor 4, addend 5 gives 3 rotated to 48, then 53.
     * Integer.rotateLeft uses only the low five bits of factor, so a factor of 36 acts like 4, and
     * a negative factor rotates right.
     */
    public static int sumAndAdd(int first, int second, int factor, int addend) {
        return Integer.rotateLeft(first + second, factor) + addend;
    }

    /**
     * Same rotate-and-add as sumAndAdd but over three summands; for example 1, 2, 3 with factor 1
     * and addend 0 gives 6 rotated to 12.
     */
    public static int sumAndAddFive(int first, int second, int third, int factor, int addend) {
        return Integer.rotateLeft(first + second + third, factor) + addend;
    }

    /**
     * Appends the EditText's current text and then str to builder and returns the whole builder
     * content, so anything already in builder is part of the result and builder stays extended
     * afterwards. The cast selects append(Object), which stores String.valueOf of the text at this
     * moment rather than a live reference.
     */
    public static String appendText(EditText editText, StringBuilder builder, String str) {
        builder.append((Object) editText.getText());
        builder.append(str);
        return builder.toString();
    }

    /**
     * Calls handleAction with str, app and the name of cls, then returns the name of resultClass.
     * The returned name does not depend on the handler call, but that call runs first, so if it
     * throws no name is returned. getName gives binary names, with $ separating nested classes.
     */
    public static String logClassName(Class cls, PathActionHandler pathActionHandler, String str, Asn1ObjectIdentifier app, Class resultClass) {
        pathActionHandler.handleAction(str, app, cls.getName());
        return resultClass.getName();
    }

    /**
     * builder is extended with app through append(Object), so a null app adds the text "null". The
     * whole builder content, including what it held before, becomes the first argument to
     * onPathRenamed with target as the second, and the caller's builder keeps the appended text.
     */
    public static String appendAndLog(StringBuilder builder, Asn1ObjectIdentifier app, PathActionHandler handler, String target, Class resultClass) {
        builder.append(app);
        handler.onPathRenamed(builder.toString(), target);
        return resultClass.getName();
    }

    /**
     * Reports source paired with the name of cls before creating the builder, so the handler has
     * already been notified when a null initial makes the StringBuilder constructor throw
     * NullPointerException.
     */
    public static StringBuilder logAndBuild(Class cls, PathActionHandler handler, String source, String initial) {
        handler.onPathRenamed(source, cls.getName());
        return new StringBuilder(initial);
    }

    /**
     * Records objArr in arrayList as an Arrays.asList view, which is fixed-size and backed by the
     * array, so later writes to objArr show through that list entry. The add runs before
     * compiling, so a PatternSyntaxException from a bad str still leaves the entry in arrayList.
     */
    public static Pattern compilePattern(Object[] objArr, ArrayList arrayList, String str) {
        arrayList.add(Arrays.asList(objArr));
        return Pattern.compile(str);
    }

    /**
     * Same as compilePattern with flags passed as a bit mask of Pattern constants such as
     * Pattern.CASE_INSENSITIVE; bits outside the defined flags make Pattern.compile throw
     * IllegalArgumentException, again after the list entry was added.
     */
    public static Pattern compilePatternWithFlags(Object[] objArr, ArrayList arrayList, String str, int flags) {
        arrayList.add(Arrays.asList(objArr));
        return Pattern.compile(str, flags);
    }

    /**
     * Squares base first, then adds first and then second; the chain keeps this left-to-right
     * order.
     */
    public static FieldElement chainBit(FieldElement base, FieldElement first, FieldElement second) {
        return base.square().add(first).add(second);
    }

    /**
     * left and right are added before base is multiplied by their sum; first and second are then
     * added in that order.
     */
    public static FieldElement chainLink(FieldElement left, FieldElement right, FieldElement base,
            FieldElement first, FieldElement second) {
        return base.multiply(left.add(right)).add(first).add(second);
    }

    /**
     * style is stored under str, while the returned Style is a new copy of parent and not stored. Hashtable
     * rejects null keys and values with NullPointerException.
     */
    public static Style putAndCreate(Hashtable hashtable, String str, Style style, String str2, Style parent) {
        // The put runs before copy, so if parent is null the mapping for str is already stored
        // when the NullPointerException arises. Any earlier Style under str is replaced and not
        // returned.
        hashtable.put(str, style);
        return parent.copy(str2);
    }

    /**
     * level is a resource id resolved through LocaleHelper; its text is appended first and str
     * right after it, and because Editable.append returns the same Editable both land in that
     * order on editable.
     */
    public static void appendLevel(int level, Editable editable, String str) {
        editable.append(LocaleHelper.getString(level)).append(str);
    }

    /**
     * Both ints are autoboxed to Integer. The puts run in order, so when str and str2 are equal
     * the key ends with secondValue: putTwo(1, map, "a", 2, "a") leaves "a" mapped to 2.
     */
    public static void putTwo(int firstValue, HashMap map, String str, int secondValue, String str2) {
        map.put(str, firstValue);
        map.put(str2, secondValue);
    }

    /**
     * Makes two onPathRenamed calls in this order: firstName with firstClass's name, then name
     * with secondClass's name; if the first call throws, the second is not made.
     */
    public static void logTwoClasses(Class firstClass, PathActionHandler handler, String firstName, Class secondClass, String name) {
        handler.onPathRenamed(firstName, firstClass.getName());
        handler.onPathRenamed(name, secondClass.getName());
    }

    /**
     * First pairs name with cls's name, then passes str and str2 unchanged as the second pair.
     */
    public static void logClassAndPair(Class cls, PathActionHandler handler, String name, String str, String str2) {
        handler.onPathRenamed(name, cls.getName());
        handler.onPathRenamed(str, str2);
    }

    /**
     * Returns normally only for null; any non-null obj, whatever its type, raises
     * ClassCastException.
     */
    public static void checkNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    /**
     * The order is the reverse of logClassAndPair: the plain pair of name and str goes first, then
     * str2 with cls's name.
     */
    public static void logPair(PathActionHandler handler, String name, String str, Class cls, String str2) {
        handler.onPathRenamed(name, str);
        handler.onPathRenamed(str2, cls.getName());
    }

    /**
     * Same shape as sumAndAdd, kept as a second entry point.
     */
    public static int sumAndAddAlt(int first, int second, int factor, int addend) {
        // Example: first -1, second 1, factor 7, addend 2 sums to 0, which stays 0 after rotation,
        // so the result is 2.
        return Integer.rotateLeft(first + second, factor) + addend;
    }

    /**
     * Identical to sumAndAddFive, and overflow wraps: Integer.MAX_VALUE, 1, 0 sums to
     * Integer.MIN_VALUE, and rotating that left by 1 moves the top bit to the bottom, so factor 1
     * and addend 0 return 1.
     */
    public static int sumAndAddFiveAlt(int first, int second, int third, int factor, int addend) {
        return Integer.rotateLeft(first + second + third, factor) + addend;
    }

    /**
     * Maps 1 to 140 to lowercase color names grouped by hue: reds and browns first, then oranges,
     * yellows, greens, cyans, blues, purples and pinks, then pale tints, and grays ending with
     * black at 140. Index 0 and anything outside 1 to 140 reach throw null and raise
     * NullPointerException. Lookups must match the strings exactly, for example 132 returns
     * lightgrey while the other grays end in gray.
     */
    public static String getColorName(int index) {
        switch (index) {
            case 1:
                return "red";
            case 2:
                return "crimson";
            case 3:
                return "firebrick";
            case 4:
                return "maroon";
            case 5:
                return "darkred";
            case 6:
                return "brown";
            case 7:
                return "sienna";
            case 8:
                return "saddlebrown";
            case 9:
                return "indianred";
            case 10:
                return "rosybrown";
            case 11:
                return "lightcoral";
            case 12:
                return "salmon";
            case 13:
                return "darksalmon";
            case 14:
                return "coral";
            case 15:
                return "tomato";
            case 16:
                return "sandybrown";
            case 17:
                return "lightsalmon";
            case 18:
                return "peru";
            case 19:
                return "chocolate";
            case 20:
                return "orangered";
            case 21:
                return "orange";
            case 22:
                return "darkorange";
            case 23:
                return "tan";
            case 24:
                return "peachpuff";
            case 25:
                return "bisque";
            case 26:
                return "moccasin";
            case 27:
                return "navajowhite";
            case 28:
                return "wheat";
            case 29:
                return "burlywood";
            case 30:
                return "darkgoldenrod";
            case 31:
                return "goldenrod";
            case 32:
                return "gold";
            case 33:
                return "yellow";
            case 34:
                return "lightgoldenrodyellow";
            case 35:
                return "palegoldenrod";
            case 36:
                return "khaki";
            case 37:
                return "darkkhaki";
            case 38:
                return "lawngreen";
            case 39:
                return "greenyellow";
            case 40:
                return "chartreuse";
            case 41:
                return "lime";
            case 42:
                return "limegreen";
            case 43:
                return "yellowgreen";
            case 44:
                return "olive";
            case 45:
                return "olivedrab";
            case 46:
                return "darkolivegreen";
            case 47:
                return "forestgreen";
            case 48:
                return "darkgreen";
            case 49:
                return "green";
            case 50:
                return "seagreen";
            case 51:
                return "mediumseagreen";
            case 52:
                return "darkseagreen";
            case 53:
                return "lightgreen";
            case 54:
                return "palegreen";
            case 55:
                return "springgreen";
            case 56:
                return "mediumspringgreen";
            case 57:
                return "teal";
            case 58:
                return "darkcyan";
            case 59:
                return "lightseagreen";
            case 60:
                return "mediumaquamarine";
            case 61:
                return "cadetblue";
            case 62:
                return "steelblue";
            case 63:
                return "aquamarine";
            case 64:
                return "powderblue";
            case 65:
                return "paleturquoise";
            case 66:
                return "lightblue";
            case 67:
                return "lightsteelblue";
            case 68:
                return "skyblue";
            case 69:
                return "lightskyblue";
            case 70:
                return "mediumturquoise";
            case 71:
                return "turquoise";
            case 72:
                return "darkturquoise";
            case 73:
                return "aqua";
            case 74:
                return "cyan";
            case 75:
                return "deepskyblue";
            case 76:
                return "dodgerblue";
            case 77:
                return "cornflowerblue";
            case 78:
                return "royalblue";
            case 79:
                return "blue";
            case 80:
                return "mediumblue";
            case 81:
                return "navy";
            case 82:
                return "darkblue";
            case 83:
                return "midnightblue";
            case 84:
                return "darkslateblue";
            case 85:
                return "slateblue";
            case 86:
                return "mediumslateblue";
            case 87:
                return "mediumpurple";
            case 88:
                return "darkorchid";
            case 89:
                return "darkviolet";
            case 90:
                return "blueviolet";
            case 91:
                return "mediumorchid";
            case 92:
                return "plum";
            case 93:
                return "lavender";
            case 94:
                return "thistle";
            case 95:
                return "orchid";
            case 96:
                return "violet";
            case 97:
                return "indigo";
            case 98:
                return "darkmagenta";
            case 99:
                return "purple";
            case 100:
                return "mediumvioletred";
            case 101:
                return "deeppink";
            case 102:
                return "fuchsia";
            case 103:
                return "magenta";
            case 104:
                return "hotpink";
            case 105:
                return "palevioletred";
            case 106:
                return "lightpink";
            case 107:
                return "pink";
            case 108:
                return "mistyrose";
            case 109:
                return "blanchedalmond";
            case 110:
                return "lightyellow";
            case 111:
                return "cornsilk";
            case 112:
                return "antiquewhite";
            case 113:
                return "papayawhip";
            case 114:
                return "lemonchiffon";
            case 115:
                return "beige";
            case 116:
                return "linen";
            case 117:
                return "oldlace";
            case 118:
                return "lightcyan";
            case 119:
                return "aliceblue";
            case 120:
                return "whitesmoke";
            case 121:
                return "lavenderblush";
            case 122:
                return "floralwhite";
            case 123:
                return "mintcream";
            case 124:
                return "ghostwhite";
            case 125:
                return "honeydew";
            case 126:
                return "seashell";
            case 127:
                return "ivory";
            case 128:
                return "azure";
            case 129:
                return "snow";
            case 130:
                return "white";
            case 131:
                return "gainsboro";
            case 132:
                return "lightgrey";
            case 133:
                return "silver";
            case 134:
                return "darkgray";
            case 135:
                return "lightslategray";
            case 136:
                return "slategray";
            case 137:
                return "gray";
            case 138:
                return "dimgray";
            case 139:
                return "darkslategray";
            case 140:
                return "black";
            default:
                throw null;
        }
    }

    /**
     * Inverse of parseLevel for 1 to 6, so getLevelName(parseLevel(s)) gives s back for each of
     * the six names. Unlike describeOutput, an unknown value gets no fallback string and raises
     * NullPointerException through throw null.
     */
    public static String getLevelName(int level) {
        switch (level) {
            case 1:
                return "NONE";
            case 2:
                return "ERROR";
            case 3:
                return "WARN";
            case 4:
                return "INFO";
            case 5:
                return "DEBUG";
            case 6:
                return "TRACE";
            default:
                throw null;
        }
    }

    /**
     * Undoes mapLevelToCode: 1, 3, 5, 7, 9 become 1 to 5 and 0 stays 0. Even codes such as 2 or 4,
     * negatives and values above 9 all fall to the default and give 3, so mapLevelReverse(2) is 3.
     */
    public static int mapLevelReverse(int code) {
        // Zero is handled before the switch because the default would otherwise turn it into 3 and
        // break the 0 to 0 round trip.
        if (code == 0) {
            return 0;
        }
        switch (code) {
            case 1:
                return 1;
            case 3:
                return 2;
            case 5:
                return 3;
            case 7:
                return 4;
            case 9:
                return 5;
            default:
                return 3;
        }
    }
}
