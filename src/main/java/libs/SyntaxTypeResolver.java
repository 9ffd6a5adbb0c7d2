package libs;

import java.util.regex.Pattern;

/**
 * The text editor's syntax types and the patterns its highlighter applies. Type 0 highlights
 * nothing and type 1 picks a type from the file's extension; the others each name a language,
 * whose patterns are applied in order, so a later one (comments, strings) colours over an
 * earlier one.
 */
public final class SyntaxTypeResolver {
	private SyntaxTypeResolver() {
	}

	public static final Pattern NUMBERS = Pattern.compile("\\b(?:0[xX][0-9a-fA-F]+|\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?)[fFdDlL]?\\b");
	public static final Pattern STRINGS = Pattern.compile("\"(?:[^\"\\\\\\n]|\\\\.)*\"");
	public static final Pattern CHARS = Pattern.compile("'(?:[^'\\\\\\n]|\\\\.)*'");
	public static final Pattern LINE_COMMENTS = Pattern.compile("//.*");
	public static final Pattern BLOCK_COMMENTS = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
	public static final Pattern DOC_COMMENTS = Pattern.compile("/\\*\\*.*?\\*/", Pattern.DOTALL);
	public static final Pattern HASH_COMMENTS = Pattern.compile("(?<![\\w$\\\\])#.*");
	public static final Pattern XML_COMMENTS = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
	public static final Pattern SYMBOLS = Pattern.compile("[-+*/%=<>!&|^~?:;,.(){}\\[\\]]");
	public static final Pattern TYPES = Pattern.compile("\\b[A-Z][a-z0-9_]\\w*\\b");
	public static final Pattern KEYWORDS = Pattern.compile("\\b(?:if|else|elif|for|foreach|while|do|switch|case|default|break|continue|return|function|def|class|new|try|catch|except|finally|throw|throws|raise|import|from|package|namespace|use|var|let|in|is|not|and|or|then|fi|done|esac|struct|enum|interface|extends|implements|goto|sizeof|typedef|lambda|pass|yield|with|as|echo|global|instanceof|typeof|delete"
			+ "|(?i:select|insert|update|from|where|create|table|drop|alter|join|left|right|inner|outer|into|values|order|group|by|having|limit|primary|key|index|union|distinct))\\b");
	public static final Pattern MODIFIERS = Pattern.compile("\\b(?:public|private|protected|internal|static|final|abstract|synchronized|volatile|transient|native|const|extern|inline|virtual|override|async|await|readonly)\\b");
	public static final Pattern CONSTANTS = Pattern.compile("\\b(?:true|false|null|nil|None|True|False|NULL|undefined|this|self|super|[A-Z][A-Z0-9_]+)\\b");
	public static final Pattern FUNCTIONS = Pattern.compile("\\b[A-Za-z_]\\w*(?=\\s*\\()");
	public static final Pattern VARIABLES = Pattern.compile("\\$\\{?[A-Za-z_]\\w*\\}?");
	public static final Pattern BUILTINS = Pattern.compile("\\b(?:int|long|short|byte|char|float|double|boolean|bool|void|string|String|unsigned|signed|auto|print|len|range|str|list|dict|set|tuple|printf|cd|ls|export|source|read|test)\\b");
	public static final Pattern ANNOTATIONS = Pattern.compile("@[A-Za-z_][\\w.]*");
	public static final Pattern TAGS = Pattern.compile("</?[A-Za-z_][\\w:.-]*|/?>|<\\?\\w*|\\?>");
	public static final Pattern ATTRIBUTES = Pattern.compile("\\b[A-Za-z_][\\w:.-]*(?=\\s*=)");
	public static final Pattern ATTRIBUTE_VALUES = Pattern.compile("(?<==)\\s*(?:\"[^\"]*\"|'[^']*')");
	public static final Pattern PROPERTIES = Pattern.compile("(?:^[ \\t]*[\\w.-]+|\"[^\"\\n]*\"|[\\w-]+)(?=\\s*[=:])", Pattern.MULTILINE);
	public static final Pattern LINKS = Pattern.compile("\\b(?:https?|ftp)://[^\\s\"'<>)]+");
	public static final Pattern BOLD = Pattern.compile("\\*\\*[^*\\n]+\\*\\*|__[^_\\n]+__");
	public static final Pattern BOLD_SYMBOLS = Pattern.compile("^#{1,6}\\s.*", Pattern.MULTILINE);
	public static final Pattern ITALIC_SYMBOLS = Pattern.compile("(?<![*\\w])\\*[^*\\n]+\\*(?!\\*)|(?<![_\\w])_[^_\\n]+_(?![_\\w])");

