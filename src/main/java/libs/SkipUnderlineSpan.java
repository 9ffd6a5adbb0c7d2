package libs;

import android.text.style.UnderlineSpan;

/**
 * An underline the editor draws itself. Unlike the input method's underlines, which
 * MiEditor.removeStaleSpans keeps, it is removed with the editor's other stale spans.
 */
public class SkipUnderlineSpan extends UnderlineSpan {
}
