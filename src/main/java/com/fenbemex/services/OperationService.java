/*
 * Routes pause/resume and stop actions, keyed by thread_id (-1 when missing), to
 * AppImpl.cacheManager. It always returns 1.
 */
package com.fenbemex.services;

import android.content.Intent;

import com.fenbemex.AppImpl;

import libs.ActionNames;
import libs.ManagedService;
import libs.Registry;

public class OperationService extends ManagedService {
    @Override
    public final int getStartMode(Intent intent) {
        if ("action_thread_pause_resume".equals(intent.getAction())) {
            AppImpl.cacheManager.pauseOrResume(this, intent.getIntExtra("thread_id", -1));
        } else if ("action_thread_stop".equals(intent.getAction())) {
            ActionNames cacheManager = AppImpl.cacheManager;
            int threadId = intent.getIntExtra("thread_id", -1);
            // cancelTask runs while holding the cacheManager monitor, but pauseOrResume above is
            // called without it.
            synchronized (cacheManager) {
                ((Registry) cacheManager.registry).cancelTask(threadId);
            }
        }
        return 1;
    }
}
