package libs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public abstract class NotificationHelper {
    /**
     * Changes the builder in place and returns nothing.
     */
    public static void setSubText(Notification.Builder builder, String text) {
        builder.setSubText(text);
    }

    /** The system's notification manager. */
    public static NotificationManager getManager() {
        return (NotificationManager) AppUtils4.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns a Notification.Builder, or, where notification actions are unsupported and a custom
     * layout is given, a built Notification whose content view is that layout. On Android 8 and
     * later the channel is created when it is missing.
     */
    public static Object createNotification(Context ctx, int icon, CharSequence ticker, CharSequence title, CharSequence text, CharSequence subText, boolean autoCancel, boolean ongoing, boolean alert, PendingIntent contentIntent, int layout, boolean showWhen, boolean onlyAlertOnce, String channel) {
        Notification.Builder builder;
        if (DeviceInfo.useForegroundService()) {
            NotificationManager manager = getManager();
            if (manager.getNotificationChannel(channel) == null) {
                manager.createNotificationChannel(new NotificationChannel(channel, channel, alert ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(ctx, channel);
        } else {
            builder = new Notification.Builder(ctx);
        }
        builder.setSmallIcon(icon);
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSubText(subText);
        builder.setAutoCancel(autoCancel);
        builder.setOngoing(ongoing);
        builder.setOnlyAlertOnce(onlyAlertOnce);
        builder.setShowWhen(showWhen);
        builder.setWhen(System.currentTimeMillis());
        if (alert) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (layout != 0 && !DeviceInfo.hasNotificationActions()) {
            Notification notification = builder.build();
            notification.contentView = new RemoteViews(ctx.getPackageName(), layout);
            return notification;
        }
        return builder;
    }

    /** True when the object from createNotification is a builder, which takes actions. */
    public static boolean isBuilder(Object notification) {
        return notification instanceof Notification.Builder;
    }

    public static void addAction(Object notification, NotificationAction action) {
        if (isBuilder(notification)) {
            ((Notification.Builder) notification).addAction(action);
        }
    }

    /**
     * Replaces the builder's actions with the given ones, in order; before Android 7 they are
     * added to the existing ones.
     */
    public static void addActions(Object notification, NotificationAction... actions) {
        if (!isBuilder(notification)) {
            return;
        }
        if (DeviceInfo.atLeastNougat()) {
            ((Notification.Builder) notification).setActions(actions);
        } else {
            for (NotificationAction action : actions) {
                ((Notification.Builder) notification).addAction(action);
            }
        }
    }

    public static void setContentText(Object notification, CharSequence text) {
        if (isBuilder(notification)) {
            ((Notification.Builder) notification).setContentText(text);
        }
    }

    public static void setContentTitle(Object notification, CharSequence title) {
        if (isBuilder(notification)) {
            ((Notification.Builder) notification).setContentTitle(title);
        }
    }

    public static Notification toNotification(Object notification) {
        return isBuilder(notification) ? ((Notification.Builder) notification).build() : (Notification) notification;
    }

    /** Posts, or re-posts, the notification under id. */
    public static void notify(int id, Object notification) {
        getManager().notify(id, toNotification(notification));
    }

    public static void cancel(int id) {
        getManager().cancel(id);
    }

    /**
     * Puts the service in the foreground with the notification. type is a foreground service type
     * (1 data sync, 2 media playback); 0 or an older system starts it without one.
     */
    public static void startForeground(Service service, int id, Object notification, int type) {
        if (type != 0 && DeviceInfo.hasForegroundServiceType()) {
            service.startForeground(id, toNotification(notification), type);
        } else {
            service.startForeground(id, toNotification(notification));
        }
    }

    /**
     * Posts a one-off notification under id that opens intent (when not null) on a tap.
     */
    public static void showNotification(Context ctx, Intent intent, String title, String text, boolean autoCancel, boolean ongoing, int icon, int id, boolean alert) {
        PendingIntent contentIntent = intent == null ? null : PendingIntent.getActivity(ctx, id, intent, ViewUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        notify(id, createNotification(ctx, icon, title, title, text, null, autoCancel, ongoing, alert, contentIntent, 0, true, false, "CH_COMMON"));
    }
}
