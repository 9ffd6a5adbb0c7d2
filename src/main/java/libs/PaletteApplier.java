package libs;

import java.util.ArrayList;

/**
 * Builds a palette with extra swatch filters: the filters join the builder's own (its state
 * list) and generate() runs; result holds the generated palette.
 */
public final class PaletteApplier implements Runnable {
    public final ColorPalette palette;
    public final ArrayList filters;
    public DocumentHandler result;

    public PaletteApplier(ColorPalette palette, ArrayList filters) {
        this.palette = palette;
        this.filters = filters;
    }

    @Override
    public void run() {
        if (filters != null) {
            ((ArrayList) palette.state).addAll(filters);
        }
        result = palette.generate();
    }
}
