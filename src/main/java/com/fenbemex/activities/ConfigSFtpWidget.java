/*
 * Server configuration screen that reuses the inherited activity, fixing type code 2 and a window
 * title.
 */
package com.fenbemex.activities;

import android.content.Intent;
import android.os.Bundle;

import libs.LocaleHelper;
import com.fenbemex.beta.R;

public class ConfigSFtpWidget extends ConfigServerActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // SFTP server
        serverType = 2;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Reassigned on every new intent before handleIntent runs.
        serverType = 2;
        handleIntent(intent);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Drops any "/SSH" text from the localized name, while a translation without that text
        // keeps its full title.
        setTitle(LocaleHelper.getString(R.string.sftp_server).replace("/SSH", ""));
    }
}
