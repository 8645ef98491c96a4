// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.push.service), which no registry serves: the job that wakes the
// push service for a keep-alive ping. With no MiPush connection there is nothing to ping, so each job ends at once.
package com.xiaomi.push.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

@TargetApi(21)
public class XMJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
