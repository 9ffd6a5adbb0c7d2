package libs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The code lexer behind SyntaxHighlighter. Each language is a list of rules [style, Pattern]
 * tried in order at the current position, as the SyntaxHighlighter2 languages (Matlab, Markdown,
 * Smali) hold them; a style "lang-NAME" hands the match (its group 1 when there is one) to the
 * language NAME. Text no rule takes is plain ("pln"). Markup languages read tags themselves and
 * hand script and style bodies to "js" and "css". Handlers are keyed by file extension.
 */
public final class LanguageLexer {
	public final HashMap handlers;
	/** The first lexer made; later ones share its handlers, whose rules never change. */
	static LanguageLexer shared;
	public final HashSet markupLanguages = new HashSet(Arrays.asList("default-markup", "htm", "html", "mxml", "xhtml", "xml", "xsl", "svg", "plist", "xaml", "vue"));

	static final String C_KEYWORDS = "break continue do else for if return while auto case char const default double enum extern float goto inline int long register restrict short signed sizeof static struct switch typedef union unsigned void volatile";
	static final String CPP_KEYWORDS = C_KEYWORDS + " alignas alignof bool catch class constexpr const_cast delete dynamic_cast explicit export friend mutable namespace new noexcept nullptr operator private protected public reinterpret_cast static_assert static_cast template this throw try typeid typename using virtual wchar_t";
	static final String JAVA_KEYWORDS = C_KEYWORDS + " abstract assert boolean byte catch class extends final finally implements import instanceof interface native new package private protected public super synchronized this throw throws transient try var";
	static final String CS_KEYWORDS = JAVA_KEYWORDS + " as base checked decimal delegate event explicit fixed foreach implicit in internal is lock namespace object operator out override params readonly ref sbyte sealed stackalloc string uint ulong unchecked unsafe ushort using virtual yield async await get set";
	static final String JS_KEYWORDS = "break case catch class const continue debugger default delete do else export extends finally for function if import in instanceof let new return super switch this throw try typeof var void while with yield async await of static get set";
	static final String PY_KEYWORDS = "and as assert async await break class continue def del elif else except finally for from global if import in is lambda nonlocal not or pass print raise return try while with yield None True False self";
	static final String RB_KEYWORDS = "alias and begin break case class def defined do else elsif end ensure false for if in module next nil not or redo rescue retry return self super then true undef unless until when while yield require attr_accessor attr_reader";
	static final String PERL_KEYWORDS = "foreach require sub unless until use elsif BEGIN END my our local package return last next redo if else while for do";
	static final String SH_KEYWORDS = "case done elif else esac eval fi for function if in local set then until while do echo exit export read return shift source trap unset";
	static final String GO_KEYWORDS = "break case chan const continue default defer else fallthrough for func go goto if import interface map package range return select struct switch type var nil true false iota bool byte int string error";
	static final String RUST_KEYWORDS = "as async await break const continue crate dyn else enum extern false fn for if impl in let loop match mod move mut pub ref return self Self static struct super trait true type unsafe use where while";
	static final String KOTLIN_KEYWORDS = JAVA_KEYWORDS + " as fun in is object typealias val when companion data sealed open override internal lateinit init";
	static final String SQL_KEYWORDS = "add all alter and as asc begin between by case check column commit constraint create database default delete desc distinct drop else end exists foreign from full group having if in index inner insert into is join key left like limit not null on or order outer primary references right rollback select set table then to union unique update values view when where with";
	static final String LUA_KEYWORDS = "and break do else elseif end false for function goto if in local nil not or repeat return then true until while";
	static final String PASCAL_KEYWORDS = "and array begin case const div do downto else end file for function goto if in label mod nil not of or packed procedure program record repeat set then to type until var while with";
	static final String VB_KEYWORDS = "and as boolean byref byval call case class const dim do each else elseif end exit false for function get if in integer is loop new next not nothing or private property public rem return select set static string sub then to true until while with";
	static final String HS_KEYWORDS = "case class data default deriving do else if import in infix infixl infixr instance let module newtype of then type where";
	static final String ML_KEYWORDS = "and begin do done downto else end exception for fun function if in let match module mutable of open or rec then to try type val when while with";
	static final String LISP_KEYWORDS = "defn defun def defmacro defvar let lambda if cond when unless loop setq progn fn ns require quote";
	static final String TCL_KEYWORDS = "proc set if else elseif for foreach while return expr puts break continue switch global upvar";
	static final String ERLANG_KEYWORDS = "after and andalso band begin bnot bor bsl bsr bxor case catch cond div end fun if let not of or orelse query receive rem try when xor";
	static final String YAML_KEYWORDS = "true false yes no null";

