/*
 * Defines the MATLAB highlighting rules. They form a chain of compiled pattern specs split between
 * a shortcut list and a fallthrough list, plus two nested languages for identifiers and operators,
 * all handed to the SyntaxHighlighter2 base. The style name reported is "matlab".
 */
package libs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class MatlabLanguage extends SyntaxHighlighter2 {
	
	@Override
	public final List<String> getStyleNames() {
		return Collections.singletonList("matlab");
	}
	
	public MatlabLanguage() {
		ArrayList<Object> shortcutStylePatterns = new ArrayList<>();
		ArrayList<Object> fallthroughStylePatterns = new ArrayList<>();
		// Each compilePattern call takes a spec whose second slot is the result of the next,
		// deeper call, along with a list and a regex. The innermost call, whose spec holds
		// whitespace built from space, tab, newline, carriage return, VT, FF and NBSP, runs first,
		// and the four innermost calls get the shortcut list. The regexes match %{ ... %} blocks,
		// Warning: lines up to the line end, prompts such as "octave:12> ", strings like 'it''s'
		// with doubled quotes, brackets and operator characters.
		fallthroughStylePatterns.add(Arrays.asList(new Object[] {"",
				MiscUtils.compilePattern(new Object[] {"tag",
				MiscUtils.compilePattern(new Object[] {"",
				MiscUtils.compilePattern(new Object[] {"str",
				MiscUtils.compilePattern(new Object[] {"lang-matlab-identifiers",
				MiscUtils.compilePattern(new Object[] {"lang-matlab-operators",
				MiscUtils.compilePattern(new Object[] {"codeoutput",
				MiscUtils.compilePattern(new Object[] {"codeoutput",
				MiscUtils.compilePattern(new Object[] {"",
				MiscUtils.compilePattern(new Object[] {"err",
				MiscUtils.compilePattern(new Object[] {"linecont",
				MiscUtils.compilePattern(new Object[] {"",
				MiscUtils.compilePattern(new Object[] {"",
				MiscUtils.compilePattern(new Object[] {"",
				MiscUtils.compilePattern(new Object[] {"", Pattern.compile(""), null,
				StringBuilders.finish(new StringBuilder(" \t\n\r").append(SyntaxHighlighter2.VT).append("").append(SyntaxHighlighter2.FF).append(""), SyntaxHighlighter2.NBSP, "")}, shortcutStylePatterns,
				"^%\\{[^%]*%+(?:[^\\}%][^%]*%+)*\\}"), null}, shortcutStylePatterns, ""), null, "%"}, shortcutStylePatterns, ""),
				null, "!"}, shortcutStylePatterns, ""), null}, fallthroughStylePatterns, ""), null}, fallthroughStylePatterns,
				"^Warning: [^\\r\\n]*"), null}, fallthroughStylePatterns, ""), null}, fallthroughStylePatterns, "^octave:\\d+>\\s+"), null}, fallthroughStylePatterns,
				""), null}, fallthroughStylePatterns,
				""), null}, fallthroughStylePatterns, "^'(?:[^']|'')*'"), null},
				fallthroughStylePatterns, ""), null}, fallthroughStylePatterns,
				"^(?:\\{|\\}|\\(|\\)|\\[|\\])"), null}, fallthroughStylePatterns,
				"^(?:<|>|=|~|@|&|;|,|:|!|\\-|\\+|\\*|\\^|\\.|\\||\\\\|\\/)"), null}));
		setShortcuts(shortcutStylePatterns);
		setPatterns(fallthroughStylePatterns);
		List<SyntaxHighlighter2> languageStylePatterns = Arrays.asList(new SyntaxHighlighter2[] { new MatlabIdentifierLanguage(),
				new MatlabOperatorLanguage() });
		// The two nested languages are copied into a mutable list.
		styles = new ArrayList<>(languageStylePatterns);
	}
}
