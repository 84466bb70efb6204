package model;

/**
 * The state the newsletter sign-up screen is in.
 */
public enum SubmitScreen {
    FIRST_SUBMIT_SCREEN,
    RESEND_SCREEN,
    INVALID_EMAIL_SUBMIT_SCREEN,
    INVALID_LOCALE_SCREEN,
    TECHNICAL_ERROR_SUBMIT_SCREEN
}
