package libs;

import android.database.MatrixCursor;
import android.os.Bundle;

public final class ListCursor extends MatrixCursor {

    public final Bundle extras;
    public final boolean loading;

    public ListCursor(String[] columnNames, Bundle extras, boolean loading) {
        super(columnNames);
        this.extras = extras;
        this.loading = loading;
    }

    @Override
    public final Bundle getExtras() {
        // Writes the loading flag into the caller's Bundle until the listing task, which shares that
        // Bundle, has written its own (false once it is done).
        extras.putBoolean("loading", extras.getBoolean("loading", loading));
        return this.extras;
    }

}
