// Stand-in for the phone's job scheduler (Robolectric's keeps the jobs, runs none and drops their
// work items): it keeps each job's work, and runJobs() runs the jobs as the system does, binding the
// job's service, starting the job through the service's JobServiceEngine and handing it its work
// until none is left, then ending the service.
package com.valtalix.mz.host;

import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;

import com.valtalix.mz.Steps;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobSchedulerStandIn extends ShadowJobScheduler.ShadowJobSchedulerImpl {
  private static final Map<JobInfo, Queue<JobWorkItem>> work = new LinkedHashMap<>();

  @Override
  @Implementation
  public int enqueue(JobInfo job, JobWorkItem item) {
    synchronized (work) {
      work.computeIfAbsent(job, j -> new ArrayDeque<>()).add(item);
    }
    return super.enqueue(job, item);
  }

  /** Runs each job that has work, and the jobs those enqueue, until no work is left. */
  public static void runJobs() throws Exception {
    while (true) {
      JobInfo job;
      Queue<JobWorkItem> items;
      synchronized (work) {
        if (work.isEmpty()) return;
        job = work.keySet().iterator().next();
        items = work.remove(job);
      }
      run(job, items);
    }
  }

  @SuppressWarnings("unchecked")
  private static void run(JobInfo job, Queue<JobWorkItem> items) throws Exception {
    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(job.getService().getClassName());
    ServiceController<? extends Service> service = Robolectric.buildService(cls).create();
    boolean[] done = new boolean[1];
    IJobCallback.Stub callback = new IJobCallback.Stub() {
      @Override
      public JobWorkItem dequeueWork(int jobId) {
        synchronized (items) {
          JobWorkItem next = items.poll();
          // with no work left the system ends the job
          if (next == null) done[0] = true;
          return next;
        }
      }

      @Override
      public boolean completeWork(int jobId, int workId) {
        return true;
      }

      @Override
      public void jobFinished(int jobId, boolean reschedule) {
        done[0] = true;
      }

      @Override
      public void acknowledgeStartMessage(int jobId, boolean ongoing) {
        if (!ongoing) done[0] = true;
      }

      @Override
      public void acknowledgeStopMessage(int jobId, boolean reschedule) {}

      @Override
      public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) {}

      @Override
      public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) {}

      @Override
      public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) {}

      @Override
      public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) {}

      @Override
      public void setNotification(int jobId, int id, android.app.Notification n, int policy) {}
    };
    IJobService engine = IJobService.Stub.asInterface(
        service.get().onBind(new Intent().setComponent(job.getService())));
    engine.startJob(new JobParameters(callback, null, job.getId(), job.getExtras(), job.getTransientExtras(),
        null, 0, false, false, false, null, null, null));
    Steps.waitFor(() -> done[0]);
    service.destroy();
    Steps.idle();
  }

  @Resetter
  public static void reset() {
    synchronized (work) {
      work.clear();
    }
  }
}