	public LanguageLexer(java.lang.String language) {
		synchronized (LanguageLexer.class) {
			if (shared != null) {
				this.handlers = shared.handlers;
				return;
			}
			this.handlers = new HashMap();
			register();
			shared = this;
		}
	}

	void register() {
		// C-like languages: keywords, C comments, quoted strings.
		register(code(C_KEYWORDS, false, true, false), "c", "h", "m");
		register(code(CPP_KEYWORDS, false, true, false), "cc", "cpp", "cxx", "cyc", "hpp", "hh", "ino");
		register(code(JAVA_KEYWORDS, false, true, false), "java", "default-code", "aidl", "gradle", "groovy", "n", "proto", "dart", "scala", "swift");
		register(code(CS_KEYWORDS, false, true, false), "cs");
		register(code(JS_KEYWORDS, false, true, false), "js", "jsx", "ts", "tsx", "json", "mjs");
		register(code(KOTLIN_KEYWORDS, false, true, false), "kotlin", "kt", "kts");
		register(code(GO_KEYWORDS, false, true, false), "go");
		register(code(RUST_KEYWORDS, false, true, false), "rs", "rust");
		// Hash-comment languages.
		register(code(PY_KEYWORDS, true, false, true), "py", "python");
		register(code(RB_KEYWORDS, true, false, false), "rb", "ruby");
		register(code(PERL_KEYWORDS, true, false, false), "pl", "pm", "perl");
		register(code(SH_KEYWORDS, true, false, false), "bsh", "bash", "sh", "csh", "zsh", "makefile", "mk", "cmake", "properties", "conf", "ini", "cfg", "r", "s", "apollo", "agc", "aea");
		register(code("", true, false, false), "coffee");
		register(code(TCL_KEYWORDS, true, false, false), "tcl");
		register(code(YAML_KEYWORDS, true, false, false), "yml", "yaml", "toml");
		// Other comment styles.
		register(code(SQL_KEYWORDS, "--", "/\\*[\\s\\S]*?(?:\\*/|$)", null), "sql");
		register(code(LUA_KEYWORDS, "--", "--\\[\\[[\\s\\S]*?(?:\\]\\]|$)", null), "lua");
		register(code(HS_KEYWORDS, "--", "\\{-[\\s\\S]*?(?:-\\}|$)", null), "hs");
		register(code("", "--", null, null), "vhd", "vhdl");
		register(code(ML_KEYWORDS, null, "\\(\\*[\\s\\S]*?(?:\\*\\)|$)", null), "ml", "fs", "fsx");
		register(code(PASCAL_KEYWORDS, "//", "\\{[\\s\\S]*?(?:\\}|$)|\\(\\*[\\s\\S]*?(?:\\*\\)|$)", null), "pas", "pp");
		register(code(VB_KEYWORDS, "'", null, null), "vb", "vbs", "bas", "basic");
		register(code(LISP_KEYWORDS, ";", null, null), "lisp", "el", "cl", "scm", "ss", "clj", "cljs", "llvm", "ll", "mumps");
		register(code(ERLANG_KEYWORDS, "%", null, null), "erlang", "erl", "hrl", "tex", "latex", "rd");
		register(code("", null, "\\(:[\\s\\S]*?(?:\\:\\)|$)", null), "xq", "xquery");
		register(code("", null, null, null), "log", "wiki");
		register(cssRules(), "css", "less", "scss");
		for (java.lang.String caseless : new java.lang.String[] {"sql", "pas", "vb"}) {
			((Handler) handlers.get(caseless)).ignoreCase = true;
		}
		Handler markup = new Handler(this, null);
		for (Object name : markupLanguages) {
			handlers.put(name, markup);
		}
		// The languages kept as rule lists, with the languages they hand parts to.
		register(new MatlabLanguage());
		register(new SmaliHighlighter());
		Handler md = new Handler(this, null);
		md.addRules(new MarkdownLanguage());
		handlers.put("md", md);
		handlers.put("markdown", md);
	}

