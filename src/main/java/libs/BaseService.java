package libs;

import android.content.Intent;

/**
 * A started service of the streaming and TCP servers: each start intent goes to
 * onStartCommand(Intent), whose return is the start mode. active is true from the first create
 * of such a service to its destroy.
 */
public abstract class BaseService extends ManagedService {
    public static boolean active;

    public abstract int onStartCommand(Intent intent);

    @Override
    public int getStartMode(Intent intent) {
        return onStartCommand(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        active = true;
    }

    @Override
    public void onDestroy() {
        active = false;
        super.onDestroy();
    }

    public static void stop(Class cls) {
        ManagedService.stopService(cls, null);
    }
}
