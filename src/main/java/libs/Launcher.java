package libs;

import android.content.Context;
import android.content.Intent;

import com.fenbemex.services.TCPServerService;

/**
 * Starts a server service from a tile. Type 2 is the TCP server: TCPServerService toggles on an
 * intent carrying its widget id 132464, serving root (null: its saved home folder).
 */
public final class Launcher {

    public static void startServer(Context context, String root, int type) {
        if (type == 2) {
            Intent intent = new Intent(context, TCPServerService.class);
            intent.putExtra("appWidgetId", 132464);
            intent.putExtra("root", root);
            context.startService(intent);
        }
    }
}
