/*
 * Quick-settings tile for the TCP server: a tap can ask Launcher to start or toggle the server,
 * and each listening tile is stored in the static field so TCPServerService can restyle it when
 * the server changes.
 */
package com.fenbemex.services;

import android.service.quicksettings.Tile;

import libs.Launcher;
import libs.BaseTileService;

public class TileServiceTCP extends BaseTileService {

  public static Tile tile;

  @Override
  public void onClick() {
    super.onClick();
    Tile tile = getQsTile();
    refreshTile(tile);
    // The tap is forwarded only when the refreshed tile state and the server state disagree.
    if (tile.getState() == Tile.STATE_ACTIVE && TCPServerService.isRunning() || tile.getState() == Tile.STATE_INACTIVE && !TCPServerService.isRunning()) {
      return;
    }
    Launcher.startServer(this, null, 2);
  }

  @Override
  public void onStartListening() {
    super.onStartListening();
    // Stored so TCPServerService can set this tile's state when the server starts or stops.
    tile = getQsTile();
    setTileState(getQsTile(), TCPServerService.isRunning() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
  }

  @Override
  public void onStopListening() {
    super.onStopListening();
    setTileState(getQsTile(), TCPServerService.isRunning() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
  }

}
