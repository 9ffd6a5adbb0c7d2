package libs;

import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

/**
 * A Quick Settings tile for a server that its subclass starts itself (TileServiceTCP): the tile
 * shows the server icon and the state it is given.
 */
public abstract class BaseTileService extends TileService {

    /** Redraws the tile with the server icon, keeping its current state. */
    public void refreshTile(Tile tile) {
        if (tile != null) {
            ServerTileService.applyTileState(tile, tile.getState());
        }
    }

    public void setTileState(Tile tile, int state) {
        ServerTileService.applyTileState(tile, state);
    }
}
