/*
 * Server configuration screen that reuses the inherited activity, fixing type code 3 and its
 * window title.
 */
package com.fenbemex.activities;

import android.content.Intent;
import android.os.Bundle;

import libs.LocaleHelper;
import com.fenbemex.beta.R;

public class ConfigSmbWidget extends ConfigServerActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // SMB server
        serverType = 3;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Set again because a reused instance gets later intents here, not through onCreate.
        serverType = 3;
        handleIntent(intent);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setTitle(LocaleHelper.getString(R.string.smb_server));
    }
}
