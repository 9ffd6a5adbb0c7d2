/*
 * Quick settings tile for the SFTP server: it caches its Tile statically, clears it on request and
 * sends "sftp" when tapped.
 */
package com.fenbemex.services;

import android.service.quicksettings.Tile;

import libs.ServerTileService;
import libs.SftpServerWidget;

public class TileServiceSFTP extends ServerTileService {
    public static Tile tile;

    @Override
    public final Class getServiceClass() {
        return getClass();
    }

    @Override
    public final int getTileState() {
        // 2 and 1 match Tile.STATE_ACTIVE and Tile.STATE_INACTIVE and are chosen by whether the
        // SFTP server reports ready.
        return SftpServerWidget.isReady() ? 2 : 1;
    }

    @Override
    public final void clearServerRef() {
        tile = null;
    }

    @Override
    public final Tile getTile() {
        tile = getQsTile();
        return tile;
    }

    @Override
    public final void onClick() {
        super.onClick();
        sendAction("sftp");
    }
}
