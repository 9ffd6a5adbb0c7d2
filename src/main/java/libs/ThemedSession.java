/*
 * ASN.1 choice object whose primitive is a Theme: a HeightSpec built over a tagged sequence, or
 * the theme a ThemeProvider returns.
 */
package libs;

public final class ThemedSession extends Asn1Object implements ChoiceObject
{

    public final Theme theme;

    @Override
    public final Theme toPrimitive()
    {
        return theme;
    }

    public ThemedSession(TaggedSequence sequence)
    {
        theme = new HeightSpec(false, 0, sequence);
    }

    public ThemedSession(ThemeProvider provider) throws java.io.IOException
    {
        theme = provider.getTheme();
    }
}
