/*
 * Server configuration screen that reuses the inherited activity, fixing only type code 4 and its
 * window title.
 */
package com.fenbemex.activities;

import android.content.Intent;
import android.os.Bundle;

import libs.LocaleHelper;
import com.fenbemex.beta.R;

public class ConfigDlnaWidget extends ConfigServerActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // DLNA server
        serverType = 4;
        // The type is assigned before the inherited onCreate runs, so that code already sees it.
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        serverType = 4;
        handleIntent(intent);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setTitle(LocaleHelper.getString(R.string.dlna_server));
    }
}
