package com.fenbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import libs.AppLogger;
import libs.AppUtils4;
import libs.StringUtils2;
import libs.ToastUtils;
import libs.ViewUtils;

/**
 * Turns an incoming request into a BrowseActivity launch marked with "extra_copy_to", then
 * always finishes. launch also serves the other "… to" screens.
 */
public class CopyActivity extends BaseActivity {

    /**
     * Readies a retargeted incoming intent for its new target: what was shared stays readable
     * there, since the grant of the incoming request is handed on.
     */
    public static void launch(Activity source, Intent intent) {
        Intent incoming = source.getIntent();
        if (incoming != null && incoming != intent) {
            intent.setData(incoming.getData());
            intent.setClipData(incoming.getClipData());
        }
        if (intent.getData() != null || intent.getClipData() != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(AppUtils4.appContext, BrowseActivity.class.getName());
            intent.putExtra("extra_copy_to", true);
            AppLogger.debugTagged("COPY_TO", "INTENT > " + intent);
            launch(this, intent);
            ViewUtils.launchActivity(AppUtils4.appContext, intent, savedInstanceState);
        } catch (Throwable e) {
            String err = StringUtils2.describeMessage(e);
            AppLogger.errorTagged("COPY_TO", err);
            ToastUtils.showError(err);
        }
        finish();
    }
}