	/**
	 * The handler of language; one that isn't registered is chosen by the text: markup when its
	 * first non-blank character is '<', code otherwise.
	 */
	public Handler handlerFor(java.lang.String language, java.lang.String source) {
		Handler handler = (Handler) handlers.get(language);
		if (handler == null) {
			handler = (Handler) handlers.get(Pattern.compile("^\\s*<").matcher(source).find() ? "default-markup" : "default-code");
		}
		return handler;
	}

	void register(Handler handler, java.lang.String... names) {
		for (java.lang.String name : names) {
			handlers.put(name, handler);
		}
	}

	void register(SyntaxHighlighter2 language) {
		Handler handler = new Handler(this, null);
		handler.addRules(language);
		for (Object name : language.getStyleNames()) {
			handlers.put(name, handler);
		}
		for (Object sub : language.styles) {
			register((SyntaxHighlighter2) sub);
		}
	}

	Handler code(java.lang.String keywords, boolean hashComments, boolean cComments, boolean tripleQuotes) {
		return code(keywords, hashComments ? "#" : cComments ? "//" : null, cComments ? "/\\*[\\s\\S]*?(?:\\*/|$)" : null, tripleQuotes ? "'''[\\s\\S]*?(?:'''|$)|\"\"\"[\\s\\S]*?(?:\"\"\"|$)" : null);
	}

	/**
	 * Rules of a code language: block and line comments, strings, numbers, words (keywords, types
	 * starting with a capital), annotations and punctuation.
	 */
	Handler code(java.lang.String keywords, java.lang.String lineComment, java.lang.String blockComment, java.lang.String longStrings) {
		Handler handler = new Handler(this, new HashSet(Arrays.asList(keywords.split(" "))));
		handler.rule("pln", "\\s+");
		if (blockComment != null) {
			handler.rule("com", blockComment);
		}
		if (lineComment != null) {
			handler.rule("com", Pattern.quote(lineComment) + "[^\\r\\n]*");
		}
		if (longStrings != null) {
			handler.rule("str", longStrings);
		}
		handler.rule("str", "\"(?:[^\"\\\\\\r\\n]|\\\\[\\s\\S])*(?:\"|$)");
		if (!"'".equals(lineComment)) {
			handler.rule("str", "'(?:[^'\\\\\\r\\n]|\\\\[\\s\\S])*(?:'|$)");
		}
		handler.rule("str", "`(?:[^`\\\\]|\\\\[\\s\\S])*(?:`|$)");
		handler.rule("lit", "(?i)(?:0x[0-9a-f_]+|(?:\\d[\\d_]*(?:\\.\\d*)?|\\.\\d+)(?:e[+\\-]?\\d+)?)[a-z]*");
		handler.rule("lit", "@[A-Za-z_$][\\w$]*");
		handler.rule("word", "[A-Za-z_$][\\w$]*");
		handler.rule("pun", "[^\\w\\s\"'`]+");
		return handler;
	}

