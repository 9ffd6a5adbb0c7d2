/*
 * Holds six NullableValue fields and four lists in final fields, with an all-empty DEFAULT. merge
 * builds a new ThemeConfig field by field, combining each value pair through FieldOps.combine and
 * each list pair through HtmlBuilder.merge. In every call the first config's field is passed as
 * the first argument.
 */
package libs;

import java.util.ArrayList;

public final class ThemeConfig {
    public final NullableValue primary;
    public final NullableValue secondary;
    public final NullableValue background;
    public final NullableValue surface;
    public final NullableValue error;
    public final NullableValue onSurface;
    public final java.util.List items;
    public final java.util.List history;
    public final java.util.List favorites;
    public final java.util.List hidden;

    /**
     * Its four ArrayLists are single instances shared by every use of DEFAULT, so anything added
     * to them shows up wherever DEFAULT is used.
     */
    public static final ThemeConfig DEFAULT = new ThemeConfig(
            NullableValue.EMPTY,
            NullableValue.EMPTY,
            NullableValue.EMPTY,
            NullableValue.EMPTY,
            NullableValue.EMPTY,
            NullableValue.EMPTY,
            new ArrayList(),
            new ArrayList(),
            new ArrayList(),
            new ArrayList()
    );

    /**
     * References are stored as given, with no copy or null check, so lists passed in remain shared
     * with the caller.
     */
    public ThemeConfig(NullableValue primary, NullableValue secondary, NullableValue background, NullableValue surface, NullableValue error, NullableValue onSurface, java.util.List items, java.util.List history, java.util.List favorites, java.util.List hidden) {
        this.primary = primary;
        this.secondary = secondary;
        this.background = background;
        this.surface = surface;
        this.error = error;
        this.onSurface = onSurface;
        this.items = items;
        this.history = history;
        this.favorites = favorites;
        this.hidden = hidden;
    }

    /**
     * Neither argument may be null, since each field of both is read directly; the result is
     * always a new instance, even when both inputs are DEFAULT.
     */
    public static ThemeConfig merge(ThemeConfig first, ThemeConfig second) {
        return new ThemeConfig(FieldOps.combine(first.primary, second.primary),
                FieldOps.combine(first.secondary, second.secondary),
                FieldOps.combine(first.background, second.background),
                FieldOps.combine(first.surface, second.surface),
                FieldOps.combine(first.error, second.error),
                FieldOps.combine(first.onSurface, second.onSurface),
                HtmlBuilder.merge(first.items, second.items),
                HtmlBuilder.merge(first.history, second.history),
                HtmlBuilder.merge(first.favorites, second.favorites),
                HtmlBuilder.merge(first.hidden, second.hidden));
    }
}
