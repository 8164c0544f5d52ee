/*
 * Binder interface through which a client asks the call-watching service whether it will
 * auto-search, whether a call is in progress, whether that call is incoming, and which number is
 * active. Stub is the service-side base: the service subclasses it, and onTransact turns each
 * incoming transaction code into the matching method call and writes the result into the reply
 * Parcel. Proxy is the client side: each method writes the interface token into a Parcel, sends it
 * with the method's code, and reads back an exception header followed by the result. Both sides
 * must agree on DESCRIPTOR and the four transaction codes. Booleans travel as an int 1 or 0, and
 * the number travels as a possibly null string.
 */
package com.talrimex.mbedriftsnett;

public interface IAutoSearchService extends android.os.IInterface {
    /**
     * Checks if phonestateListener will autosearch for the current state.
     * Returns true if phonestateListener will autosearch
     * Returns false if AutoSearch is disabled
     * @return true if phonestateListener will autosearch
     * @throws android.os.RemoteException
     */
    public boolean willAutoSearch() throws android.os.RemoteException;

    /**
     * Returns true if call is in progress.
     * Both for outgoing and incoming calls.
     * @return <code>true</code> if call is in progress; otherwise <code>false</code>.
     * @throws android.os.RemoteException
     */
    public boolean isInCall() throws android.os.RemoteException;

    /**
     * Returns true if call was received, so it is incoming call in progress.
     * Return false if no call in progress or call is outgoing.
     * @return <code>true</code> if call is incoming.
     * @throws android.os.RemoteException
     */
    public boolean isIncomingCall() throws android.os.RemoteException;

    /**
     * Returns number for current call in progress (returns null, when no call in progress)
     * @return number for current call in progress (or null)
     * @throws android.os.RemoteException
     */
    public java.lang.String getCurrentNumber() throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.talrimex.mbedriftsnett.IAutoSearchService {
        /**
         * Interface token written by each Proxy call and checked by enforceInterface in
         * onTransact. It must be identical on both sides, or the stub rejects the call with a
         * SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.talrimex.mbedriftsnett.IAutoSearchService";
        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on the same
            // Binder returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.talrimex.mbedriftsnett.IAutoSearchService interface,
         * generating a proxy if needed.
         */
        public static com.talrimex.mbedriftsnett.IAutoSearchService asInterface(android.os.IBinder obj) {
            // A null binder gives null instead of a proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process the Binder is the Stub itself, so the service object is returned
            // without any Parcel work. In another process queryLocalInterface gives null, and a
            // Proxy is built around the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.talrimex.mbedriftsnett.IAutoSearchService))) {
                return ((com.talrimex.mbedriftsnett.IAutoSearchService) iin);
            }
            return new com.talrimex.mbedriftsnett.IAutoSearchService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Standard introspection transaction; it answers with the descriptor so callers
                // can find out which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_willAutoSearch: {
                    // Throws if the caller's token differs from DESCRIPTOR, before the method
                    // runs.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.willAutoSearch();
                    // The no-exception header must come before the result, because Proxy calls
                    // readException before reading the value. A true result is then written as 1
                    // and false as 0.
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isInCall: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isInCall();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isIncomingCall: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isIncomingCall();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getCurrentNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getCurrentNumber();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling, which deals with system
            // transactions and returns false for unknown codes.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.talrimex.mbedriftsnett.IAutoSearchService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean willAutoSearch() throws android.os.RemoteException {
                // Parcels come from a shared pool and are returned with recycle in the finally
                // block, so they are released even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call that waits for the service's reply. A
                    // dead remote process surfaces as a RemoteException here.
                    mRemote.transact(Stub.TRANSACTION_willAutoSearch, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply in place of the
                    // no-exception header. On success it consumes that header, so the next read
                    // gets the result.
                    _reply.readException();
                    // Any non-zero int reads as true, matching the 1 or 0 written by the stub.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isInCall() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isInCall, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isIncomingCall() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isIncomingCall, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getCurrentNumber() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentNumber, _data, _reply, 0);
                    _reply.readException();
                    // The stub writes the service's string unchanged, so a null number on the
                    // service side reads back as null here.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow declaration order. Stub and Proxy both
         * use these constants, so changing or reordering one breaks clients built with the old
         * numbering.
         */
        static final int TRANSACTION_willAutoSearch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isInCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isIncomingCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getCurrentNumber = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }
}
