package libs;

import android.print.PrintAttributes;

import java.util.Locale;

/** Paper sizes for printing text: Letter where it is the usual paper, A4 elsewhere. */
public final class PrintMedia {
    private PrintMedia() {
    }

    public static PrintAttributes.MediaSize defaultMediaSize() {
        String country = Locale.getDefault().getCountry();
        boolean letter = "US".equals(country) || "CA".equals(country) || "MX".equals(country)
                || "PH".equals(country) || "CL".equals(country) || "CO".equals(country);
        return letter ? PrintAttributes.MediaSize.NA_LETTER : PrintAttributes.MediaSize.ISO_A4;
    }

    /** The default size turned sideways, for side-by-side panes. */
    public static PrintAttributes.MediaSize wideMediaSize() {
        return defaultMediaSize().asLandscape();
    }
}
