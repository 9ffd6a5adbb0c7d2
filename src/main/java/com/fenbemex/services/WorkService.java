package com.fenbemex.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import libs.AppLogger;
import libs.InterruptibleThread;
import libs.LocaleHelper;
import libs.TaskRunnable3;

public class WorkService extends JobService {
    public static final int DEFAULT_FLAGS;

    @Override
    public final boolean onStartJob(JobParameters params) {
        AppLogger.debugTagged("TASKER", "WAKEUP > " + LocaleHelper.getDateTimeFormat().format(Long.valueOf(System.currentTimeMillis())));
        int jobId = params.getJobId();
        // The job's work runs on a separate thread and finishes the job once it has run.
        new InterruptibleThread(() -> {
            new TaskRunnable3((byte) 1, jobId).run();
            jobFinished(params, false);
        }).start();
        // Returning true holds the job open until jobFinished.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        // Returning false asks JobScheduler not to reschedule the job.
        return false;
    }

    static {
        DEFAULT_FLAGS = 0;
    }
}
