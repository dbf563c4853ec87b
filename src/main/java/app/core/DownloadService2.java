/*
 * Defines a Binder interface for managing downloads across processes, together with its
 * marshalling. Clients call asInterface and get either the local implementation or a
 * DownloadServiceProxy. The proxy's methods write the descriptor token and their arguments to a
 * Parcel and send them under a numeric transaction code. On the service side,
 * DownloadServiceStub.onTransact checks the token, reads the arguments in the same order, calls
 * the concrete implementation and writes an exception marker followed by the result. ParcelUtils
 * supplies the null-aware encodings for objects and lists, so proxy reads and stub writes must
 * change together.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.List;

public interface DownloadService2 extends IInterface {
    boolean updateDownload(String url, String name, boolean compress);

    DownloadInfo getDownloadInfo(String key) throws RemoteException;

    DownloadInfo getDownloadInfoByName(String name);

    List getDownloadInfos() throws RemoteException;

    boolean isDownloading() throws RemoteException;

    void removeAll(List dirs) throws RemoteException;

    boolean removeDownload(String dir) throws RemoteException;

    static abstract class ParcelUtils {
        public static void writeTypedList(Parcel parcel, List list, int flags) {
            // A null list is written as size -1, so the reader can tell it apart from an empty
            // list, which is written as size 0.
            if (list == null) {
                parcel.writeInt(-1);
                return;
            }
            int size = list.size();
            parcel.writeInt(size);
            for (int i = 0; i < size; i++) {
                // Each element carries its own presence flag, so null entries survive the round
                // trip; this is the layout Parcel.createTypedArrayList reads.
                writeTypedObject(parcel, (Parcelable) list.get(i), flags);
            }
        }

        public static void writeTypedObject(Parcel parcel, Parcelable parcelable, int flags) {
            // Writes presence flag 1 followed by the object's own fields, or only 0 for null;
            // readTypedObject reads the same flag first.
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }

        public static Object readTypedObject(Parcel parcel, Parcelable.Creator creator) {
            // Any nonzero flag means an object follows; the creator consumes exactly the fields
            // writeToParcel wrote.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        public static void writeList(Parcel parcel, List list, int flags) {
            // Same encoding as writeTypedList; each element must be Parcelable or the cast throws
            // ClassCastException.
            writeTypedList(parcel, list, flags);
        }

        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeTypedObject(parcel, parcelable, flags);
        }

        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readTypedObject(parcel, creator);
        }
    }

    static abstract class DownloadServiceStub extends Binder implements DownloadService2 {
        public static class DownloadServiceProxy implements DownloadService2 {
            /**
             * Binder of the remote service; every proxy call goes through its transact.
             */
            public IBinder remote;

            @Override
            public boolean isDownloading() throws RemoteException {
                boolean value = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("i.bz2");
                    // Code 7 carries no arguments. readException rethrows any exception the
                    // service reported before the boolean is read, and any nonzero int counts as
                    // true.
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        value = true;
                    }
                    return value;
                } finally {
                    // Both parcels come from a pool and go back in finally on every path,
                    // including when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public DownloadServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public DownloadInfo getDownloadInfo(String key) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("i.bz2");
                        // Code 1 sends only the key. The reply holds a presence flag and then the
                        // DownloadInfo, or only 0 when the service returned null.
                        data.writeString(key);
                        this.remote.transact(1, data, reply, 0);
                        reply.readException();
                        DownloadInfo downloadInfo = (DownloadInfo) ParcelUtils.readParcelable(reply, DownloadInfo.CREATOR);
                        return downloadInfo;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable th) {
                    // Checked exceptions, including RemoteException, are rethrown undeclared
                    // because this interface method declares none.
                    throw sneakyThrow(th);
                }
            }

            @Override
            public boolean updateDownload(String url, String name, boolean compress) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    // Starts true, so any nonzero reply int means success and only 0 turns it
                    // false.
                    boolean _result = true;
                    try {
                        data.writeInterfaceToken("i.bz2");
                        // The order url, name, compress must match the reads for code 5 in
                        // onTransact; the boolean travels as 1 or 0.
                        data.writeString(url);
                        data.writeString(name);
                        data.writeInt(compress ? 1 : 0);
                        this.remote.transact(5, data, reply, 0);
                        reply.readException();
                        if (reply.readInt() == 0) {
                            _result = false;
                        }
                        return _result;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            @Override
            public boolean removeDownload(String dir) throws RemoteException {
                boolean isOk = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("i.bz2");
                    data.writeString(dir);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        isOk = false;
                    }
                    return isOk;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeAll(List dirs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("i.bz2");
                    // A null list is encoded too, and the service side rebuilds it with
                    // createStringArrayList.
                    data.writeStringList(dirs);
                    this.remote.transact(3, data, reply, 0);
                    // Code 3 returns no value, but readException still surfaces a failure thrown
                    // in the service.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List getDownloadInfos() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("i.bz2");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    // Reads the size-prefixed list with per-element flags that the service writes
                    // through writeList; size -1 yields null.
                    List createTypedArrayList = reply.createTypedArrayList(DownloadInfo.CREATOR);
                    return createTypedArrayList;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo getDownloadInfoByName(String name) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("i.bz2");
                        data.writeString(name);
                        // Code 6 looks up by name and is decoded exactly like code 1.
                        this.remote.transact(6, data, reply, 0);
                        reply.readException();
                        DownloadInfo downloadInfo = (DownloadInfo) ParcelUtils.readParcelable(reply, DownloadInfo.CREATOR);
                        return downloadInfo;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            // Rethrows any throwable (including RemoteException) without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }

        public DownloadServiceStub() {
            // Registering this object under the descriptor lets queryLocalInterface in the same
            // process return it directly instead of a proxy.
            attachInterface(this, "i.bz2");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static DownloadService2 asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder gives null, so callers must check the result.
                return null;
            }
            IInterface iin = obj.queryLocalInterface("i.bz2");
            // A local match is used directly, with no parceling; a remote binder, or one whose
            // local interface is of another type, is wrapped in a proxy.
            if (iin == null || !(iin instanceof DownloadService2)) {
                return new DownloadServiceProxy(obj);
            }
            return (DownloadService2) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes in the user call range FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION must
            // start with the descriptor token, or enforceInterface throws. System codes such as
            // INTERFACE_TRANSACTION lie outside this range and carry no token.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("i.bz2");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                // Answers descriptor queries from the framework with the same string the proxy
                // writes.
                reply.writeString("i.bz2");
                return true;
            }
            boolean _result;
            switch (code) {
                case 1:
                    DownloadInfo _result2 = getDownloadInfo(data.readString());
                    // writeNoException must come before the result, since the proxy calls
                    // readException before it reads any value.
                    reply.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object as a
                    // return value.
                    ParcelUtils.writeParcelable(reply, _result2, 1);
                    return true;
                case 2:
                    List _result3 = getDownloadInfos();
                    reply.writeNoException();
                    ParcelUtils.writeList(reply, _result3, 1);
                    return true;
                case 3:
                    // A null list sent by the proxy arrives here as null.
                    removeAll(data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                case 4:
                    _result = removeDownload(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 5:
                    // Arguments are read in the order the proxy wrote them: url, name, then the
                    // int flag, where any nonzero value means true.
                    _result = updateDownload(data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 6:
                    DownloadInfo _result4 = getDownloadInfoByName(data.readString());
                    reply.writeNoException();
                    ParcelUtils.writeParcelable(reply, _result4, 1);
                    return true;
                case 7:
                    _result = isDownloading();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                default:
                    // Unknown codes fall back to Binder, which handles the remaining system
                    // transactions and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
