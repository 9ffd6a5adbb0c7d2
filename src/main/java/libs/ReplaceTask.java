/*
 * Runnable that holds one of two jobs, picked by the mode byte each constructor sets, in shared
 * generic fields that run casts back. Mode 0 replaces every match of a query in a code editor's
 * text buffer, writes the new content back and posts a task to the position just after the last
 * replacement; if nothing matches or anything throws, it shows a toast instead. Mode 1 opens a
 * password dialog for a file entry and passes its PasswordCallback the same activity, entry,
 * helper, callback and both flags.
 */
package libs;

import android.app.Activity;
import android.view.KeyEvent;

import com.fenbemex.activities.CodeEditorActivity;

import com.fenbemex.beta.R;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReplaceTask implements Runnable
{
    /**
     * 0 means the editor replace job and 1 the password dialog job; run sends every nonzero value
     * to the latter.
     */
    public final byte   mode;
    public final Object owner;
    public final KeyEvent.Callback target;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final Object subject;
    public final Object extra;

    public ReplaceTask(CodeEditorActivity activity, CodeEditorView editor, String query, String replacement, boolean matchCase, boolean regex)
    {
        this.mode = 0;
        this.owner = activity;
        this.target = editor;
        this.subject = query;
        this.firstFlag = matchCase;
        this.secondFlag = regex;
        this.extra = replacement;
    }

    public ReplaceTask(Activity activity, FileEntry7 entry, MediaMetadataHelper helper, FinishCallback callback, boolean firstFlag, boolean secondFlag)
    {
        this.mode = 1;
        this.owner = helper;
        this.target = activity;
        this.subject = entry;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.extra = callback;
    }

    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
            {
                CodeEditorActivity activity = (CodeEditorActivity)this.owner;
                CodeEditorView editor = (CodeEditorView)this.target;
                String query = (String)this.subject;
                String replacement = (String)this.extra;
                boolean matchCase = this.firstFlag;
                boolean regex = this.secondFlag;
                int position;
                // Leaving this block normally, after a toast, sets position to -1 so no caret task
                // is posted; only the break after a successful write skips that reset.
                done:
                {
                    try
                    {
                        TextBuffer textBuffer = editor.getText();
                        // Other code that locks the same buffer cannot change it between reading
                        // the content and writing the result.
                        synchronized (textBuffer)
                        {
                            // Outside regex mode, $ and \ in the replacement are quoted so they
                            // are inserted as literal characters.
                            String quotedReplacement = regex ? replacement : Matcher.quoteReplacement(replacement);
                            // Only a regex replacement holding $ or \ can insert text whose length
                            // differs from the replacement string's own length.
                            boolean hasGroupRefs = regex && (replacement.contains("$") || replacement.contains("\\"));
                            String content = textBuffer.getContent();
                            // Plain-text searches are literal and follow the match-case option
                            int flags = !regex ? (Pattern.LITERAL | Pattern.COMMENTS | (!matchCase ? Pattern.CASE_INSENSITIVE : 0)) : !matchCase ? Pattern.CASE_INSENSITIVE : 0;
                            // With LITERAL set, COMMENTS has no effect, so spaces and # in a plain
                            // query match as written.
                            Matcher matcher = Pattern.compile(query, flags).matcher(content);
                            // The starting capacity is capped at 100000 chars; the buffer still
                            // grows past that when needed.
                            StringBuffer buffer = new StringBuffer(Math.min(content.length(), 100000));
                            position = 0;
                            int offset = 0;
                            boolean found = false;
                            while (matcher.find())
                            {
                                found = true;
                                int start = matcher.start();
                                // Equals end minus start, the length of the matched text.
                                int matchLength = content.substring(start, matcher.end()).length();
                                // Copies the text since the previous match, then the replacement,
                                // into the buffer.
                                matcher.appendReplacement(buffer, quotedReplacement);
                                int replacedLength;
                                if (hasGroupRefs)
                                {
                                    // Expand group references to get the length of the inserted text
                                    StringBuilder builder = new StringBuilder();
                                    // A $ sets escaped, which stays set until a character that is
                                    // not a digit arrives; the $ itself adds nothing.
                                    boolean escaped = false;
                                    for (int index = 0; index < replacement.length(); index++)
                                    {
                                        int ch = replacement.charAt(index);
                                        // A backslash copies the following character as is and
                                        // skips over it.
                                        if (ch == '\\')
                                            builder.append(replacement.charAt(++index));
                                        else if (ch == '$')
                                            escaped = true;
                                        else
                                        {
                                            // While escaped, each digit adds that one-digit
                                            // group's text, so "$1-" adds group 1 and then "-";
                                            // any other character adds itself and ends the escape.
                                            if (ch >= '0' && ch <= '9' && escaped)
                                                builder.append(matcher.group(ch - '0'));
                                            else
                                            {
                                                builder.append((char)ch);
                                                escaped = false;
                                            }
                                        }
                                    }
                                    replacedLength = builder.toString().length();
                                }
                                else
                                    replacedLength = replacement.length();
                                // offset is the running length change. For "aXbX" with query X and
                                // replacement YY: the first match gives offset 1 and position 3;
                                // the second gives offset 2 and position 6, the end of "aYYbYY".
                                offset += replacedLength - matchLength;
                                position = start + offset + matchLength;
                            }
                            if (found)
                            {
                                // appendTail adds the text after the last match before the whole
                                // result replaces the editor content.
                                editor.setTextContent("" + matcher.appendTail(buffer));
                                break done;
                            }
                            ToastUtils.show(activity, R.string.not_found, 0, false);
                        }
                    }
                    catch (Throwable throwable)
                    {
                        AppLogger.errorTagged("CodeEditorAct", StringUtils2.describe(throwable));
                        ToastUtils.show(activity, R.string.failed, 0, false);
                    }
                    // Reached only when nothing matched or an exception was caught.
                    position = -1;
                }
                if (position >= 0)
                    activity.uiHandler.post(new ViewTask(editor, position, (byte)0));
                // Runs on every path, whether or not anything was replaced.
                editor.refreshLayout();
                return;
            }
            // Every mode other than 0 ends up here.
            default:
            {
                MediaMetadataHelper helper = (MediaMetadataHelper)this.owner;
                Activity activity = (Activity)this.target;
                FileEntry7 entry = (FileEntry7)this.subject;
                boolean firstFlag = this.firstFlag;
                boolean secondFlag = this.secondFlag;
                FinishCallback callback = (FinishCallback)this.extra;
                MediaMetadataHelper.showPasswordDialog(activity, new PasswordCallback(activity, entry, helper, callback, firstFlag, secondFlag));
                return;
            }
        }
    }
}
