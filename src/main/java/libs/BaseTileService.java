package libs;

import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

/**
 * A Quick Settings tile for a server that its subclass starts itself (TileServiceTCP): the tile
 * shows the server icon and the state it is given.
 */
public abstract class BaseTileService extends TileService {

    /**
     * A tap asks for the opposite of what the tile shows: the tile is redrawn with the server icon
     * in that state (the subclass then starts or stops the server when it differs from this one).
     */
    public void refreshTile(Tile tile) {
        if (tile != null) {
            ServerTileService.applyTileState(tile, tile.getState() == Tile.STATE_ACTIVE ? Tile.STATE_INACTIVE : Tile.STATE_ACTIVE);
        }
    }

    public void setTileState(Tile tile, int state) {
        ServerTileService.applyTileState(tile, state);
    }
}
