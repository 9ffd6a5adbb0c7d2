/*
 * Handles one incoming intent without a screen of its own. It runs a task action on a background
 * thread, passes a server action to ServerManager, and parses links under a fixed prefix into
 * host, type, action and optional path. Every path, including errors and a null intent, ends in
 * finish.
 */
package com.fenbemex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

import libs.BrowseGridView;
import libs.AppLogger;
import libs.AppUtils4;
import libs.BackgroundTask5;
import libs.CustomActivity;
import libs.HttpServerWidget;
import libs.InterruptibleThread;
import libs.LocaleHelper;
import libs.ServerManager;
import libs.ServerWidgetHelper;
import libs.SftpServerWidget;
import libs.StringUtils2;
import libs.TaskRunnable;
import libs.ViewUtils;

public class RunActivity extends CustomActivity {
    private static final String TAG = "RunAct";
    public static final int DEFAULT_MODE = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        if (data != null) {
            String action = data.getAction();
            AppLogger.debugTagged(TAG, "ACTION: " + action);

            if (! StringUtils2.isEmpty(action)) {

                if ("com.fenbemex.ACTION_TASK".equalsIgnoreCase(action)) {
                    AppLogger.infoTagged("TASKER", "WAKEUP > " + LocaleHelper.getDateTimeFormat().format(System.currentTimeMillis()));
                    // The wake-up time is logged, and the task then runs on its own thread so that
                    // onCreate returns at once.
                    new InterruptibleThread(new TaskRunnable(data, (byte) 0)).start();
                } else if ("com.fenbemex.ACTION_SERVER".equalsIgnoreCase(data.getAction())) {
                    ServerManager.handleServerIntent(data);
                } else {
                    Uri uri = ViewUtils.getIntentUri(data);

                    // The URI is lower-cased with an English locale before the check, so the
                    // prefix matches in any case.
                    if (uri != null && uri.toString().toLowerCase(Locale.ENGLISH).startsWith("https://files.example/app/")) {
                        AppLogger.debugFormat(TAG, "URI", "" + uri);

                        try {
                            // The first three path segments are required; a shorter link throws,
                            // and the catch below logs it.
                            List<String> segment = uri.getPathSegments();
                            String host = segment.get(0);
                            String type = segment.get(1);
                            String action2 = segment.get(2);
                            String path = "";
                            if (segment.size() > 3) {
                                String encodedPath = uri.getEncodedPath();
                                if (!StringUtils2.isEmpty(encodedPath)) {
                                    // The path is whatever follows the first three segments, still
                                    // encoded. For "/x/servers/trigger/sdcard" the offset is
                                    // 1+1+7+1+7+2 = 19, giving "sdcard" before ensureLeadingSlash
                                    // is applied.
                                    path = StringUtils2.ensureLeadingSlash(encodedPath.substring(host.length() + 1 + type.length() + 1 + action2.length() + 2));
                                }
                            }

                            AppLogger.debugTagged("DEEPLINK", type + " > " + action2);

                            // Refresh only acts for media_store. It starts the background task
                            // when there is no main activity or when ensureNotificationPermission
                            // returns true.
                            if (action2.equalsIgnoreCase("refresh")) {
                                switch (type) {
                                    case "media_store":
                                        BrowseGridView adapter = BaseActivity.browseGrid;
                                        BaseActivity ui = AppUtils4.mainActivity;
                                        if (ui == null || ui.ensureNotificationPermission()) {
                                            new InterruptibleThread(new BackgroundTask5((byte)0, path)).start();
                                        }
                                        break;
                                }

                            } else if (action2.equalsIgnoreCase("trigger")) {

                                // Each server type passes its current running state to
                                // startServerByType. Types not listed are ignored.
                                if ("dlna".equalsIgnoreCase(type)) {
                                    ServerManager.startServerByType(type, path, ServerWidgetHelper.isDlnaRunning());
                                } else if ("ftp".equalsIgnoreCase(type)) {
                                    ServerManager.startServerByType(type, path, ServerWidgetHelper.isFtpRunning());
                                } else if ("http".equalsIgnoreCase(type)) {
                                    ServerManager.startServerByType(type, path, HttpServerWidget.isRunning());
                                } else if ("sftp".equalsIgnoreCase(type)) {
                                    ServerManager.startServerByType(type, path, SftpServerWidget.isReady());
                                } else if ("smb".equalsIgnoreCase(type)) {
                                    ServerManager.startServerByType(type, path, ServerWidgetHelper.isSmbRunning());
                                }

                            }
                        } catch (Throwable th) {
                            // Errors are only logged, so a malformed link still reaches finish.
                            AppLogger.errorTagged("DEEPLINK", StringUtils2.describeMessage(th));
                        }
                    }
                }
            }
        } else {
            AppLogger.errorTagged(TAG, "intent = null!");
        }

        finish();
    }
}
