/*
 * Progress states of one task, ending in complete, failed or skipped.
 */
package model;

public enum TaskState {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETE,
    FAILED,
    SKIPPED
}
