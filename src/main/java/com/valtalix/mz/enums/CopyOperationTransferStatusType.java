/*
 * Tags a copy or transfer operation with the kind of task behind it, each with an int code from 0
 * to 8; no reverse lookup from a code is defined.
 */
package com.valtalix.mz.enums;

public enum CopyOperationTransferStatusType {
    USER(0),
    BACKUP(1),
    RESTORE(2),
    NONE(3),
    FORCEDELETE(4),
    SOCIALMEDIABACKUP(5),
    WHATSAPPCLEAN(6),
    JUNKCLEAN(7),
    WHATSAPPCOPY(8);

    private int mValue;
    CopyOperationTransferStatusType(int value)  {mValue =value;}

    public int getValue(){return mValue;}
}
