package model;

/**
 * Operations the unlock screen can send to a password-locked USB drive.
 */
public enum UnlockCommand {
    STATUS,
    INQURY,
    UNLOCK,
    HINT
}
