/*
 * Runs the settings screen for the FTP, HTTP and TCP servers, and holds static helpers that the
 * server services share. applyIntent picks a server type from the launching intent's ComponentName
 * or app-widget id, then fills the form from the ServersConfig preferences, where every key
 * carries a per-type prefix that getSetting and saveSetting build the same way.
 * createServiceIntent, showServerNotification and applyIntent map each type to one fixed id, so a
 * type's service intent, widget id and notification id agree. A static listener array, locked on
 * itself, is told each time a server's notification is shown.
 */
package com.fenbemex.activities;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbemex.beta.R;
import com.fenbemex.services.FTPServerService;
import com.fenbemex.services.HTTPServerService;
import com.fenbemex.services.TCPServerService;
import com.fenbemex.services.TileServiceFTP;
import com.fenbemex.services.TileServiceHTTP;
import com.fenbemex.services.TileServiceTCP;
import com.fenbemex.widgets.MiButton;
import com.fenbemex.widgets.MiScrollView;

import libs.ServerConfigClickListener;
import libs.ServerConfigExitListener;
import libs.PasswordTextWatcher;
import libs.LocaleHelper;
import libs.ThemeUtils;
import libs.VolumeRegistry;
import libs.ActivityHost;
import libs.ServerWidgetHelper;
import libs.HttpServerWidget;
import libs.AppUtils4;
import libs.ServerListener;
import libs.NotificationHelper;
import libs.NotificationAction;
import libs.Logger;
import libs.DeviceInfo;
import libs.StringUtils;

public class ConfigServerWidget extends ActivityHost {

    /**
     * Keyed by the int given to addListener, so a second listener added with the same key replaces
     * the first. Every read and write in this class synchronizes on the array itself, and other
     * code touching it needs to do the same.
     */
    public static final SparseArray<ServerListener> listeners = new SparseArray<>();

    /**
     * The form fields stay null until applyIntent has inflated page_config_server; the static
     * getters below return them as they stand at that moment.
     */
    private EditText homeInput;

    private EditText usernameInput;

    private EditText passwordInput;

    private EditText portInput;

    private EditText timeoutInput;

    private CheckBox sslCheckBox;

    private CheckBox startOnBootCheckBox;

    /**
     * Set by applyIntent from the tile component; when the intent names no component it keeps its
     * current value, which is 0 (FTP) on a new instance. Every per-type table in this class
     * switches on it.
     */
    public int serverType;

    /**
     * Set on both the save button and the stop button in applyIntent.
     */
    protected View.OnClickListener clickListener = new ServerConfigClickListener(this);

    /**
     * Given to the toolbar as its exit action in applyIntent.
     */
    private View.OnClickListener exitListener = new ServerConfigExitListener(this);

    // Server types: 0 FTP, 1 HTTP, 2 SFTP, 4 TCP, anything else Bluetooth
    private static Intent createServiceIntent(Context context,
            int serverTypePara) {
        // Example: type 1 yields HTTPServerService with widget id 132466, and type 4 yields
        // TCPServerService with 132464.
        Class serverClass = serverTypePara == 4 ? TCPServerService.class
                        : serverTypePara == 0 ? FTPServerService.class
                                : serverTypePara == 1 ? HTTPServerService.class
                                        : null;
        Intent intent = new Intent(context, serverClass);
        // This id table is repeated in showServerNotification and in applyIntent's tile branches;
        // a change here has to be made in all three places so that service intent, widget and
        // notification stay paired.
        int widgetId = serverTypePara == 4 ? 132464
                : (serverTypePara == 0) ? 132465
                        : (serverTypePara == 2) ? 132469
                                : (serverTypePara == 1) ? 132466
                                        : 132468;
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return intent;
    }

    /**
     * Static accessors for the form fields; each returns null if called before applyIntent has run
     * on that instance.
     */
    public static EditText getHomeInput(ConfigServerWidget config) {
        return config.homeInput;
    }

    public static EditText getPasswordInput(ConfigServerWidget config) {
        return config.passwordInput;
    }

    public static EditText getPortInput(ConfigServerWidget config) {
        return config.portInput;
    }

    /**
     * Reads prefix plus setting, e.g. getSetting("port", 1) reads httpserver_port. A missing key
     * yields "" rather than null, so callers can use equals or isEmpty without a null check.
     * AppUtils4.appContext must already be set.
     */
    public static String getSetting(String setting, int serverType) {
        SharedPreferences preferences = AppUtils4.appContext.getSharedPreferences(
                "ServersConfig", Context.MODE_PRIVATE);
        String value = preferences.getString((serverType == 4 ? "tcpserver_"
                : (serverType == 0) ? "ftpserver_"
                        : (serverType == 2) ? "sftpserver_"
                                : (serverType == 1) ? "httpserver_"
                                        : "btserver_") + setting, null);
        return value != null ? value : "";
    }

