package com.valtalix.mz.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of {@link MMMBackupService}: the wizard's progress dialogs and Utils read the
 * running job's state through it. The service runs in the app's own process, so the binder its
 * clients get is the Stub itself.
 */
public interface IMMMBackupService extends IInterface {

    /** 1 while running, -1 while canceling, 0 otherwise. */
    int isRunning() throws RemoteException;

    int getServiceMode() throws RemoteException;

    void stop() throws RemoteException;

    long getTotalSize() throws RemoteException;

    long getCurrentSize() throws RemoteException;

    long getTransferredSize() throws RemoteException;

    long getElapsedTime() throws RemoteException;

    long getLastElapsedTime() throws RemoteException;

    abstract class Stub extends Binder implements IMMMBackupService {
        private static final String DESCRIPTOR = "com.valtalix.mz.service.IMMMBackupService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMMMBackupService asInterface(IBinder obj) {
            return obj == null ? null : (IMMMBackupService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
