/*
 * Parses single lines of FTP directory listings into FileMetadata2 records. Modes 0 to 4 select
 * the EPLF, UNIX, NetWare, OS/2 and OS/400 styles. The mode picks the regex handed to the
 * superclass, the date formats that getConfig returns for the inherited timestampParser, and the
 * branch parseLine takes. EPLF facts are split by hand; the other styles read numbered capture
 * groups once matches succeeds. Lines that fit no rule yield null. Each record holds the size in
 * timestamp and a type code in version, where 1 always marks a directory.
 */
package libs;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public final class FtpListParser extends RegexListParser {

    /**
     * Selects the pattern, the date formats and the parseLine branch. Because the field is final,
     * all three stay consistent for the parser's lifetime.
     */
    public final byte mode;

    public FtpListParser(byte mode) {
        // patternFor is static and takes the argument because the mode field is not yet assigned
        // while the superclass constructor runs.
        super(patternFor(mode));
        this.mode = mode;
        configure(null);
    }

    /**
     * Mode 0 gets an empty pattern because parseLine splits EPLF lines by hand and never calls
     * matches for them.
     */
    private static String patternFor(byte mode) {
        switch (mode) {
            case 0:
                return "";
            case 1:
                return "([bcdelfmpSs-])(((r|-)(w|-)([xsStTL-]))((r|-)(w|-)([xsStTL-]))((r|-)(w|-)([xsStTL-])))\\+?\\s+((folder\\s+)|((\\d+)\\s+(\\S+\\s+\\S+)\\s+))(\\d+)\\s+((?:\\d+[-/]\\d+[-/]\\d+)|(?:\\S{3}\\s+\\d{1,2})|(?:\\d{1,2}\\s+\\S{3}))\\s+(\\d+(?::\\d+)?)\\s+(\\S*)(\\s*.*)";
            case 2:
                return "(d|-){1}\\s+\\[([-A-Z]+)\\]\\s+(\\S+)\\s+(\\d+)\\s+(\\S+\\s+\\S+\\s+((\\d+:\\d+)|(\\d{4})))\\s+(.*)";
            case 3:
                return "\\s*([0-9]+)\\s*(\\s+|[A-Z]+)\\s*(DIR|\\s+)\\s*(\\S+)\\s+(\\S+)\\s+(\\S.*)";
            case 4:
                return "(\\S+)\\s+(?:(\\d+)\\s+)?(?:(\\S+)\\s+(\\S+)\\s+)?(\\*STMF|\\*DIR|\\*FILE|\\*MEM)\\s+((\\S+\\s*)+)?";
            default:
                return "";
        }
    }

    /**
     * The UNIX and NetWare format pairs cover a date ending in a year and a date ending in a time,
     * the two shapes their patterns accept in the last date field.
     */
    @Override
    public final LocaleMonthNames getConfig() {
        switch (this.mode) {
            case 0:
                return new LocaleMonthNames("EPLF", null, null, true);
            case 1:
                return new LocaleMonthNames("UNIX", "MMM d yyyy", "MMM d HH:mm", true);
            case 2:
                return new LocaleMonthNames("NETWARE", "MMM dd yyyy", "MMM dd HH:mm", true);
            case 3:
                return new LocaleMonthNames("OS/2", "MM-dd-yy HH:mm", null, true);
            default:
                return new LocaleMonthNames("OS/400", "yy/MM/dd HH:mm:ss", null, true);
        }
    }

    @Override
    public final FileMetadata2 parseLine(String line) {
        FileMetadata2 file;
        switch (this.mode) {
            case 0: {
                int index = line.indexOf('\t');
                // An EPLF line is '+', then comma-separated facts, a tab, then the name. For
                // "+s280,m1000,/,\tdocs" the facts give size 280, a time of 1000000 ms and the
                // directory flag, so version becomes 1.
                if (line.charAt(0) == '+' && index != -1) {
                    String facts = line.substring(1, index);
                    String name = line.substring(index + 1);
                    long size = 0;
                    Calendar cal = Calendar.getInstance();
                    boolean isDir = false;

                    StringTokenizer st = new StringTokenizer(facts, ",");
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        int tokLen = token.length();
                        if (tokLen <= 0) {
                            continue;
                        }
                        // A one-character fact carries no value. Only "/" has an effect, and it
                        // marks a directory.
                        if (tokLen == 1) {
                            if (token.equals("/")) {
                                isDir = true;
                            }
                            continue;
                        }
                        // The first character names the fact and the rest is its value. Facts
                        // other than s and m are ignored.
                        char type = token.charAt(0);
                        String val = token.substring(1, tokLen);

                        // A non-numeric value is skipped, leaving size at 0 or the Calendar at the
                        // current time set by getInstance.
                        try {
                            if (type == 's') {
                                size = Long.parseLong(val);
                            } else if (type == 'm') {
                                // The m fact counts seconds, so it is scaled by 1000 to the
                                // milliseconds the Calendar expects.
                                long lv = Long.parseLong(val) * 1000;
                                cal.setTimeInMillis(lv);
                            }
                        } catch (Throwable t2) {
                        }
                    }
                    FileMetadata2 dir = new FileMetadata2();
                    dir.path = name;
                    dir.date = cal;
                    dir.timestamp = size;
                    dir.version = isDir ? 1 : 0;
                    return dir;
                }
                // A line without a leading '+' or without a tab falls through to the final return
                // null.
                break;
            }
            case 1: {
                file = new FileMetadata2();
                // An unmatched line returns null, and the record created above is dropped.
                if (!matches(line)) {
                    return null;
                }

                // Group 1 is the type letter, groups 4 to 14 hold the three permission triples, 20
                // is the size, 21 and 22 are the date and the time-or-year, and 23 and 24 are the
                // name token and everything after it.
                String flags = group(1);
                String size = group(20);
                String tDate = group(21) + " " + group(22);
                String linkName = group(23);
                String linkDest = group(24);
                try {
                    // If the date does not parse, the text is logged under the PARSER tag, date
                    // stays unset and parsing goes on.
                    file.date = this.timestampParser.parseTimestamp(tDate);
                } catch (ParseException ignored) {
                    AppLogger.errorTagged("PARSER", tDate);
                }

                // name receives the raw line up to its first space. The pattern's required
                // whitespace after the permissions ensures a space exists.
                file.name = line.substring(0, line.indexOf(" "));
                char firstChar = flags.charAt(0);
                boolean isDevice = false;
                int type;
                // Block and character devices (b, c) get type 0 like plain files but are flagged
                // as devices. Links (l) and e share type 2. Any unlisted letter gets 3.
                switch (firstChar) {
                    case '-':
                        type = 0;
                        break;
                    case 'b':
                    case 'c':
                        isDevice = true;
                        type = 0;
                        break;
                    case 'd':
                        type = 1;
                        break;
                    case 'e':
                        type = 2;
                        break;
                    case 'f':
                        type = 0;
                        break;
                    case 'l':
                        type = 2;
                        break;
                    default:
                        type = 3;
                        break;
                }

                file.version = type;

                // Each pass reads one triple: owner, then group, then others. pos steps by 4
                // because each triple's own enclosing group comes before its three characters,
                // giving groups 4 to 6, 8 to 10 and 12 to 14.
                short i = 0;
                int pos = 4;
                while (i < 3) {
                    String read = group(pos);
                    file.setFlagBit(i, 0, !read.equals("-"));
                    read = group(pos + 1);
                    file.setFlagBit(i, 1, !read.equals("-"));
                    read = group(pos + 2);
                    // The execute bit is set only by a lowercase letter such as x, s or t. S, T, L
                    // and '-' leave it cleared.
                    file.setFlagBit(i, 2, !read.equals("-") && !Character.isUpperCase(read.charAt(0)));
                    i++;
                    pos += 4;
                }

                String major = "0";
                if (!isDevice) {
                    try {
                        Integer.parseInt(major);
                    } catch (NumberFormatException e) {
                    }
                }
                file.prefix = null;
                file.suffix = null;

                // The size group holds only digits, so a parse failure means overflow, and that
                // leaves timestamp at its default.
                try {
                    file.timestamp = Long.parseLong(size);
                } catch (NumberFormatException e) {
                }
                if (linkDest == null) {
                    file.path = linkName;
                } else {
                    // Joining the name token with the trailing text keeps names that contain
                    // spaces intact.
                    String combined = linkName + linkDest;
                    if (type == 2) {
                        // For a link, "foo -> /bar" splits into path "foo" and label "/bar",
                        // skipping the four characters of " -> ". Without an arrow, the whole text
                        // becomes the path.
                        int endIndex = combined.indexOf(" -> ");
                        if (endIndex == -1) {
                            file.path = combined;
                        } else {
                            file.path = combined.substring(0, endIndex);
                            file.label = combined.substring(endIndex + 4);
                        }
                    } else {
                        file.path = combined;
                    }
                }
                return file;
            }
            case 2: {
                file = new FileMetadata2();
                // For a NetWare line, group 1 is the type flag, 2 the bracketed rights, 3 the
                // owner, 4 the size, 5 the date and 9 the name. Groups 6 to 8 sit inside the date.
                if (matches(line)) {

                    String access = group(1);

                    String right = group(2);
                    String prefix = group(3);
                    String size = group(4);

                    String tDate = group(5);
                    String name = group(9);
                    try {
                        file.date = this.timestampParser.parseTimestamp(tDate);
                    } catch (ParseException ignored) {
                    }

                    if (access.trim().equals("d")) {
                        file.version = 1;
                    } else {
                        file.version = 0;
                    }

                    // The owner column is kept in prefix.
                    file.prefix = prefix;
                    file.path = name.trim();
                    // The size group holds only digits, so this throws out of parseLine only when
                    // the value overflows long.
                    file.timestamp = Long.parseLong(size.trim());

                    // Only R and W in the rights field set bits, the first two of permission set
                    // 0. All other rights letters are ignored.
                    if (right.contains("R")) {
                        file.setFlagBit(0, 0, true);
                    }
                    if (right.contains("W")) {
                        file.setFlagBit(0, 1, true);
                    }
                    return file;
                }
                break;
            }
            case 3: {
                file = new FileMetadata2();
                // For an OS/2 line, groups 1 to 6 are the size, the attribute, the directory
                // marker, the date, the time and the name. Date and time are joined with a space
                // to fit "MM-dd-yy HH:mm".
                if (matches(line)) {

                    String size = group(1);

                    String dir = group(2);

                    String dirType = group(3);

                    String tDate = group(4) + " " + group(5);

                    String name = group(6);
                    try {
                        file.date = this.timestampParser.parseTimestamp(tDate);
                    } catch (ParseException ignored) {

                    }

                    // The attribute group accepts any run of capitals, so DIR can land in either
                    // group 2 or group 3, and both are checked.
                    if (dirType.trim().equals("DIR") || dir.trim().equals("DIR")) {
                        file.version = 1;
                    } else {
                        file.version = 0;
                    }

                    file.path = name.trim();
                    file.timestamp = Long.parseLong(size.trim());
                    return file;
                }
                break;
            }
            default: {
                file = new FileMetadata2();
                String fileName;
                int type;
                boolean stripPath;
                // For an OS/400 line, the groups give the owner, an optional size, an optional
                // date and time, the object type and the name. For a *DIR named "/home/" the
                // stored path ends up as "home".
                if (matches(line)) {
                    String objAttr = group(1);
                    String size = group(2);
                    String tDate;
                    // Joining two absent groups would produce non-empty text. Keeping tDate empty
                    // lets the *MEM branch test for a missing date.
                    if (isNullOrEmpty(group(3)) && isNullOrEmpty(group(4))) {
                        tDate = "";
                    } else {
                        tDate = group(3) + " " + group(4);
                    }
                    String objType = group(5);
                    String name = group(6);
                    try {
                        file.date = this.timestampParser.parseTimestamp(tDate);
                    } catch (ParseException ignored) {
                    }

                    // Stream files and directories need both a size and a name. A *FILE is kept
                    // only if its name ends in .SAVF, in any case. A *MEM needs a name and must
                    // have no size and no date.
                    if (objType.equalsIgnoreCase("*STMF")) {
                        type = 0;
                        stripPath = true;
                        if (isNullOrEmpty(size) || isNullOrEmpty(name)) {
                            return null;
                        }
                        fileName = name;
                    } else if (objType.equalsIgnoreCase("*DIR")) {
                        type = 1;
                        stripPath = true;
                        if (isNullOrEmpty(size) || isNullOrEmpty(name)) {
                            return null;
                        }
                        fileName = name;
                    } else if (objType.equalsIgnoreCase("*FILE")) {
                        if (name == null || !name.toUpperCase(Locale.ROOT).endsWith(".SAVF")) {
                            return null;
                        }
                        type = 0;
                        stripPath = false;
                        fileName = name;
                    } else if (objType.equalsIgnoreCase("*MEM")) {
                        if (isNullOrEmpty(name) || !isNullOrEmpty(size) || !isNullOrEmpty(tDate)) {
                            return null;
                        }
                        type = 0;
                        stripPath = false;
                        // A member name uses '/' as its separator, which is converted to the local
                        // file separator, and the name is kept whole.
                        fileName = name.replace('/', java.io.File.separatorChar);
                    } else {
                        type = 3;
                        stripPath = true;
                        fileName = name;
                    }
                    file.version = type;
                    file.prefix = objAttr;
                    // A missing or non-numeric size makes Long.parseLong throw
                    // NumberFormatException, which leaves timestamp unchanged.
                    try {
                        file.timestamp = Long.parseLong(size);
                    } catch (NumberFormatException ignored) {
                    }

                    // The trailing slash is removed first so that stripping keeps the last real
                    // segment, e.g. "/home/" becomes "/home" and then "home".
                    if (fileName.endsWith("/")) {
                        fileName = fileName.substring(0, fileName.length() - 1);
                    }

                    // Only types with stripPath keep just the text after the last '/'. Save files
                    // and members keep the full name.
                    if (stripPath) {
                        int index = fileName.lastIndexOf('/');
                        if (index > -1) {
                            fileName = fileName.substring(index + 1);
                        }
                    }

                    file.path = fileName;
                    return file;
                }
                break;
            }
        }
        return null;
    }

    /**
     * Treats null and the empty string alike. A string of only whitespace counts as non-empty.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
