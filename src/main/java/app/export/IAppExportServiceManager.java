/*
 * Defines a Binder IPC contract in the standard AIDL shape for reading an exported app list, app
 * icons, the isHmVip flag and install status from another process. A caller turns an IBinder into
 * this interface with Stub.asInterface, which returns the local object when the binder lives in
 * the same process and otherwise wraps it in Proxy. Proxy writes the interface token and arguments
 * into a Parcel, sends it under a numbered transaction code and reads the reply. Stub.onTransact
 * on the serving side checks the token, calls the concrete implementation and writes the reply in
 * the same order. When transact reports the code unhandled, Proxy uses a process-wide default
 * implementation if one was registered.
 */
package app.export;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.quanevik.hidemaster.export.parcel.ExportAppInfo;

import java.util.List;

public interface IAppExportServiceManager extends IInterface {

    List<ExportAppInfo> getAppList() throws RemoteException;

    Bitmap getAppIcon(String pkg) throws RemoteException;

    boolean isHmVip() throws RemoteException;

    boolean isAppInstalled(String pkg) throws RemoteException;

    public static abstract class Stub extends Binder implements IAppExportServiceManager {
        /**
         * Both sides must use this exact token: Proxy writes it first in every request, and
         * onTransact rejects a request whose token differs through enforceInterface.
         */
        public static final String DESCRIPTOR = "com.quanevik.hidemaster.export.IAppExportServiceManager";
        /**
         * Transaction codes are part of the wire contract, so Proxy and onTransact must agree on
         * each number; changing one breaks calls to a process built with the other value.
         */
        public static final int TRANSACTION_getAppIcon = 2;
        public static final int TRANSACTION_getAppList = 1;
        public static final int TRANSACTION_isAppInstalled = 4;
        public static final int TRANSACTION_isHmVip = 3;

        public static class Proxy implements IAppExportServiceManager {

            /**
             * Static fallback shared by every Proxy instance; it is set at most once through
             * Stub.setDefaultImpl and consulted only when transact returns false.
             */
            public static IAppExportServiceManager sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public List<ExportAppInfo> getAppList() throws RemoteException {
                Parcel parcel;
                Parcel _reply;
                parcel = Parcel.obtain();
                _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only with a registered default, does the call go to the default
                    // implementation instead of reading the reply.
                    if (this.mRemote.transact(TRANSACTION_getAppList, parcel, _reply, 0) || Stub.getDefaultImpl() == null) {
                        // readException rethrows here any exception the server recorded; it must
                        // come before the result because the server writes its status first.
                        _reply.readException();
                        // Rebuilds the list from the entries the serving side wrote with
                        // writeTypedList.
                        return _reply.createTypedArrayList(ExportAppInfo.CREATOR);
                    }
                    return Stub.getDefaultImpl().getAppList();
                } finally {
                    // Both parcels go back to the pool on every path, including the
                    // default-implementation return and thrown exceptions.
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public Bitmap getAppIcon(String appPackage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(appPackage);
                    if (this.mRemote.transact(TRANSACTION_getAppIcon, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // A leading int says whether a Bitmap follows: 0 means the server returned
                        // null, and nonzero means the bitmap was written right after it.
                        if (_reply.readInt() != 0) {
                            return Bitmap.CREATOR.createFromParcel(_reply);
                        }
                        return null;
                    }
                    return Stub.getDefaultImpl().getAppIcon(appPackage);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isHmVip() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 3 is TRANSACTION_isHmVip.
                    if (this.mRemote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Booleans travel as an int; any nonzero value reads as true.
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    boolean _result2 = Stub.getDefaultImpl().isHmVip();
                    return _result2;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAppInstalled(String appPackage) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(appPackage);
                    if (this.mRemote.transact(TRANSACTION_isAppInstalled, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().isAppInstalled(appPackage);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface finds
            // it and same-process callers skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAppExportServiceManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IAppExportServiceManager impl) {
            // The fallback can be set only once: a second call or a null impl returns false and
            // leaves the current value in place.
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        /**
         * Returns null for a null binder, the local object when the binder belongs to this process
         * and implements the interface, and a new Proxy otherwise.
         */
        public static IAppExportServiceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IAppExportServiceManager)) {
                return new Proxy(obj);
            }
            return (IAppExportServiceManager) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the token, reads arguments in the order Proxy wrote them, calls the
            // implementation, then writes a no-exception status before the result, mirroring the
            // reads in Proxy.
            switch (code) {
                case TRANSACTION_getAppList /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    List<ExportAppInfo> _result = getAppList();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                case TRANSACTION_getAppIcon /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap _result2 = getAppIcon(data.readString());
                    reply.writeNoException();
                    if (_result2 != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the bitmap as a return value while
                        // it is flattened.
                        _result2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_isHmVip /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result3 = isHmVip();
                    reply.writeNoException();
                    // TRANSACTION_getAppList equals 1, so true is written as 1 and false as 0,
                    // matching the nonzero check in Proxy.
                    reply.writeInt(_result3 ? TRANSACTION_getAppList : 0);
                    return true;
                case TRANSACTION_isAppInstalled /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result4 = isAppInstalled(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result4 ? 1 : 0);
                    return true;
                // Binder's descriptor query; it replies with DESCRIPTOR without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Returns null or false from every method, and a null binder from asBinder.
     */
    public static class NullImpl implements IAppExportServiceManager {

        @Override
        public List<ExportAppInfo> getAppList() throws RemoteException {
            return null;
        }

        @Override
        public Bitmap getAppIcon(String pkg) throws RemoteException {
            return null;
        }

        @Override
        public boolean isHmVip() throws RemoteException {
            return false;
        }

        @Override
        public boolean isAppInstalled(String pkg) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
