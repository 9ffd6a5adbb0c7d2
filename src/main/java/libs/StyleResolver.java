/*
 * Resolves a named style from a key using an index map, an items map and a fallback DocxStyles;
 * EMPTY holds two empty maps and DocxStyles.DEFAULT. lookup searches the index for the key. When
 * the key is found it takes the holder's source, and otherwise it takes NullableValue.EMPTY. It
 * then passes that value through a DataMapper and a DocxElementHandler, in that order, giving the
 * handler the name.
 */
package libs;

import java.util.Collections;

public final class StyleResolver
{
    public static final StyleResolver EMPTY = new StyleResolver(Collections.EMPTY_MAP, Collections.EMPTY_MAP, DocxStyles.DEFAULT);
    public final java.util.Map index;
    public final java.util.Map items;
    public final DocxStyles fallback;

    public StyleResolver(java.util.Map items, java.util.Map index, DocxStyles fallback)
    {
        this.items = items;
        this.index = index;
        this.fallback = fallback;
    }

    public final NullableValue lookup(java.lang.String key, java.lang.String name)
    {
        NullableValue found = MapUtils.lookup(index, key);
        NullableValue value;
        if (!found.isPresent())
            value = NullableValue.EMPTY;
        else
            value = ((SourceHolder) found.value).source;
        return value
            .flatMap(new DataMapper(this, (byte) 0))
            .flatMap(new DocxElementHandler(this, name, (byte) 12));
    }
}
