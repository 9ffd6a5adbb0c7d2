/*
 * Runs editor work on a caller-chosen Looper, and the type set at construction decides what a
 * message means. With type 0, message.obj is a MiEditor and message.what selects the action. Code
 * 100 re-highlights the visible text on a background thread. Code 200 refreshes search matches,
 * 300 drops cached line starts and redraws, and 400 refreshes the status from the selection; other
 * codes do nothing. Any other type disables the editor and posts a ContentUpdateRunnable that
 * carries the "content" string from the message data.
 */
package libs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.widgets.MiEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class EditorHandler extends Handler {
    public final byte type;
    public final TextEditorActivity activity;

    public EditorHandler(TextEditorActivity activity, Looper looper, byte i) {
        super(looper);
        type = i;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (type) {
            case 0: {
                MiEditor uTextView2 = (MiEditor) message.obj;
                int what = message.what;
                TextEditorActivity activity2 = activity;
                switch (what) {
                    case 100: {
                        int zero = TextEditorActivity.ZERO;
                        // maxHistory is read as the syntax type. A value of 0 skips highlighting,
                        // 1 asks for detection from the file extension, and any other value is
                        // used as it is.
                        int syntaxType = uTextView2.maxHistory;
                        if (syntaxType != 0) {
                            if (syntaxType == 1) {
                                // Picks the syntax type whose extensions contain the file's, else keeps 1
                                String fileName = uTextView2.file.extension;
                                // Scans the first 13 values of SyntaxTypeResolver.values() and
                                // takes the first one whose list holds the lowercased extension.
                                // For example, "HPP" becomes "hpp" and matches the list of case 2.
                                // If nothing matches, the type falls back to 1.
                                int[] types = SyntaxTypeResolver.values();
                                int index = 0;
                                while (true) {
                                    if (index >= 13) {
                                        syntaxType = 1;
                                        break;
                                    }
                                    syntaxType = types[index];
                                    List extensions;
                                    switch (syntaxType) {
                                        case 2:
                                            extensions = Arrays.asList("c", "cc", "cxx", "cpp", "c++", "cp", "hpp", "h", "hh");
                                            break;
                                        case 3:
                                            extensions = Collections.singletonList("css");
                                            break;
                                        case 4:
                                            extensions = Arrays.asList("java", "js", "jsp");
                                            break;
                                        case 5:
                                            extensions = Arrays.asList("json", "micfg", "mic");
                                            break;
                                        case 6:
                                            extensions = Arrays.asList("xml", "htm", "html", "xhtml", "opml");
                                            break;
                                        case 7:
                                            extensions = Arrays.asList("md", "markdown", "mdown");
                                            break;
                                        case 8:
                                            extensions = Collections.singletonList("php");
                                            break;
                                        case 9:
                                            extensions = Collections.singletonList("prop");
                                            break;
                                        case 10:
                                            extensions = Collections.singletonList("py");
                                            break;
                                        case 11:
                                            extensions = Arrays.asList("sh", "bash", "zsh", "csh", "tcsh", "fish", "ksh");
                                            break;
                                        case 12:
                                            extensions = Arrays.asList("sql", "ndf", "ldf", "mdf");
                                            break;
                                        default:
                                            extensions = new ArrayList();
                                            break;
                                    }
                                    // Locale.ROOT makes the lowercasing independent of the device
                                    // locale, so the comparison with the lists gives the same
                                    // result everywhere.
                                    if (extensions.contains(fileName.toLowerCase(Locale.ROOT))) {
                                        break;
                                    }
                                    ++index;
                                }
                            }

                            // cancelUpdate is called before the text is replaced and before a new
                            // task is stored in updateThread.
                            activity2.cancelUpdate();
                            Editable text = uTextView2.getText();
                            // suppressLayout is set while the text is replaced. Each exit that
                            // starts no task sets it back to false, while the path that starts a
                            // task leaves it set.
                            uTextView2.suppressLayout = true;
                            uTextView2.replaceTextSilently(text);
                            Layout layout = uTextView2.getLayout();
                            if (text.length() == 0 || layout == null) {
                                uTextView2.suppressLayout = false;
                            } else {
                                int line1 = layout.getLineForVertical(uTextView2.getScrollView().getScrollY());
                                int scrollBottom = uTextView2.getScrollView().getScrollY() + uTextView2.getScrollView().getHeight();
                                int line2 = layout.getLineForVertical(scrollBottom);
                                int startLine = Math.max(0, line1 - 1);
                                int endLine = Math.min(layout.getLineCount() - 1, line2 + 1);
                                // lowerBound holds the end character offset of the range, capped
                                // at the text length. highlightStart is the start of startLine,
                                // bounded through AppUtils4.clampInt using 0 and that end offset.
                                int lowerBound = Math.min(text.length(), layout.getLineEnd(endLine));
                                int highlightStart = AppUtils4.clampInt(0, lowerBound, layout.getLineStart(startLine));
                                // An empty or inverted range has nothing to colour, so no thread
                                // is started for it.
                                if (lowerBound <= highlightStart) {
                                    uTextView2.suppressLayout = false;
                                } else {
                                    activity2.updateThread = new InterruptibleThread(new HighlightTask(activity2, syntaxType, uTextView2, text, highlightStart, lowerBound));
                                    activity2.updateThread.start();
                                }
                            }
                        }
                        break;
                    }
                    case 200: {
                        int zero = TextEditorActivity.ZERO;
                        // Matches are refreshed only while a search is active, starting from the
                        // cursor position.
                        if (activity2.searchState != null) {
                            Editable text = uTextView2.getText();
                            activity2.findMatches(uTextView2.getSelectionStart(), text);
                            activity2.updateFindStatus();
                        }
                        break;
                    }
                    case 300: {
                        int zero = TextEditorActivity.ZERO;
                        // This branch checks the editor for null; the other branches use
                        // message.obj directly.
                        if (uTextView2 != null) {
                            uTextView2.lineStarts = null;
                            uTextView2.invalidate();
                        }
                        break;
                    }
                    case 400: {
                        int zero = TextEditorActivity.ZERO;
                        activity2.updateStatus(uTextView2.getSelectionStart(), uTextView2.getSelectionEnd(), uTextView2);
                        break;
                    }
                }
                return;
            }
            default: {
                MiEditor uTextView = (MiEditor) message.obj;
                // Disables the editor and queues the content update onto the view's thread with
                // post. The text is read from the Bundle key "content".
                uTextView.setEnabled(false);
                String tmpStr = message.getData().getString("content");
                uTextView.post(new ContentUpdateRunnable(this, uTextView, tmpStr));
                return;
            }
        }
    }
}
