// Stand-in for net.sjava.advancedasynctask.QueuePriority (library not served): order of waiting tasks.
package net.sjava.advancedasynctask;

public enum QueuePriority {
  LOW, MEDIUM, HIGH, HIGHEST
}
