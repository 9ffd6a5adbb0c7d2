/*
 * Base for a Quick Settings tile that shows whether the FTP server is running and asks for it to
 * be toggled. Each lifecycle callback reads the running state and reapplies the icon and state to
 * the tile supplied by the subclass's getTile. A tap handler in a subclass can call sendAction,
 * which builds a server broadcast with the requested on/off value and posts it through the app
 * handler. The icon is a static, decoded once and shared by every subclass.
 */
package libs;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.IBinder;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.fenbemex.BroadcastReceiver;
import com.fenbemex.services.TileServiceFTP;

public abstract class ServerTileService extends TileService {
    public static Icon icon;

    /**
     * A null tile is ignored; if icon creation returns null, the tile keeps its current icon but
     * still gets the new state.
     */
    public static void applyTileState(Tile tile, int state) {
        if (tile == null) {
            return;
        }

        if (icon == null) {
            icon = (Icon) ImageUtils.createIcon(ThemeUtils.decodeResourceBitmap(IconRes.notification_server, null, false));
        }

        if (icon != null) tile.setIcon(icon);

        tile.setState(state);

        tile.updateTile();
    }

    public void clearServerRef() {
        // Drops the shared static tile reference once listening stops.
        TileServiceFTP.tile = null;
    }

    public int getTileState() {
        final boolean on = ServerWidgetHelper.isFtpRunning();
        
        return on ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
    }

    public abstract Tile getTile();

    public Class getServiceClass() {
        return this.getClass();
    }

    public final void sendAction(String action) {
        if (getTile() == null) {
            return;
        }

        // on is the requested new state: true when the tile is not currently active, so a tap
        // inverts the server state.
        final boolean on = getTileState() != Tile.STATE_ACTIVE;

        // send action
        final Intent intent = new Intent(AppContext.context, BroadcastReceiver.class);
        intent.setPackage(AppContext.getPackageName());
        intent.setAction("com.fenbemex.ACTION_SERVER");
        intent.putExtra("path", "");
        intent.putExtra("type", action);
        intent.putExtra("on", on ? "1" : "0");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getHandler().post(new IntentTask(intent, (byte) 1));
    }

    @Override
    public final IBinder onBind(Intent intent) {
        IBinder binder = null;
        Class serviceClass;
        try {
            // If the base bind or getServiceClass throws, no binder is returned.
            binder = super.onBind(intent);
            serviceClass = getServiceClass();
        } catch (Throwable e) {
            return null;
        }

        try {
            // Asks the system to start listening for this tile's component; any failure is ignored
            // and the binder is still returned.
            requestListeningState(AppContext.context,
                    new ComponentName(AppContext.context, serviceClass));
        } catch (Throwable e) {
        }

        return binder;
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();

        applyTileState(getTile(), getTileState());

    }

    @Override
    public final void onStopListening() {
        super.onStopListening();

        applyTileState(getTile(), getTileState());

        // The state is applied before the static reference is cleared, so the tile is updated one
        // last time.
        clearServerRef();
    }

    @Override
    public final void onTileAdded() {
        super.onTileAdded();

        applyTileState(getTile(), getTileState());

    }

    @Override
    public final void onTileRemoved() {
        super.onTileRemoved();

        applyTileState(getTile(), getTileState());

    }

}
