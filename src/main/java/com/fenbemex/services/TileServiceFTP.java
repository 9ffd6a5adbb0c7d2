/*
 * Quick settings tile that keeps its latest Tile in a static field and sends the "ftp" action when
 * tapped.
 */
package com.fenbemex.services;

import android.service.quicksettings.Tile;

import libs.ServerTileService;

public class TileServiceFTP extends ServerTileService {
    public static Tile tile;

    @Override
    public final Tile getTile() {
        tile = getQsTile();
        return tile;
    }

    @Override
    public final void onClick() {
        super.onClick();
        sendAction("ftp");
    }
}
