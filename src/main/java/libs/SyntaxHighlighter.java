/*
 * Picks a language key from a file label's extension or from fallbacks, builds a LanguageLexer for
 * it, and turns the lexer's decoration class names into HighlightToken spans coloured with
 * caller-supplied styles. The constructor must succeed in creating the lexer for highlight to
 * produce anything. If it fails, the parser stays null and highlight returns an empty list.
 */
package libs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class SyntaxHighlighter {

	public LanguageLexer parser;
	public java.lang.String language;
	public int keywordStyle;
	public int commentStyle;
	public int declarationStyle;
	public int punctuationStyle;
	public int typeStyle;
	public int literalStyle;
	public int styleMode = -1;
	public boolean knownLanguage;

	public SyntaxHighlighter(java.lang.String langLabel, java.lang.String langName, int[] styles) {
		// take care of language
		int idx = langLabel.lastIndexOf('.');
		if (idx >= 0) {
			language = langLabel.substring(idx + 1).toLowerCase(Locale.ROOT);
		}

		// A label with no extension, or one ending in a dot, falls back to name rules and then to
		// a check on the second argument.
		if (StringUtils2.isEmpty(language)) {
			if ("gradlew".equalsIgnoreCase(langLabel)) {
				language = "bash";
			} else if ("makefile".equalsIgnoreCase(langLabel)) {
				language = langLabel;
			} else {
				// Text whose first non-blank character is '<' is treated as generic markup;
				// anything else is treated as generic code.
				if (Pattern.compile("^\\s*<").matcher(langName).find()) {
					language = "default-markup";
				} else {
					language = "default-code";
				}
			}
		}

		// take care of parser
		try {
			parser = new LanguageLexer(language);
		} catch (Throwable e) {
			AppLogger.errorFormat("PrettifyParser", "REGISTER", StringUtils2.describe(e));
			return;
		}

		knownLanguage = parser.markupLanguages.contains(language);

		// '>' for markup languages, ':' for Python, '{' otherwise
		styleMode = !knownLanguage ? (("py".equals(language) || "python".equals(language)) ? 58 : 123) : 62;

		// The styles array must hold at least six entries, in this order, or indexing throws.
		keywordStyle = styles[0];
		commentStyle = styles[1];
		declarationStyle = styles[2];
		punctuationStyle = styles[3];
		typeStyle = styles[4];
		literalStyle = styles[5];

	}

	/**
	 * Maps display names to language keys in insertion order; several names share one key, such as
	 * "ml" for F#, OCaml and SML.
	 */
	public static LinkedHashMap languageExtensions() {
		LinkedHashMap languageExts = new LinkedHashMap();
		languageExts.put("Assembly (apollo,agc,aea)", "apollo");
		languageExts.put("Bash", "bsh");
		languageExts.put("Basic", "basic");
		languageExts.put("C", "c");
		languageExts.put("C#", "cs");
		languageExts.put("C++", "cpp");
		languageExts.put("CSS", "css");
		languageExts.put("Clojure", "clj");
		languageExts.put("Coffee", "coffee");
		languageExts.put("Dart", "dart");
		languageExts.put("Erlang", "erlang");
		languageExts.put("F#", "ml");
		languageExts.put("Go", "go");
		languageExts.put("Haskell", "hs");
		languageExts.put("Java", "java");
		languageExts.put("JavaScript", "js");
		languageExts.put("Kotlin", "kotlin");
		languageExts.put("LLVM", "llvm");
		languageExts.put("LaTeX", "tex");
		languageExts.put("Lisp", "lisp");
		languageExts.put("Log", "log");
		languageExts.put("Lua", "lua");
		languageExts.put("Makefile", "bsh");
		languageExts.put("Markdown", "md");
		languageExts.put("Markup", "html");
		languageExts.put("Matlab", "matlab");
		languageExts.put("Mumps", "mumps");
		languageExts.put("Nemerle", "n");
		languageExts.put("OCaml", "ml");
		languageExts.put("Pascal", "pas");
		languageExts.put("Perl", "pl");
		languageExts.put("Protocol Buffers", "proto");
		languageExts.put("Python", "py");
		languageExts.put("R", "r");
		languageExts.put("R Documentation", "rd");
		languageExts.put("Ruby", "rb");
		languageExts.put("Rust", "rs");
		languageExts.put("S", "s");
		languageExts.put("SML", "ml");
		languageExts.put("Scala", "scala");
		languageExts.put("SQL", "sql");
		languageExts.put("Smali", "smali");
		languageExts.put("TCL", "tcl");
		languageExts.put("Visual Basic", "vb");
		languageExts.put("VHDL '93", "vhd");
		languageExts.put("Wiki", "wiki");
		languageExts.put("XQuery", "xq");
		languageExts.put("YAML", "yml");
		return languageExts;
	}

	public final ArrayList highlight(java.lang.String langname, int base, InterruptibleThread cancelInterrupt) {
		ArrayList array = new ArrayList();
		// Returns an empty list when no lexer exists or it has no handler registered for the
		// language.
		if (language == null || parser == null || !parser.handlers.containsKey(language)) {
			return array;
		}

		// The decorations form a flat list of pairs: a start offset (Integer) followed by a class
		// name (String).
		ArrayList decorations = parser.handlerFor(language, langname).decorate(new ParseState(0, langname), cancelInterrupt);
		int n = decorations.size();
		// Each span ends where the next pair starts, and the last one ends at the text length; for
		// [0,"kwd",6,"pln"] over 10 characters, the keyword span is 0 to 6.
		for (int i = 0; i < n; i += 2) {
			if (cancelInterrupt != null && ThreadUtils.isInterrupted(cancelInterrupt)) {
				// The null return is reached only if throwInterrupted returns normally.
				LongReducer.throwInterrupted();
				return null;
			}


			int end = i + 2 < n ? ((Integer) decorations.get(i + 2)).intValue() : langname.length();

			java.lang.String name = (java.lang.String) decorations.get(i + 1);
			boolean ok = true;
			int color = 0;

			// Unknown class names such as "pln" set ok to false and produce no token.
			switch (name) {
			case "str":
			case "dec":
				color = declarationStyle;
				break;
			case "com":
				color = commentStyle;
				break;
			case "kwd":
			case "tag":
				color = keywordStyle;
				break;
			case "typ":
			case "atn":
				color = typeStyle;
				break;
			case "lit":
			case "atv":
				color = literalStyle;
				break;
			case "pun":
				color = punctuationStyle;
				break;
			default:
				ok = false;
				break;
			}
			if (ok) {
				// Both offsets are shifted by base, so with base 100 a keyword at 0 to 6 becomes
				// 100 to 106.
				array.add(new HighlightToken(color, ((Integer) decorations.get(i)).intValue() + base, end + base));
			}
		}
		return array;
	}

}
