/*
 * States of a backup or restore run, from not started through working to empty or failed.
 */
package model;

public enum  BackupState {
    NOT_STARTED,
    STARTED,
    BACKUP_WORKING,
    RESTORE_WORKING,
    EMPTY,
    FAILED
}
