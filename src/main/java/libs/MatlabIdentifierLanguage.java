package libs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * MATLAB words, for the text MatlabLanguage marks as identifiers: keywords, constants, type
 * names, and other names (with their struct fields) as plain identifiers.
 */
public class MatlabIdentifierLanguage extends SyntaxHighlighter2 {
    @Override
    public final List getStyleNames() {
        return Collections.singletonList("matlab-identifiers");
    }

    public MatlabIdentifierLanguage() {
        final ArrayList shortcuts = new ArrayList();
        final ArrayList patterns = new ArrayList();
        patterns.add(Arrays.asList(new Object[]{"kwd", Pattern.compile("^\\b(?:break|case|catch|classdef|continue|else|elseif|end|for|function|global|if|otherwise|parfor|persistent|return|spmd|switch|try|while)\\b"), null}));
        patterns.add(Arrays.asList(new Object[]{"const", Pattern.compile("^\\b(?:true|false|inf|Inf|nan|NaN|eps|pi|NA|i|j|realmax|realmin|intmax|intmin|flintmax)\\b"), null}));
        patterns.add(Arrays.asList(new Object[]{"typ", Pattern.compile("^\\b(?:cell|struct|char|double|single|logical|u?int(?:8|16|32|64)|sparse)\\b"), null}));
        patterns.add(Arrays.asList(new Object[]{"ident", Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*(?:\\.[a-zA-Z][a-zA-Z0-9_]*)*"), null}));
        super.setShortcuts(shortcuts);
        super.setPatterns(patterns);
    }
}
