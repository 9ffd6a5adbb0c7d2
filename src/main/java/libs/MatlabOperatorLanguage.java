package libs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * MATLAB operators, for the text MatlabLanguage marks as operators: a quote right after a value is
 * the transpose, the rest is punctuation.
 */
public class MatlabOperatorLanguage extends SyntaxHighlighter2 {
    @Override
    public final List getStyleNames() {
        return Collections.singletonList("matlab-operators");
    }

    public MatlabOperatorLanguage() {
        final ArrayList shortcuts = new ArrayList();
        final ArrayList patterns = new ArrayList();
        patterns.add(Arrays.asList(new Object[]{"transpose", Pattern.compile("^\\.?'"), null}));
        patterns.add(Arrays.asList(new Object[]{"pun", Pattern.compile("^(?:<|>|=|~|@|&|;|,|:|!|\\-|\\+|\\*|\\^|\\.|\\||\\\\|\\/|\\(|\\)|\\[|\\]|\\{|\\})"), null}));
        super.setShortcuts(shortcuts);
        super.setPatterns(patterns);
    }
}
