package com.fenbemex.services;

import android.content.Intent;

import com.fenbemex.AppImpl;

import libs.CacheManager;
import libs.ManagedService;
import libs.ThreadRegistry;

/**
 * Handles pause/resume and stop actions for running operations. It always returns 1.
 */
public class OperationService extends ManagedService {
    @Override
    public final int getStartMode(Intent intent) {
        if ("action_thread_pause_resume".equals(intent.getAction())) {
            // A missing thread_id is passed on as -1.
            AppImpl.cacheManager.pauseOrResume(this, intent.getIntExtra("thread_id", -1));
        } else if ("action_thread_stop".equals(intent.getAction())) {
            CacheManager cacheManager = AppImpl.cacheManager;
            int threadId = intent.getIntExtra("thread_id", -1);
            // The stop runs under the cacheManager's lock, so it does not interleave with other
            // code that locks on it.
            synchronized (cacheManager) {
                ((ThreadRegistry) cacheManager.registry).stopThread(threadId);
            }
        }
        return 1;
    }
}
