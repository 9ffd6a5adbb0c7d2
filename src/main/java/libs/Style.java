package libs;

import java.util.Locale;

/**
 * A subtitle style: its key, the text colour as RRGGBBAA hex, and the italic and underline flags.
 * The class also serves as the unchecked error that wraps an IOException while a theme is read.
 */
public class Style extends RuntimeException {
	/** Numbers the styles that a subtitle file leaves unnamed. */
	public static int counter;
	public String id;
	public String color = "ffffffff";
	public String backgroundColor = "00000000";
	public String fontFamily;
	public String fontSize;
	public boolean italic;
	public boolean bold;
	public boolean underline;
	/** "bottom-left" or "bottom-right" when the text is not centred. */
	public String textAlign;

	public Style(String id) {
		super(id, null, false, false);
		this.id = id;
	}

	/** A style named id that starts as a copy of parent. */
	public Style(String id, Style parent) {
		this(id);
		color = parent.color;
		backgroundColor = parent.backgroundColor;
		fontFamily = parent.fontFamily;
		fontSize = parent.fontSize;
		italic = parent.italic;
		bold = parent.bold;
		underline = parent.underline;
		textAlign = parent.textAlign;
	}

	public Style(String message, Throwable cause, byte kind) {
		super(message, cause);
	}

	public final Style copy(String newId) {
		Style s = new Style(newId);
		s.color = color;
		s.backgroundColor = backgroundColor;
		s.fontFamily = fontFamily;
		s.fontSize = fontSize;
		s.italic = italic;
		s.bold = bold;
		s.underline = underline;
		s.textAlign = textAlign;
		return s;
	}

	/**
	 * The RRGGBBAA hex of a colour given as "name" (white, green, blue, cyan, red, yellow, magenta,
	 * black), "&HBBGGRR" or "&HAABBGGRR" (the alpha there counts transparency), or "h" hex RRGGBB;
	 * white when it can't be read.
	 */
	public static String resolveColor(String format, String value) {
		String v = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
		if ("name".equals(format)) {
			switch (v) {
				case "black": return "000000ff";
				case "green": return "00ff00ff";
				case "blue": return "0000ffff";
				case "cyan": return "00ffffff";
				case "red": return "ff0000ff";
				case "yellow": return "ffff00ff";
				case "magenta": return "ff00ffff";
				default: return "ffffffff";
			}
		}
		if ("&HBBGGRR".equals(format) || "&HAABBGGRR".equals(format)) {
			String hex = v.startsWith("&h") ? v.substring(2) : v;
			hex = hex.endsWith("&") ? hex.substring(0, hex.length() - 1) : hex;
			while (hex.length() < 8) {
				hex = "0" + hex;
			}
			int alpha = 255 - Integer.parseInt(hex.substring(0, 2), 16);
			return hex.substring(6, 8) + hex.substring(4, 6) + hex.substring(2, 4) + String.format(Locale.ROOT, "%02x", alpha);
		}
		if ("h".equals(format) && v.matches("#?[0-9a-f]{6}")) {
			return v.replace("#", "") + "ff";
		}
		return "ffffffff";
	}
}
