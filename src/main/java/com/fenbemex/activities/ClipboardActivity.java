package com.fenbemex.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.Collection;

import libs.ClipboardTask;
import libs.InterruptibleThread;

/**
 * Share target "Clipboard": what is shared (file paths, text or a link) is put on the clipboard
 * by ClipboardTask on a thread of its own, and the screen closes at once.
 */
public class ClipboardActivity extends BaseActivity {

    /** The shared paths, one a line, or "" when there are none. */
    public static String toUriText(Collection paths) {
        StringBuilder text = new StringBuilder();
        for (Object path : paths) {
            if (path == null || path.toString().length() == 0) {
                continue;
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(path);
        }
        return text.toString();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            new InterruptibleThread(new ClipboardTask(this, intent.getAction(), intent)).start();
        }
        finish();
    }
}
