package com.baidu;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for a plugin service. Every call may cross processes, so each one declares
 * RemoteException.
 */
public interface IPluginInterface extends IInterface {
    void report(String name, String key, String value, int code, String extra, byte source) throws RemoteException;

    String getPluginVersion() throws RemoteException;

    String getPluginPath() throws RemoteException;

    void reset() throws RemoteException;

    void notifyStatus(String name, byte status) throws RemoteException;

    void setDebugMode(boolean debug) throws RemoteException;

    String getUserInfo() throws RemoteException;

    boolean isSupported(String name) throws RemoteException;

    void load(String path) throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;

    /**
     * Server-side base. Transaction codes 1 to 10 and the argument order must match Proxy exactly,
     * because fields are identified only by their position in the Parcel.
     */
    abstract class Stub extends Binder implements IPluginInterface {
        public Stub() {
            super();
            // Registering under the descriptor lets queryLocalInterface in the same process find
            // this object, so calls skip marshalling.
            this.attachInterface(this, "com.baidu.plugin.IPluginInterfaceService");
        }

        /**
         * Returns null for a null binder, and the local object itself when the binder lives in
         * this process. Otherwise it returns a Proxy that marshals every call.
         */
        public static IPluginInterface asInterface(IBinder obj) {
            IPluginInterface result;
            if(obj == null) {
                result = null;
            }
            else {
                IInterface iin = obj.queryLocalInterface("com.baidu.plugin.IPluginInterfaceService");
                if(iin == null || !(iin instanceof IPluginInterface)) {
                    result = new Proxy(obj);
                }
                else {
                    result = ((IPluginInterface)iin);
                }
            }

            return result;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = true;
            switch(code) {
                case 1: {
                    data.enforceInterface("com.baidu.plugin.IPluginInterfaceService");
                    // Java evaluates arguments left to right, so the reads follow the write order
                    // in Proxy.report: three strings, an int, a string, then a byte.
                    this.report(data.readString(), data.readString(), data.readString(), data.readInt(), data.readString(), data.readByte());
                    // writeNoException must come before any result, because the proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    break;
                }
                case 2: {
                    data.enforceInterface("com.baidu.plugin.IPluginInterfaceService");
                    this.notifyStatus(data.readString(), data.readByte());
                    reply.writeNoException();
                    break;
                }
                case 3: {
                    data.enforceInterface("com.baidu.plugin.IPluginInterfaceService");
                    String path = this.getPluginPath();
                    reply.writeNoException();
                    reply.writeString(path);
                    break;
                }
                case 4: {
                    data.enforceInterface("com.baidu.plugin.IPluginInterfaceService");
                    String info = this.getUserInfo();
                    reply.writeNoException();
                    reply.writeString(info);
                    break;
                }
                case 5: {
                    data.enforceInterface("com.baidu.plugin.IPluginInterfaceService");
                    this.load(data.readString());
                    reply.writeNoException();
                    break;
                }
                case 6: {
                    data.enforceInterface("com.baidu.plugin.IPluginInterfaceService");
                    boolean supported = this.isSupported(data.readString());
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false. The proxy treats any
                    // nonzero value as true.
                    reply.writeInt(supported ? 1 : 0);
                    break;
                }
                case 7: {
                    data.enforceInterface("com.baidu.plugin.IPluginInterfaceService");
                    this.reset();
                    reply.writeNoException();
                    break;
                }
                case 8: {
                    data.enforceInterface("com.baidu.plugin.IPluginInterfaceService");
                    String version = this.getPluginVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    break;
                }
                case 9: {
                    data.enforceInterface("com.baidu.plugin.IPluginInterfaceService");
                    // Any nonzero int counts as true.
                    this.setEnabled(data.readInt() != 0 ? true : false);
                    reply.writeNoException();
                    break;
                }
                case 10: {
                    data.enforceInterface("com.baidu.plugin.IPluginInterfaceService");
                    this.setDebugMode(data.readInt() != 0 ? true : false);
                    reply.writeNoException();
                    break;
                }
                // IBinder.INTERFACE_TRANSACTION answers a descriptor query with the interface
                // name, with no token check.
                case 1598968902: {
                    reply.writeString("com.baidu.plugin.IPluginInterfaceService");
                    break;
                }
                default: {
                    // Unknown codes go to Binder, which handles its own system codes and returns
                    // false for the rest.
                    result = super.onTransact(code, data, reply, flags);
                }
            }

            return result;
        }

        /**
         * Client side. Each call writes the token, then the arguments in the order the matching
         * Stub case reads them. Flags 0 make every call wait for the remote reply.
         */
        static class Proxy implements IPluginInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void report(String name, String key, String value, int code, String extra, byte source) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.plugin.IPluginInterfaceService");
                    data.writeString(name);
                    data.writeString(key);
                    data.writeString(value);
                    data.writeInt(code);
                    data.writeString(extra);
                    data.writeByte(source);
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before a result
                    // is read.
                    reply.readException();
                }
                finally {
                    // Both parcels come from a shared pool and go back in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyStatus(String name, byte status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.plugin.IPluginInterfaceService");
                    data.writeString(name);
                    data.writeByte(status);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPluginPath() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.plugin.IPluginInterfaceService");
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    // Returns whatever string the remote side wrote, which may be null.
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getUserInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.plugin.IPluginInterfaceService");
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void load(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.plugin.IPluginInterfaceService");
                    data.writeString(path);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSupported(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.plugin.IPluginInterfaceService");
                    data.writeString(name);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.plugin.IPluginInterfaceService");
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPluginVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.plugin.IPluginInterfaceService");
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.plugin.IPluginInterfaceService");
                    data.writeInt(enabled ? 1 : 0);
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDebugMode(boolean debug) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.plugin.IPluginInterfaceService");
                    data.writeInt(debug ? 1 : 0);
                    this.mRemote.transact(10, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
