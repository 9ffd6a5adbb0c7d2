/*
 * Maps string keys to wrapped values, tagged with a type byte that controls how toString prints
 * the map.
 */
package libs;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

public final class ParamMap
{
    public final byte type;
    public final HashMap map;

    public ParamMap(byte type)
    {
        this.type = type;
        // Both branches create an empty HashMap, so the type matters only in toString.
        switch (type)
        {
            case 1:
                this.map = new HashMap();
                break;

            default:
                this.map = new HashMap();
                break;
        }
    }

    /**
     * The value comes first and the key second. Each value is wrapped in a NullableValue inside a
     * ParamValue, and a repeated key replaces the earlier entry.
     */
    public void addEntry(java.lang.String value, java.lang.String key)
    {
        ParamValue entry = new ParamValue(new NullableValue(value));
        map.put(key, entry);
    }

    @Override
    public java.lang.String toString()
    {
        switch (type)
        {
            case 0:
            {
                StringBuilder builder = new StringBuilder();
                // HashMap order is unspecified, so the printed order of entries can vary.
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext())
                {
                    java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                    if (builder.length() > 0)
                    {
                        builder.append(',');
                    }
                    builder.append("'");
                    builder.append((java.lang.String) entry.getKey());
                    builder.append("' ");
                    // DecimalFormat.format with an Object accepts only Number values and keeps at
                    // most two decimals. Example: 3.14159 prints as 3.14, and 2.0 prints as 2.
                    builder.append(new DecimalFormat("#.##").format(entry.getValue()));
                }
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }

    public ParamMap(ParamMap other)
    {
        // A copy is always type 0, so it prints as a list. The new HashMap copies the mappings but
        // shares the value objects.
        this.type = 0;
        this.map = new HashMap(other.map);
    }
}
