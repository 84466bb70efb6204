/*
 * Defines a Binder interface with one call, onResult, that carries a result code and an optional
 * Bundle between processes. Stub is the receiving side: asInterface hands back the local object
 * when the binder lives in the same process and a Proxy otherwise. The Proxy writes the interface
 * token, the code, and a 1 or 0 presence flag followed by the Bundle, then sends transaction 1
 * one-way. Stub.onTransact reads the same fields in the same order, so the two sides and the
 * descriptor string must change together.
 */
package app.ipc.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    void onResult(int resultCode, Bundle resultData);

    class ParcelHelper {
        private static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // A nonzero int means a parcelable follows, matching the 1 or 0 the Proxy writes
            // before the Bundle.
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }
    }

    abstract class Stub extends Binder implements IResultReceiver {
        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in the same process return
            // this object instead of a Proxy.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static IResultReceiver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            return (localInterface == null || !(localInterface instanceof IResultReceiver)) ? new Proxy(iBinder) : (IResultReceiver) localInterface;
        }

        @Override // android.os.Binder, android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // enforceInterface reads the token the Proxy wrote and throws SecurityException if
                // it names another interface.
                data.enforceInterface("android.support.v4.os.IResultReceiver");
            }
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Code 1 is onResult; any other code goes to the Binder default handling.
                if (code != 1) {
                    return super.onTransact(code, data, reply, flags);
                }
                onResult(data.readInt(), ParcelHelper.readNullableParcelable(data, Bundle.CREATOR));
                return true;
            }
            reply.writeString("android.support.v4.os.IResultReceiver");
            return true;
        }

        private static class Proxy implements IResultReceiver {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            // Sends the result one-way to the remote receiver, in the layout onTransact reads.
            @Override // app.ipc.result.IResultReceiver
            public void onResult(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null reply together with FLAG_ONEWAY means the caller does not wait for
                    // the receiver.
                    remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // The remote side is gone; the result is dropped.
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
