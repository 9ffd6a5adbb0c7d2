/*
 * Builds the output for a text run by wrapping a ContentSupplier over the run in style layers. The
 * order is underline, strikethrough, highlight, subscript or superscript, italic, then bold. Each
 * layer uses the theme's style when it is set, and a default wrapper otherwise. The outermost
 * layer is the style of the first theme.history entry whose matcher accepts this formatter. When
 * no entry matches and defaultStyle is present, a warning is recorded in the config, and an empty
 * style is applied instead.
 */
package libs;

import java.lang.Object;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/** Formats a text run by wrapping its content in the configured style elements. */
public final class TextStyleFormatter implements Element3, ItemSource2 {
  public final boolean bold;
  public final boolean italic;
  public final boolean highlight;
  public final boolean strikethrough;
  public final boolean underline;
  public final int script;
  public final NullableValue defaultStyle;
  public final List<Element3> runs;

  public TextStyleFormatter(final boolean bold, final boolean italic, final boolean highlight,
                     final boolean strikethrough, final boolean underline, final int script, final NullableValue defaultStyle,
                     final List<Element3> runs) {
    this.bold = bold;
    this.italic = italic;
    this.highlight = highlight;
    this.strikethrough = strikethrough;
    this.underline = underline;
    this.script = script;
    this.defaultStyle = defaultStyle;
    this.runs = runs;
  }

  @Override
  public final List<Element3> getItems() {
    return runs;
  }

  @Override
  public final List accept(final ContextAction init,
                                          final Object evaluationContext) {
    final Node node = (Node) evaluationContext;
    final DefaultConfig2 config = (DefaultConfig2) init.target;
    final ThemeConfig theme = (ThemeConfig) config.styleMap;
    ContainerSupplier boxed = new ContentSupplier(init, this, node, (byte) 1);
    // Each wrap encloses the previous one, so earlier layers end up innermost. With bold and
    // italic and no theme styles, the result is strong around em around the content.
    if (underline) {
      final Object defaultValue = StyleValue.EMPTY;
      final Object style = theme.error.value;
      boxed = ((StyleValue) (style != null ? style : defaultValue)).wrap(boxed);
    }
    if (strikethrough) {
      final Object defaultValue = TagWrappers.forTag("s");
      final Object style = theme.surface.value;
      boxed = ((StyleValue) (style != null ? style : defaultValue)).wrap(boxed);
    }
    if (highlight) {
      final Object defaultValue = StyleValue.EMPTY;
      final Object style = theme.background.value;
      boxed = ((StyleValue) (style != null ? style : defaultValue)).wrap(boxed);
    }
    // Script 2 adds sub and script 1 adds sup; any other value adds neither, and the two cannot
    // both apply.
    if (script == 2) {
      boxed = TagWrappers.forTag("sub").wrap(boxed);
    }
    if (script == 1) {
      boxed = TagWrappers.forTag("sup").wrap(boxed);
    }
    if (italic) {
      final Object defaultValue = TagWrappers.forTag("em");
      final Object style = theme.secondary.value;
      boxed = ((StyleValue) (style != null ? style : defaultValue)).wrap(boxed);
    }
    if (bold) {
      final Object defaultValue = TagWrappers.forTag("strong");
      final Object style = theme.primary.value;
      boxed = ((StyleValue) (style != null ? style : defaultValue)).wrap(boxed);
    }
    // The search stops at the first matching entry, so the order of history entries decides which
    // style wins.
    NullableValue match = NullableValue.EMPTY;
    final Iterator iterator = theme.history.iterator();
    while (iterator.hasNext()) {
      final Object entry = iterator.next();
      if (((ResultPair) entry).first.matches(this)) {
        match = new NullableValue(entry);
        break;
      }
    }
    // The value is the matched entry's second element, or null when nothing matched.
    Object value = (match.isPresent()
        ? NullableValue.of(((ResultPair) match.value).second)
        : NullableValue.EMPTY).value;
    // The warning is recorded only when defaultStyle is present; either way, an empty style wraps
    // the result.
    if (value == null) {
      if (defaultStyle.isPresent()) {
        final StyleIdTarget styleId = (StyleIdTarget) defaultStyle.get();
        ((HashSet) config.warnings).add("Unrecognised run style: ".concat(styleId.describe()));
      }
      value = StyleValue.EMPTY;
    }
    // The list comes from the outermost wrapper's get, so all layers are applied only at this
    // point.
    return (List) ((StyleValue) value).wrap(boxed).get();
  }
}
