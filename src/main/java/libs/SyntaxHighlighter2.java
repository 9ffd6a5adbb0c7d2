package libs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class SyntaxHighlighter2 {
    public static final String NBSP = Character.toString('\u00A0');
    public static final String FF = Character.toString('\u000C');
    public static final String VT = Character.toString('\u000B');
    public ArrayList patterns;
    public ArrayList shortcuts;
    public ArrayList styles;

    public SyntaxHighlighter2() {
        this.shortcuts = new ArrayList();
        this.patterns = new ArrayList();
        this.styles = new ArrayList();
    }

    public List getStyleNames() {
        return new ArrayList();
    }

    public final void setPatterns(final ArrayList list) {
        final ArrayList<ArrayList<Object>> patterns = new ArrayList<ArrayList<Object>>();
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            patterns.add(new ArrayList<Object>((Collection<? extends Object>) iterator.next()));
        }
        this.patterns = (ArrayList) patterns;
    }

    public final void setShortcuts(final ArrayList list) {
        final ArrayList<ArrayList<Object>> shortcuts = new ArrayList<ArrayList<Object>>();
        final Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            shortcuts.add(new ArrayList<Object>((Collection<? extends Object>) iterator.next()));
        }
        this.shortcuts = (ArrayList) shortcuts;
    }
}
