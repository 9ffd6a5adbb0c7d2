/*
 * Static helpers that map small ordinal codes to fixed names and append values to a caller's
 * StringBuilder. The name and flag lookups are plain switches, so a code outside the listed range
 * ends in `throw null`, which raises a NullPointerException instead of returning a default. The
 * append helpers write into the builder they are given, so the caller's builder keeps the added
 * text after the call. Three of the four also return the builder's full contents as a string.
 */
package libs;

import com.fenbemex.widgets.MiEditText;

/**
 * Static helpers for signal and status names and string building.
 */
public abstract class ErrorUtils
{
    /**
     * Walks the ordinals from StringUtils.ordinals(14), turns each one into its name, and returns
     * at the first name equal to string. The comparison is name.equals(string), so a null string
     * never matches.
     */
    public static void checkSignalName(String string)
    {
        final int[] enums = StringUtils.ordinals(14);
        for (int i = 0, len = enums.length; i < len; i++)
        {
            final String name;
            switch (enums[i])
            {
                case 1:
                    name = "ABRT";
                    break;
                case 2:
                    name = "ALRM";
                    break;
                case 3:
                    name = "FPE";
                    break;
                case 4:
                    name = "HUP";
                    break;
                case 5:
                    name = "ILL";
                    break;
                case 6:
                    name = "INT";
                    break;
                case 7:
                    name = "KILL";
                    break;
                case 8:
                    name = "PIPE";
                    break;
                case 9:
                    name = "QUIT";
                    break;
                case 10:
                    name = "SEGV";
                    break;
                case 11:
                    name = "TERM";
                    break;
                case 12:
                    name = "USR1";
                    break;
                case 13:
                    name = "USR2";
                    break;
                case 14:
                    name = "UNKNOWN";
                    break;
                default:
                    // An ordinal outside 1 to 14 stops the scan with a NullPointerException.
                    throw null;
            }
            
            if (name.equals(string))
                return;
        }
    }
    
    /**
     * Maps index 1, 2, 3 and 4 to 0, 1, 2 and 4, widened to long. For example, indexToFlag(3)
     * returns 2L. Any other index throws a NullPointerException.
     */
    public static final long indexToFlag(int index)
    {
        int flag;
        switch (index)
        {
            case 1:
                flag = 0;
                break;
            case 2:
                flag = 1;
                break;
            case 3:
                flag = 2;
                break;
            case 4:
                flag = 4;
                break;
            default:
                throw null;
        }
        return flag;
    }
    
    /**
     * Maps codes 1 to 33 to status names, for example errorName(4) returns NO_SUCH_FILE. Codes
     * outside that range, including 0, throw a NullPointerException.
     */
    public static String errorName(int errorCode)
    {
        final String name;
        switch (errorCode)
        {
            case 1:
                name = "UNKNOWN";
                break;
            case 2:
                name = "OK";
                break;
            case 3:
                name = "EOF";
                break;
            case 4:
                name = "NO_SUCH_FILE";
                break;
            case 5:
                name = "PERMISSION_DENIED";
                break;
            case 6:
                name = "FAILURE";
                break;
            case 7:
                name = "BAD_MESSAGE";
                break;
            case 8:
                name = "NO_CONNECTION";
                break;
            case 9:
                name = "CONNECITON_LOST";
                break;
            case 10:
                name = "OP_UNSUPPORTED";
                break;
            case 11:
                name = "INVALID_HANDLE";
                break;
            case 12:
                name = "NO_SUCH_PATH";
                break;
            case 13:
                name = "FILE_ALREADY_EXISTS";
                break;
            case 14:
                name = "WRITE_PROTECT";
                break;
            case 15:
                name = "NO_MEDIA";
                break;
            case 16:
                name = "NO_SPACE_ON_FILESYSTEM";
                break;
            case 17:
                name = "QUOTA_EXCEEDED";
                break;
            case 18:
                name = "UNKNOWN_PRINCIPAL";
                break;
            case 19:
                name = "LOCK_CONFLICT";
                break;
            case 20:
                name = "DIR_NOT_EMPTY";
                break;
            case 21:
                name = "NOT_A_DIRECTORY";
                break;
            case 22:
                name = "INVALID_FILENAME";
                break;
            case 23:
                name = "LINK_LOOP";
                break;
            case 24:
                name = "CANNOT_DELETE";
                break;
            case 25:
                name = "INVALID_PARAMETER";
                break;
            case 26:
                name = "FILE_IS_A_DIRECTORY";
                break;
            case 27:
                name = "BYTE_RANGE_LOCK_CONFLICT";
                break;
            case 28:
                name = "BYTE_RANGE_LOCK_REFUSED";
                break;
            case 29:
                name = "DELETE_PENDING";
                break;
            case 30:
                name = "FILE_CORRUPT";
                break;
            case 31:
                name = "OWNER_INVALID";
                break;
            case 32:
                name = "GROUP_INVALID";
                break;
            case 33:
                name = "NO_MATCHING_BYTE_RANGE_LOCK";
                break;
            default:
                throw null;
        }
        return name;
    }
    
    public static int sumFour(int a, int b, int c, int d)
    {
        // The sum uses int arithmetic, so a total beyond Integer.MAX_VALUE wraps to a negative
        // value without any error.
        return a+b+c+d;
    }
    
    /**
     * Appends the string LocaleHelper gives for val, then string. It returns everything the
     * builder holds, including any text it had before the call.
     */
    public static String appendInt(int val, String string, StringBuilder sb)
    {
        sb.append(LocaleHelper.getString(val));
        sb.append(string);
        return sb.toString();
    }
    
    public static String appendEditableText(android.widget.EditText editText, StringBuilder sb, String string)
    {
        // The cast selects append(Object), which goes through String.valueOf, so a null getText()
        // result is appended as the text null.
        sb.append((Object)editText.getText());
        sb.append(string);
        return sb.toString();
    }
    
    public static String appendExceptionMessage(Exception e, StringBuilder sb)
    {
        // A null message is appended as the four characters null.
        sb.append(e.getMessage());
        return sb.toString();
    }
    
    /**
     * Unlike the other helpers this returns nothing, so the result exists only in sb. It holds the
     * hex text built from the two fields, followed by string.
     */
    public static void appendCode(int field1, int field2, StringBuilder sb, String string)
    {
        sb.append(HexUtils.toHexString(field1, field2));
        sb.append(string);
    }
}
