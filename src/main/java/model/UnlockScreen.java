package model;

/**
 * Steps of the drive unlock screen.
 */
public enum UnlockScreen {
    LANDING_PAGE,
    PASSWORD_SCREEN,
    PRE_SUBMISSION_SCREEN,
    POST_SUBMISSION_SCREEN
}
