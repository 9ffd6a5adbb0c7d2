/*
 * Holds a numeric reply code plus its message lines. It can join the lines, test for a code in the
 * 200 range, and print the reply in two formats.
 */
package libs;

public final class FtpReply extends StringBuilders
{
    public final String[] messages;
    public final int replyCode;

    public FtpReply(int replyCode, String[] messages)
    {
        this.replyCode = replyCode;
        this.messages = messages;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof FtpReply)
        {
            FtpReply reply = (FtpReply) other;
            // Arrays use identity equals, so two replies are equal only when they share the same
            // messages array object; equal lines in different arrays do not match.
            return replyCode == reply.replyCode
                    && (messages == reply.messages || (messages != null && messages.equals(reply.messages)));
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Agrees with equals: the array's identity hash is added to the code times 31.
        return (replyCode * 31) + (messages == null ? 0 : messages.hashCode());
    }

    public String getText()
    {
        StringBuilder builder = new StringBuilder();
        // Lines are joined with a newline between them and none at the end. messages must be
        // non-null, and an empty array yields an empty string.
        for (int i = 0; i < messages.length; i++)
        {
            builder.append(messages[i]);
            if (i != messages.length - 1)
            {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    public boolean isSuccess()
    {
        // Subtracting 200 turns the range test into one check: 226 gives 26 and true, while 331
        // gives 131 and false.
        int code = replyCode - 200;
        return code >= 0 && code < 100;
    }

    @Override
    public String toString()
    {
        Object[] objects = new Object[]{replyCode, messages};
        // The keys split into a and b, and each is paired by index with the code and the array.
        // The array prints in its default type-and-hash form.
        String[] keys = "a;b".length() == 0 ? new String[0] : "a;b".split(";");
        StringBuilder builder = new StringBuilder(FtpReply.class.getSimpleName());
        builder.append("[");
        for (int i = 0; i < keys.length; i++)
        {
            builder.append(keys[i]);
            builder.append("=");
            builder.append(objects[i]);
            if (i != keys.length - 1)
            {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    public String getSummary()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("Reply code=").append(replyCode);
        builder.append(", messages=");
        StringBuilder details = new StringBuilder();
        // Unlike getText, this joins lines with single spaces; an empty array leaves the messages
        // part blank.
        if (messages.length > 0)
        {
            details.append(messages[0]);
            for (int i = 1; i < messages.length; i++)
            {
                details.append(" ").append(messages[i]);
            }
        }
        builder.append(details.toString());
        return builder.toString();
    }
}
