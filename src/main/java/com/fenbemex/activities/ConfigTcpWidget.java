package com.fenbemex.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * The TCP server's settings page, which its notification and config intent open: the server type
 * is set before the page is built, since these intents carry no tile component.
 */
public class ConfigTcpWidget extends ConfigServerWidget {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // TCP server
        serverType = 4;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        serverType = 4;
        super.onNewIntent(intent);
    }
}