	/**
	 * All 13 types: none, auto, C, CSS, Java and JavaScript, JSON, XML and HTML, Markdown, PHP,
	 * properties, Python, shell, SQL.
	 */
	public static int[] values() {
		return new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
	}

	public static int[] typeIds() {
		return values();
	}

	public static String nameOf(int type) {
		switch (type) {
			case 0:
				return "None";
			case 2:
				return "C/C++";
			case 3:
				return "CSS";
			case 4:
				return "Java/JavaScript";
			case 5:
				return "JSON";
			case 6:
				return "XML/HTML";
			case 7:
				return "Markdown";
			case 8:
				return "PHP";
			case 9:
				return "Properties";
			case 10:
				return "Python";
			case 11:
				return "Shell";
			case 12:
				return "SQL";
			default:
				return "Auto";
		}
	}

	public static String typeName(int type) {
		return nameOf(type);
	}

	/**
	 * The patterns a type highlights, in the order they are applied; none for types 0 and 1.
	 */
	public static Pattern[] patternsOf(int type) {
		switch (type) {
			case 2:
				return new Pattern[]{SYMBOLS, NUMBERS, TYPES, BUILTINS, KEYWORDS, MODIFIERS, CONSTANTS, FUNCTIONS, CHARS, STRINGS, LINE_COMMENTS, BLOCK_COMMENTS};
			case 3:
				return new Pattern[]{SYMBOLS, NUMBERS, PROPERTIES, STRINGS, BLOCK_COMMENTS};
			case 4:
				return new Pattern[]{SYMBOLS, NUMBERS, TYPES, BUILTINS, KEYWORDS, MODIFIERS, CONSTANTS, FUNCTIONS, ANNOTATIONS, CHARS, STRINGS, LINE_COMMENTS, BLOCK_COMMENTS, DOC_COMMENTS, LINKS};
			case 5:
				return new Pattern[]{SYMBOLS, NUMBERS, CONSTANTS, STRINGS, PROPERTIES};
			case 6:
				return new Pattern[]{TAGS, ATTRIBUTES, ATTRIBUTE_VALUES, XML_COMMENTS, LINKS};
			case 7:
				return new Pattern[]{BOLD_SYMBOLS, ITALIC_SYMBOLS, BOLD, LINKS};
			case 8:
				return new Pattern[]{SYMBOLS, NUMBERS, KEYWORDS, MODIFIERS, CONSTANTS, FUNCTIONS, VARIABLES, TAGS, CHARS, STRINGS, LINE_COMMENTS, HASH_COMMENTS, BLOCK_COMMENTS};
			case 9:
				return new Pattern[]{PROPERTIES, HASH_COMMENTS, LINKS};
			case 10:
				return new Pattern[]{SYMBOLS, NUMBERS, BUILTINS, KEYWORDS, CONSTANTS, FUNCTIONS, ANNOTATIONS, CHARS, STRINGS, HASH_COMMENTS};
			case 11:
				return new Pattern[]{SYMBOLS, NUMBERS, KEYWORDS, BUILTINS, VARIABLES, CHARS, STRINGS, HASH_COMMENTS};
			case 12:
				return new Pattern[]{SYMBOLS, NUMBERS, KEYWORDS, CHARS, STRINGS, BLOCK_COMMENTS};
			default:
				return new Pattern[0];
		}
	}
}
