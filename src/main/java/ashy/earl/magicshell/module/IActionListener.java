/*
 * Binder interface reporting the outcome of an action: onSuccess with no payload, or onFailure
 * with an int reason. The receiver subclasses Stub, which decodes incoming transactions into those
 * calls; asInterface gives callers either that local object or a Proxy that writes the descriptor
 * and arguments into a Parcel and sends it. Both sides must use the same descriptor and
 * transaction codes.
 */
package ashy.earl.magicshell.module;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IActionListener extends IInterface {
    abstract class Stub extends Binder implements IActionListener {
        private static final String DESCRIPTOR = "ashy.earl.magicshell.module.IActionListener";
        /**
         * Codes are FIRST_CALL_TRANSACTION + 0 and + 1, that is 1 and 2, and must match between
         * Proxy and onTransact.
         */
        static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; when the binder lives in this process,
         * queryLocalInterface yields the Stub itself and calls skip marshalling, otherwise a new
         * Proxy wraps it.
         */
        public static IActionListener asInterface(IBinder ibinder) {
            if (ibinder == null) {
                return null;
            }
            IInterface iInterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IActionListener) {
                return (IActionListener) iInterface;
            } else {
                return new Proxy(ibinder);
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_onSuccess /* 1 */:
                    // enforceInterface rejects a parcel whose leading token is not DESCRIPTOR,
                    // pairing with writeInterfaceToken in Proxy.
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess();
                    // writeNoException lets the Proxy's readException see success.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailure /* 2 */:
                    data.enforceInterface(DESCRIPTOR);
                    onFailure(data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query, which carries no interface token.
                case INTERFACE_TRANSACTION /* 1598968902 */:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IActionListener {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call wait for the reply; readException then rethrows any
                    // exception the remote side wrote.
                    this.mRemote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure(int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The reason is written after the token, the order in which onTransact reads
                    // it back.
                    data.writeInt(reason);
                    this.mRemote.transact(TRANSACTION_onFailure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onFailure(int reason) throws RemoteException;

    void onSuccess() throws RemoteException;
}
