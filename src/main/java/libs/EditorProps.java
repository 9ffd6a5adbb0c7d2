package libs;

import android.graphics.Typeface;

/**
 * The settings of one code editor (CodeEditorView.props): colours, text size and typeface, wrap,
 * ruler, editing switches and the caret position to restore once the text is laid out.
 */
public class EditorProps {
	public int backgroundColor = 0xFFFFFFFF;
	/** The text colour and the base colour of the ruler numbers. */
	public int highlightColor = 0xFF212121;
	/** The band behind the caret's row. */
	public int textColor = 0x14000000;
	public int cursorColor = 0xFF1E88E5;
	public int gutterColor = 0xFF1E88E5;
	public int lineHighlightColor = 0x201E88E5;
	public int rulerColor = 0xFFEEEEEE;
	public int selectionColor = 0x551E88E5;
	public int lineColor;
	public int paperLineColor;
	public int gridColor;
	public int thumbColor;
	public int textSize = 14;
	public int tabSize = 4;
	public Typeface typeface;
	public boolean monospace = true;
	public boolean boldStyle;
	public boolean wrap;
	public boolean lineNumbers = true;
	public boolean editable;
	public boolean autoIndent = true;
	public boolean autoComplete;
	public boolean allowSpellCheck;
	public boolean showWhitespace;
	public boolean highlightLine;
	public boolean tabAsSpace;
	public boolean insertMode = true;
	public boolean compact;
	public boolean trim;
	/** A .txt file: passed to the EditorView as its capitalize-sentences switch. */
	public boolean plainText;
	/** The syntax to highlight as, or empty for the one the file name gives. */
	public String highlight = "";
	/** Offset to select once laid out: Integer.MAX_VALUE is the end, -1 none. */
	public int pendingSelection = -1;
}
