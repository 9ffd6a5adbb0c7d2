/*
 * Defines markdown highlighting as one pattern entry tagged "str". It nests
 * MiscUtils.compilePattern calls around a fenced-code pattern, adding heading, inline and indented
 * code, blockquote and list expressions, and registers no shortcuts.
 */
package libs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class MarkdownLanguage extends SyntaxHighlighter2 {
	public MarkdownLanguage() {
		ArrayList local = new ArrayList<>();
		ArrayList ref = new ArrayList<>();
		// The innermost pattern matches a ``` fence up to the next fence or the end of input.
		ref.add(
			Arrays.asList(
				new java.lang.Object[]{"str",
				MiscUtils.compilePattern(
					new java.lang.Object[]{"typ", MiscUtils.compilePattern(
						new java.lang.Object[]{"str",
						MiscUtils.compilePattern(
							new java.lang.Object[]{"dec",
							MiscUtils.compilePattern(
								new java.lang.Object[]{"str",
								Pattern.compile("^```[\\s\\S]*?(?:```|$)")
								},
								ref,
								"(#+)([^\\n]+)"
							)},
							ref,
							"(`(.*?)`)|(\\n([\\t]+)([^\\n]+))|(\\n   ([ ]+)([^\\n]+))"
						)},
						ref,
						"(\\n(&gt;|\\>)(.*))|(<\\/blockquote><blockquote>)|(\\:\"(.*?)\"\\:)|(\\n-{3,})([^\\n]+)"
					)},
					ref,
					"(\\n\\*([^\\n]+))|(<\\/ul>\\s?<ul>)|(\\n[0-9]+\\.(.*))|(<\\/ol>\\s?<ol>)"
				)}
			)
		);
		setShortcuts(local);
		setPatterns(ref);
	}
	
	@Override
	public final java.util.List<java.lang.String> getStyleNames() {
		// Style names this highlighter answers to.
		return Arrays.asList("md", "markdown", "mdown");
	}
}
