package com.valtalix.mz.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The backup service's interface to the screens that bind to it (the form of an AIDL interface;
 * the service runs in the program's own process, so a binder is used directly).
 */
public interface IMMMBackupService extends IInterface {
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
