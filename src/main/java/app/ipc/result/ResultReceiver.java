/*
 * Lets a result callback travel inside a Parcel. Writing it creates a ReceiverStub once and writes
 * that stub's binder; reading it on the other side wraps the binder through
 * IResultReceiver.Stub.asInterface. Results that arrive at the stub reach onReceiveResult, posted
 * to the handler when one is set and otherwise run on the calling binder thread.
 */
package app.ipc.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    public static final Parcelable.Creator<ResultReceiver> CREATOR = new Parcelable.Creator<ResultReceiver>() {

        @Override // android.os.Parcelable.Creator
        public ResultReceiver createFromParcel(android.os.Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public ResultReceiver[] newArray(int i) {
            return new ResultReceiver[i];
        }
    };
    final boolean localOnly;
    final Handler handler;
    IResultReceiver receiver;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Empty by default; subclasses override it to receive the code and Bundle.
     */
    protected void onReceiveResult(int i, Bundle bundle) {
    }

    class ResultRunnable implements Runnable {
        final Bundle extras;
        final int position;

        ResultRunnable(int i, Bundle bundle) {
            this.position = i;
            this.extras = bundle;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(this.position, this.extras);
        }
    }

    class ReceiverStub extends IResultReceiver.Stub {

        @Override // app.ipc.result.IResultReceiver
        public void onResult(int i, Bundle bundle) {
            Handler handler = ResultReceiver.this.handler;
            if (handler != null) {
                handler.post(ResultReceiver.this.new ResultRunnable(i, bundle));
            } else {
                ResultReceiver.this.onReceiveResult(i, bundle);
            }
        }
    }

    ResultReceiver(android.os.Parcel parcel) {
        this.localOnly = false;
        this.handler = null;
        // On the reading side the handler stays null, and receiver becomes a Proxy, or the stub
        // itself when both sides share a process.
        this.receiver = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        // Locking keeps two concurrent writes from each creating a stub, so every parcel carries
        // the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ReceiverStub();
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }
}
