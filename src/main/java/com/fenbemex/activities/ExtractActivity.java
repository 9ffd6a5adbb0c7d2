/*
 * Forwards the intent it was started with to BrowseActivity, marked with the extra_extract_to
 * flag, then finishes itself on success and on failure.
 */
package com.fenbemex.activities;

import android.content.Intent;
import android.os.Bundle;

import com.fenbemex.activities.BaseActivity;
import libs.ToastUtils;
import libs.ViewUtils;
import libs.StringUtils2;
import libs.AppLogger;
import libs.AppUtils4;

public class ExtractActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            intent.getAction();

            // NEW_TASK allows starting from the application context used below; CLEAR_TOP brings
            // an existing browse screen forward instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(AppUtils4.appContext, BrowseActivity.class.getName());
            intent.putExtra("extra_extract_to", true);

            AppLogger.debugTagged("EXTRACT_TO", "INTENT > " + intent);
            CopyActivity.launch(this, intent);

            ViewUtils.launchActivity(AppUtils4.appContext, intent, savedInstanceState);
        } catch (Throwable e) {
            // Any failure is logged and shown as a toast with its message.
            try {
                String err = StringUtils2.describeMessage(e);
                AppLogger.errorTagged("EXTRACT_TO", err);
                ToastUtils.showError(err);
            } finally {
                // finish runs even if logging or the toast throws.
                finish();
            }
            return;
        }
        finish();
    }
}