    public static EditText getUsernameInput(ConfigServerWidget config) {
        return config.usernameInput;
    }

    public static EditText getTimeoutInput(ConfigServerWidget config) {
        return config.timeoutInput;
    }

    public static CheckBox getSslCheckBox(ConfigServerWidget config) {
        return config.sslCheckBox;
    }

    /**
     * Clears every key in ServersConfig, for all server types at once, and writes synchronously
     * with commit.
     */
    public static void clearSettings() {
        SharedPreferences preferences = AppUtils4.appContext.getSharedPreferences(
                "ServersConfig", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Uses the same prefix scheme as getSetting, so saveSetting("ssl", "true", 0) is read back by
     * getSetting("ssl", 0). commit blocks until the write has finished.
     */
    public static void saveSetting(String setting, String value, int serverType) {
        SharedPreferences preferences = AppUtils4.appContext.getSharedPreferences(
                "ServersConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString((serverType == 4 ? "tcpserver_"
                : (serverType == 0) ? "ftpserver_"
                        : (serverType == 2) ? "sftpserver_"
                                : (serverType == 1) ? "httpserver_"
                                        : "btserver_") + setting, value);
        editor.commit();
    }

    public static void addListener(int type, ServerListener listener) {
        synchronized (listeners) {
            listeners.put(type, listener);
        }
    }

    public static void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Calls each listener with true, the given type and an empty address and path while holding
     * the array lock. An exception from a listener stops the loop and reaches the caller.
     */
    public static void notifyListeners(int serverType) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.valueAt(i).onStateChanged(true, serverType, "", "");
            }
        }
    }

    /**
     * Puts the calling service in the foreground with a server notification, then tells every
     * listener the address and path. Any failure, from the notification helpers or a cast, is
     * logged and swallowed, so the calling service never sees it.
     */
    public static void showServerNotification(Service service, String address,
            String path, Intent notificationIntent, int intentDesc,
            int serverType) {
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(service, 0,
                    notificationIntent, 0);

            // When action buttons are supported, the content intent is null and pendingIntent is
            // reused by the settings action below; otherwise tapping the notification itself fires
            // it.
            Object notification = NotificationHelper.createNotification(service,
                    R.drawable.notification_server, address,
                    LocaleHelper.getString(intentDesc), address, null, false, true,
                    false, DeviceInfo.hasNotificationActions() ? null : pendingIntent, 0, true, false, "CH_SERVER");
            if (DeviceInfo.hasNotificationActions()) {
                NotificationAction settings = new NotificationAction(
                        R.drawable.ntf_settings, LocaleHelper.getString(R.string.settings), pendingIntent);

                // The stop action sends createServiceIntent to the server's service; stop_x is
                // formatted with the server's name.
                NotificationHelper.addActions(notification, new NotificationAction[] {
                        new NotificationAction(R.drawable.ntf_stop,
                                LocaleHelper.getStringFor(R.string.stop_x, LocaleHelper.currentLocale, new Object[] { LocaleHelper.getString(intentDesc) }),
                                PendingIntent.getService(service, 0,
                                        createServiceIntent(service, serverType),
                                        0)), settings });

                NotificationHelper.setContentTitle(notification, LocaleHelper.getString(intentDesc));
                NotificationHelper.setContentText(notification, address);
                // setSubText takes a Notification.Builder, so this branch relies on
                // createNotification returning one when actions are supported.
                NotificationHelper.setSubText((Notification.Builder) notification, path);
            }

            // Same id table as createServiceIntent, so the stop action's intent and this
            // notification share the type's id; e.g. type 0 uses 132465.
            int notificationId = serverType == 4 ? 132464
                    : (serverType == 0) ? 132465
                            : (serverType == 2) ? 132469
                                    : (serverType == 1) ? 132466
                                            : 132468;
            // Runs before the listeners are told, so every listener is called after the service is
            // already in the foreground.
            NotificationHelper.startForeground(service, notificationId, notification, DeviceInfo.useForegroundService() ? 1 : 0);

            // Notify listeners
            try {
                // Listener errors have their own catch, so they are logged as LISTENER details and
                // the Logger.info line below still runs.
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        ServerListener listener = listeners.valueAt(i);
                        listener.onStateChanged(true, serverType, address, path);
                    }
                }
            } catch (Throwable e) {
                Logger.errorDetail("SERVERS", "LISTENER", StringUtils.getStackTrace(e));
            }

            Logger.info("SERVERS",
                    "Type:" + serverType + " IP:" + address + " Home:" + path);

        } catch (Throwable e) {
            Logger.error("SERVERS", StringUtils.getStackTrace(e));
        }
    }

    /**
     * Starts or stops the current type's service and relabels v, which must be a MiButton. Types
     * other than 4, 0 and 1 count as not running, so their intent is started. The button is
     * disabled first, and updateButton re-enables it with the label for the next action: after a
     * start it reads stop_x.
     */
    public static void toggleServer(ConfigServerWidget config, View v) {
        Intent intent = createServiceIntent(config, config.serverType);

        boolean isServerRunning = config.serverType == 4 ? TCPServerService
                .isRunning()
                : (config.serverType == 0) ? ServerWidgetHelper.isFtpRunning()
                        : (config.serverType == 1) ? HttpServerWidget
                                .isRunning() : false;
        v.setEnabled(false);
        if (isServerRunning) {
            config.stopService(intent);
            config.updateButton((MiButton) v, false);
        } else {
            config.startService(intent);
            config.updateButton((MiButton) v, true);
        }
    }

    /**
     * Title resource for types 4, 0 and 1, used as the argument of the start_x and stop_x strings.
     */
    private String getServerTitle() {
        return LocaleHelper.getString(serverType == 4 ? R.string.tcp_server
                : serverType == 0 ? R.string.ftp_server
                        : serverType == 1 ? R.string.http_server
                                : null);
    }

    /**
     * running true gives the stop_x label and false gives start_x, each formatted with the server
     * title in the current locale. Also re-enables the button that toggleServer disabled.
     */
    private void updateButton(MiButton btn, boolean running) {
        btn.setText(LocaleHelper.getStringFor(running ? R.string.stop_x
                : R.string.start_x, LocaleHelper.currentLocale, new Object[] { getServerTitle() }));
        btn.setEnabled(true);
    }

    /**
     * Both onCreate and onNewIntent go through applyIntent, so a new launch intent rebuilds the
     * whole form for the type it names.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        applyIntent(intent);
    }

    /**
     * Picks the server type, then inflates and fills the form. The extras must hold either a
     * ComponentName of one of the three tile services or an app-widget id of 1 or more. Any other
     * ComponentName, or no component and no valid id, finishes the activity. An intent with no
     * extras skips both checks and shows the form for the current serverType.
     */
    private void applyIntent(Intent intent) {
        boolean valid = false;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Only the first ComponentName value among the extras decides, and class names are
            // compared ignoring case.
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                if (v instanceof ComponentName) {
                    String clsName = ((ComponentName) v).getClassName();
                    if (TileServiceFTP.class.getName().equalsIgnoreCase(
                            clsName)) {
                        serverType = 0;
                        setTitle(LocaleHelper.getString(R.string.ftp_server));
                        // Stores the type's widget id on the intent, the same value
                        // createServiceIntent uses for type 0.
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                132465);
                    } else if (TileServiceHTTP.class.getName().equalsIgnoreCase(
                            clsName)) {
                        serverType = 1;
                        setTitle(LocaleHelper.getString(R.string.http_server));
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                132466);
                    } else if (TileServiceTCP.class.getName().equalsIgnoreCase(
                            clsName)) {
                        serverType = 4;
                        setTitle(LocaleHelper.getString(R.string.tcp_server));
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                132464);
                    } else {
                        finishSafely();
                        return;
                    }
                    valid = true;
                    break;
                }
            }

            if (!valid) {
                int appWidgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);

                // INVALID_APPWIDGET_ID is 0, so a missing id fails this test, as does any negative
                // id.
                if (appWidgetId < 1) {
                    finishSafely();
                    return;
                }
            }
        }

        // Set before the form is shown, so leaving without a later setResult reports the
        // configuration to the widget host as canceled.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.page_config_server);

        MiScrollView scrollView = (MiScrollView) findViewById(R.id.main_page);
        scrollView.setDrawShadow(true);

        initToolbar(false, exitListener, R.string.exit);
        navButton.startAnimation(3, 3);
        applyWindowFlags();

        int fgColor = ThemeUtils.getColor("TEXT_GRID_PRIMARY", "#000000");

        String home = getSetting("home", serverType);
        // An empty stored home falls back to the external path from VolumeRegistry.
        String initHome = StringUtils.isEmpty(home) ? VolumeRegistry.getExternalPath() : home;

        String rUser = getSetting("username", serverType);
        getSetting("password", serverType);
        String port = getSetting("port", serverType);
        String timeout = getSetting("timeout", serverType);
        // isDigitsOnly returns true for "", hence the separate empty check; e.g. a stored "5m", or
        // nothing stored, shows 300.
        if (StringUtils.isEmpty(timeout) || !TextUtils.isDigitsOnly(timeout)) {
            timeout = "300";
        }
        // Flags are stored as the string "true"; a missing key reads as "" and so counts as false.
        boolean ssl = getSetting("ssl", serverType).equals("true");
        boolean startOnBoot = getSetting("start_on_boot", serverType).equals(
                "true");

        homeInput = (EditText) findViewById(R.id.home);
        homeInput.setText(initHome);
        homeInput.setTextColor(fgColor);

        usernameInput = (EditText) findViewById(R.id.username);
        usernameInput.setText(rUser);
        usernameInput.setTextColor(fgColor);

        // The stored password is never put into the field; it starts empty with a masked hint.
        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
        passwordInput.setText("");
        passwordInput.setHint("*******");
        passwordInput.setTextColor(fgColor);

        portInput = (EditText) findViewById(R.id.port);
        portInput.setTextColor(fgColor);
        portInput.setText(port);

        timeoutInput = (EditText) findViewById(R.id.timeout);
        timeoutInput.setTextColor(fgColor);
        timeoutInput.setText(timeout);

        sslCheckBox = (CheckBox) findViewById(R.id.ssl);
        sslCheckBox.setButtonDrawable(ThemeUtils.getCheckBackground());
        sslCheckBox.setText(LocaleHelper.getString(R.string.secure));
        sslCheckBox.setTextColor(fgColor);
        sslCheckBox.setChecked(ssl);

        // The secure option is hidden for every type other than HTTP (1), TCP (4) and FTP (0).
        if (serverType != 1
                && serverType != 4
                && serverType != 0) {
            sslCheckBox.setVisibility(View.GONE);
        }

        startOnBootCheckBox = (CheckBox) findViewById(R.id.start_on_boot);
        startOnBootCheckBox.setButtonDrawable(ThemeUtils.getCheckBackground());
        startOnBootCheckBox.setText(LocaleHelper.getString(R.string.start_on_boot));
        startOnBootCheckBox.setTextColor(fgColor);
        startOnBootCheckBox.setChecked(startOnBoot);

        MiButton btn = (MiButton) findViewById(R.id.save_button);
        btn.setOnClickListener(clickListener);
        btn.setText(LocaleHelper.getString(R.string.save));

        // btn now refers to the stop button, which takes focus and gets its start or stop label
        // from updateButton below.
        btn = (MiButton) findViewById(R.id.stop_button);
        btn.setOnClickListener(clickListener);

        btn.requestFocus();

        // Same running test as toggleServer; types outside 4, 0 and 1 read as stopped.
        boolean isServerRunning = serverType == 4 ? TCPServerService
                .isRunning()
                : (serverType == 0) ? ServerWidgetHelper.isFtpRunning()
                        : (serverType == 1) ? HttpServerWidget
                                .isRunning() : false;

        updateButton(btn, isServerRunning);

        // Label texts and colors come from LocaleHelper and the theme's TEXT_GRID_PRIMARY color.
        TextView tv = (TextView) findViewById(R.id.default_path_text);
        tv.setTextColor(fgColor);
        tv.setText(LocaleHelper.getString(R.string.default_path));

        tv = (TextView) findViewById(R.id.username_text);
        tv.setTextColor(fgColor);
        tv.setText(LocaleHelper.getString(R.string.username));

        tv = (TextView) findViewById(R.id.password_text);
        tv.setTextColor(fgColor);
        tv.setText(LocaleHelper.getString(R.string.password));

        tv = (TextView) findViewById(R.id.port_text);
        tv.setTextColor(fgColor);
        tv.setText(LocaleHelper.getString(R.string.port));

        tv = (TextView) findViewById(R.id.timeout_text);
        tv.setTextColor(fgColor);
        tv.setText(LocaleHelper.getString(R.string.timeout));
    }

    /**
     * Does nothing; this screen is driven only by onCreate and onNewIntent.
     */
    @Override
    public final void onIntentReceived(Intent extra, String thisPath) {
    }
}
