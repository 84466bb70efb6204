// Stand-in for net.sjava.advancedasynctask.ThreadPriority (library not served): thread priority a task runs at.
package net.sjava.advancedasynctask;

import android.os.Process;

public enum ThreadPriority {
  LOW(Process.THREAD_PRIORITY_LOWEST),
  MEDIUM(Process.THREAD_PRIORITY_BACKGROUND),
  HIGH(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE),
  HIGHEST(Process.THREAD_PRIORITY_DEFAULT);

  final int value;

  ThreadPriority(int value) {
    this.value = value;
  }
}
