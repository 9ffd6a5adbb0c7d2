package com.fenbemex.activities;

import android.content.Intent;
import android.os.Bundle;

import libs.AppLogger;
import libs.AppUtils4;
import libs.StringUtils2;
import libs.ToastUtils;
import libs.ViewUtils;

/**
 * Turns an incoming request into a BrowseActivity launch marked with "extra_archive_to", then
 * always finishes.
 */
public class ArchiveActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(AppUtils4.appContext, BrowseActivity.class.getName());
            intent.putExtra("extra_archive_to", true);
            AppLogger.debugTagged("ARCHIVE_TO", "INTENT > " + intent);
            ViewUtils.launchActivity(AppUtils4.appContext, intent, null);
        } catch (Throwable e) {
            String err = StringUtils2.describeMessage(e);
            AppLogger.errorTagged("ARCHIVE_TO", err);
            ToastUtils.showError(err);
        }
        finish();
    }
}
