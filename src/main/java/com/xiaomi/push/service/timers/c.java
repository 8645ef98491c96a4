package com.xiaomi.push.service.timers;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;

import com.xiaomi.c.j;
import com.xiaomi.push.service.XMJobService;

@TargetApi(value = 21)
public class c
  implements a.a_2
{
  private boolean c_3 = false;
  Context a;
  JobScheduler b;
  
  c(Context context)
  {
    this.a = context;
    this.b = ((JobScheduler)context.getSystemService("jobscheduler"));
  }
  
  @Override
  public void a()
  {
    this.c_3 = false;
    // Job id 1 must stay the same as the id built in a(long), or this cancel would miss the
    // scheduled job.
    this.b.cancel(1);
  }
  
  void a(long delay)
  {
    JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(this.a.getPackageName(), XMJobService.class.getName()));
    builder.setMinimumLatency(delay);
    // Equal minimum latency and override deadline make the job due at exactly this delay.
    builder.setOverrideDeadline(delay);
    // Value 1 is JobInfo.NETWORK_TYPE_ANY, so the job waits for any connected network.
    builder.setRequiredNetworkType(1);
    builder.setPersisted(false);
    com.xiaomi.a.a.c.c.c("schedule Job = " + builder.build().getId() + " in " + delay);
    this.b.schedule(builder.build());
  }
  
  @Override
  public void a(boolean force)
  {
    // Rescheduling happens only when forced or when a job is already marked as scheduled, so a
    // non-forced call after a() does nothing.
    if ((force) || (this.c_3))
    {
      long delay = j.c();
      // A forced call cancels first, then shortens the delay to reach the next multiple of the
      // interval. For example, interval 300000 at uptime 1000000 gives a delay of 300000 - 100000
      // = 200000.
      if (force)
      {
        a();
        // align the next run to the interval boundary
        delay -= SystemClock.elapsedRealtime() % delay;
      }
      this.c_3 = true;
      a(delay);
    }
  }
  
  @Override
  public boolean b()
  {
    return this.c_3;
  }
}
