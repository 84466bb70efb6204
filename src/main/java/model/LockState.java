package model;

/**
 * Security state of a password-locked USB drive, as its status reply reports it.
 */
public enum LockState {
    NO_LOCK,
    LOCKED,
    UNLOCKED,
    UNLOCKS_EXCEEDED,
    NOT_CONFIGURED
}
