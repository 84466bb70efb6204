/*
 * Outcomes of an attempt to start a backup or restore run.
 */
package com.valtalix.mz.enums;

public enum BackupRestoreKickStartResult {
    STARTED,
    BACKUP_WORKING,
    RESTORE_WORKING,
    EMPTY,
    FAILED
}