	Handler cssRules() {
		Handler handler = new Handler(this, null);
		handler.rule("pln", "\\s+");
		handler.rule("com", "/\\*[\\s\\S]*?(?:\\*/|$)");
		handler.rule("str", "\"(?:[^\"\\\\\\r\\n]|\\\\[\\s\\S])*(?:\"|$)");
		handler.rule("str", "'(?:[^'\\\\\\r\\n]|\\\\[\\s\\S])*(?:'|$)");
		handler.rule("kwd", "@[\\w-]+");
		handler.rule("atn", "[\\w-]+(?=\\s*:)");
		handler.rule("lit", "(?i)#[0-9a-f]+|-?(?:\\d+\\.?\\d*|\\.\\d+)(?:%|[a-z]+)?");
		handler.rule("typ", "[.#]?[\\w-]+");
		handler.rule("pun", "[^\\w\\s\"']+");
		return handler;
	}

	/** One language: its rules, or the markup reader when it has none. */
	public static final class Handler {
		public final LanguageLexer lexer;
		public final HashSet keywords;
		public final ArrayList rules = new ArrayList();
		/** Keywords are matched in any case (SQL, Basic, Pascal). */
		boolean ignoreCase;

		Handler(LanguageLexer lexer, HashSet keywords) {
			this.lexer = lexer;
			this.keywords = keywords;
		}

		void rule(java.lang.String style, java.lang.String regex) {
			rules.add(Arrays.asList(style, Pattern.compile(regex)));
		}

		void addRules(SyntaxHighlighter2 language) {
			rules.addAll(language.shortcuts);
			rules.addAll(language.patterns);
		}

		/** Fills and returns state.decorations; an interrupt of thread stops the run. */
		public ArrayList decorate(ParseState state, InterruptibleThread thread) {
			if (rules.isEmpty()) {
				decorateMarkup(state, thread);
			} else {
				decorateRules(state, thread);
			}
			return state.decorations;
		}

		void decorateRules(ParseState state, InterruptibleThread thread) {
			java.lang.String source = state.source;
			int length = source.length();
			int pos = 0;
			Matcher[] matchers = new Matcher[rules.size()];
			while (pos < length) {
				if (ThreadUtils.isInterrupted(thread)) {
					LongReducer.throwInterrupted();
					return;
				}
				int end = -1;
				java.lang.String style = "pln";
				Matcher found = null;
				for (int i = 0; i < matchers.length; i++) {
					List rule = (List) rules.get(i);
					if (matchers[i] == null) {
						matchers[i] = ((Pattern) rule.get(1)).matcher(source);
					}
					Matcher matcher = matchers[i];
					matcher.region(pos, length);
					// A rule that matches nothing here, or only the empty string, is passed over.
					if (matcher.lookingAt() && matcher.end() > pos) {
						end = matcher.end();
						style = (java.lang.String) rule.get(0);
						found = matcher;
						break;
					}
				}
				if (found == null) {
					state.add(pos, "pln");
					pos++;
					continue;
				}
				if (style == null || style.length() == 0) {
					style = "pln";
				}
				if (style.startsWith("lang-")) {
					embed(state, pos, end, style.substring(5), found, thread);
				} else if ("word".equals(style)) {
					java.lang.String word = source.substring(pos, end);
					state.add(pos, keywords != null && keywords.contains(ignoreCase ? word.toLowerCase(Locale.ROOT) : word) ? "kwd"
							: Character.isUpperCase(word.charAt(0)) && !word.equals(word.toUpperCase(Locale.ROOT)) ? "typ"
							: "true".equals(word) || "false".equals(word) || "null".equals(word) ? "lit" : "pln");
				} else {
					state.add(pos, style);
				}
				pos = end;
			}
		}

