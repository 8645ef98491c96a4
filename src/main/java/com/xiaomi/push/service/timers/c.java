/*
 * Schedules one wake-up job for XMJobService through the platform JobScheduler, always under job
 * id 1, so each new schedule replaces the previous one. The scheduled flag is set by a(boolean),
 * cleared by a(), and read by b().
 */
package com.xiaomi.push.service.timers;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.xiaomi.c.j;
import com.xiaomi.push.service.XMJobService;

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class c
  implements a.a_2
{
  private boolean scheduled = false;
  Context context;
  JobScheduler jobScheduler;
  
  c(Context context)
  {
    this.context = context;
    this.jobScheduler = ((JobScheduler)context.getSystemService("jobscheduler"));
  }
  
  @Override
  public void a()
  {
    this.scheduled = false;
    this.jobScheduler.cancel(1);
  }
  
  void a(long delay)
  {
    JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(this.context.getPackageName(), XMJobService.class.getName()));
    builder.setMinimumLatency(delay);
    // With the minimum latency equal to the deadline, the job runs at the delay even if the
    // network requirement is not yet met.
    builder.setOverrideDeadline(delay);
    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
    builder.setPersisted(false);
    com.xiaomi.a.a.c.c.c("schedule Job = " + builder.build().getId() + " in " + delay);
    this.jobScheduler.schedule(builder.build());
  }
  
  @Override
  public void a(boolean force)
  {
    // A call without force only renews a job that is already scheduled, and it uses the full j.c()
    // delay.
    if ((force) || (this.scheduled))
    {
      long delay = j.c();
      // A forced call cancels first and then trims the delay to reach the next multiple of it
      // since boot. For example, with a delay of 300000 and elapsedRealtime of 1000000, the
      // remainder 100000 leaves 200000, so the job fires at 1200000.
      if (force)
      {
        a();
        // align the next run to the interval boundary
        delay -= SystemClock.elapsedRealtime() % delay;
      }
      this.scheduled = true;
      a(delay);
    }
  }
  
  @Override
  public boolean b()
  {
    return this.scheduled;
  }
}
