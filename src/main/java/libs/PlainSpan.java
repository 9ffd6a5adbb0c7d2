package libs;

import android.text.style.UnderlineSpan;

/**
 * The underline the highlighter puts under links. Being its own type, it is told apart from the
 * user's underlines and dropped with the other highlight spans when the text is highlighted again.
 */
public final class PlainSpan extends UnderlineSpan {
}