		/** Hands [start, end) of state.source, or the match's group 1 within it, to the language. */
		void embed(ParseState state, int start, int end, java.lang.String language, Matcher match, InterruptibleThread thread) {
			int from = start;
			int to = end;
			if (match != null && match.groupCount() >= 1 && match.start(1) >= 0) {
				from = match.start(1);
				to = match.end(1);
			}
			Handler handler = (Handler) lexer.handlers.get(language);
			if (from > start) {
				state.add(start, "pln");
			}
			if (handler == null || to <= from) {
				state.add(from, "pln");
			} else {
				ArrayList decorations = handler.decorate(new ParseState(state.basePos + from, state.source.substring(from, to)), thread);
				for (int i = 0; i < decorations.size(); i += 2) {
					state.add(((Integer) decorations.get(i)).intValue() - state.basePos, (java.lang.String) decorations.get(i + 1));
				}
			}
			if (to < end) {
				state.add(to, "pln");
			}
		}

		static final Pattern TAG = Pattern.compile("<(/?)([\\w:.\\-]+)");
		static final Pattern ATTRIBUTE = Pattern.compile("\\s+|([\\w:.\\-]+)|(=)|(\"[^\"]*(?:\"|$)|'[^']*(?:'|$))|(/?>)|([^\\s>])");

		/**
		 * Comments, declarations (<!...>, <?...?>), tags with their attribute names and values,
		 * entities, and plain text; a script or style body goes to "js" or "css".
		 */
		void decorateMarkup(ParseState state, InterruptibleThread thread) {
			java.lang.String source = state.source;
			int length = source.length();
			int pos = 0;
			Matcher tag = TAG.matcher(source);
			Matcher attribute = ATTRIBUTE.matcher(source);
			while (pos < length) {
				if (ThreadUtils.isInterrupted(thread)) {
					LongReducer.throwInterrupted();
					return;
				}
				if (source.startsWith("<!--", pos)) {
					int close = source.indexOf("-->", pos + 4);
					state.add(pos, "com");
					pos = close < 0 ? length : close + 3;
				} else if (source.startsWith("<!", pos) || source.startsWith("<?", pos)) {
					int close = source.indexOf('>', pos + 2);
					state.add(pos, "dec");
					pos = close < 0 ? length : close + 1;
				} else if (tag.region(pos, length).lookingAt()) {
					java.lang.String name = tag.group(2).toLowerCase(Locale.ROOT);
					boolean closing = tag.group(1).length() > 0;
					state.add(pos, "tag");
					pos = tag.end();
					while (pos < length && attribute.region(pos, length).lookingAt()) {
						if (attribute.group(1) != null) {
							state.add(pos, "atn");
						} else if (attribute.group(2) != null) {
							state.add(pos, "pun");
						} else if (attribute.group(3) != null) {
							state.add(pos, "atv");
						} else if (attribute.group(4) != null) {
							state.add(pos, "tag");
							pos = attribute.end();
							break;
						} else if (attribute.group(5) != null) {
							state.add(pos, "pln");
						} else {
							state.add(pos, "pln");
						}
						pos = attribute.end();
					}
					if (!closing && ("script".equals(name) || "style".equals(name))) {
						int close = source.toLowerCase(Locale.ROOT).indexOf("</" + name, pos);
						int bodyEnd = close < 0 ? length : close;
						if (bodyEnd > pos) {
							embed(state, pos, bodyEnd, "script".equals(name) ? "js" : "css", null, thread);
						}
						pos = bodyEnd;
					}
				} else if (source.charAt(pos) == '&') {
					int close = source.indexOf(';', pos);
					if (close > pos && close - pos <= 10) {
						state.add(pos, "dec");
						pos = close + 1;
					} else {
						state.add(pos, "pln");
						pos++;
					}
				} else {
					int next = pos + 1;
					while (next < length && source.charAt(next) != '<' && source.charAt(next) != '&') {
						next++;
					}
					state.add(pos, "pln");
					pos = next;
				}
			}
		}
	}
}
