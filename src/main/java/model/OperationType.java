/*
 * Kinds of file operation, from plain user actions to backup, restore, cleaning and copying, each
 * with an integer code read through getValue.
 */
package model;

public enum OperationType {

    USER (0),
    BACKUP (1),
    RESTORE (2),
    NONE (3),
    FORCEDELETE (4),
    SOCIALMEDIABACKUP (5),
    WHATSAPPCLEAN (6),
    JUNKCLEAN(7),
    WHATSAPPCOPY (8);

    private int mValue;
    private OperationType(int value) {
        this.mValue = value;
    }

    public int getValue()
    {
        return mValue;
    }
}
