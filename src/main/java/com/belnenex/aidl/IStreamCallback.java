/*
 * Defines a cross-process callback through which a stream source reports mirroring events for a
 * device address: start, stop, video and audio buffers, video size changes and a full-screen
 * event, each returning an int. The receiving side subclasses Stub, whose onTransact unpacks each
 * incoming Parcel and calls the matching method. The calling side gets a Proxy from asInterface,
 * which packs the arguments into a Parcel and sends them with transact. Both sides depend on the
 * same DESCRIPTOR token, the same TRANSACTION_ codes and the same argument order, and Default can
 * be installed as a local fallback.
 */
package com.belnenex.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStreamCallback extends IInterface
{
  /** Default implementation for IStreamCallback. */
  public static class Default implements IStreamCallback
  {
    @Override public int MirrorStop(String ip) throws RemoteException
    {
      return 0;
    }
    @Override public int MirrorStart(String ip) throws RemoteException
    {
      return 0;
    }
    @Override public int MirrorProcessVideo(String ip, byte[] buf, int type, int keyFrame) throws RemoteException
    {
      return 0;
    }
    @Override public int MirrorProcessAudio(String ip, byte[] buf, int len) throws RemoteException
    {
      return 0;
    }
    @Override public int MirrorVideoSizeChanged(String ip, int width, int height) throws RemoteException
    {
      return 0;
    }
    @Override public int MirrorPPTFullScreen(String ip, int event) throws RemoteException
    {
      return 0;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IStreamCallback
  {
    /**
     * Every Proxy call writes this token first and every onTransact branch checks it, so changing
     * it on one side only makes each call fail that check.
     */
    private static final String DESCRIPTOR = "com.belnenex.aidl.IStreamCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR is what lets asInterface find this object through
      // queryLocalInterface and skip Parcel marshalling when caller and receiver share a process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.belnenex.aidl.IStreamCallback interface,
     * generating a proxy if needed.
     */
    public static IStreamCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A binder from another process has no local interface, so queryLocalInterface returns null
      // there and the code falls through to wrapping it in a Proxy; a binder owned by this process
      // returns the Stub itself.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IStreamCallback))) {
        return ((IStreamCallback)iin);
      }
      return new Proxy(obj);
    }
    @Override
    public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        // Lets a remote side ask which interface this binder serves; it is answered with
        // DESCRIPTOR and needs no token check.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_MirrorStart:
        {
          // enforceInterface rejects a Parcel whose leading token is not DESCRIPTOR before any
          // argument is read.
          data.enforceInterface(DESCRIPTOR);
          int _result = this.MirrorStart(data.readString());
          // The no-exception marker must come before the result, because the Proxy calls
          // readException before readInt.
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_MirrorStop:
        {
          data.enforceInterface(DESCRIPTOR);
          int _result = this.MirrorStop(data.readString());
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_MirrorProcessVideo:
        {
          data.enforceInterface(DESCRIPTOR);
          // Java evaluates call arguments left to right, so the string, byte array and two ints
          // are read in the same order the Proxy wrote ip, buf, type and keyFrame; reordering
          // these reads would mix up the values.
          int _result = this.MirrorProcessVideo(data.readString(), data.createByteArray(), data.readInt(), data.readInt());
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_MirrorProcessAudio:
        {
          data.enforceInterface(DESCRIPTOR);
          int _result = this.MirrorProcessAudio(data.readString(), data.createByteArray(), data.readInt());
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_MirrorPPTFullScreen:
        {
          data.enforceInterface(DESCRIPTOR);
          int _result = this.MirrorPPTFullScreen(data.readString(), data.readInt());
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_MirrorVideoSizeChanged:
        {
          data.enforceInterface(DESCRIPTOR);
          int _result = this.MirrorVideoSizeChanged(data.readString(), data.readInt(), data.readInt());
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        default:
        {
          // Any code not listed here goes to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements IStreamCallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override
      public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public int MirrorStop(String ip) throws RemoteException
      {
        // Both Parcels come from the platform pool and are returned in the finally block on every
        // exit path, including the early return to the default implementation and a
        // RemoteException from transact or readException.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(ip);
          // transact returns false when the receiving side did not handle the code. Only in that
          // case, and only if setDefaultImpl has installed something, is the call routed locally
          // to that implementation.
          boolean _status = mRemote.transact(Stub.TRANSACTION_MirrorStop, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().MirrorStop(ip);
          }
          // If the reply carries an exception raised by the receiving method, it is rethrown here
          // before the int result is read.
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int MirrorStart(String ip) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(ip);
          boolean _status = mRemote.transact(Stub.TRANSACTION_MirrorStart, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().MirrorStart(ip);
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int MirrorProcessVideo(String ip, byte[] buf, int type, int keyFrame) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(ip);
          _data.writeByteArray(buf);
          _data.writeInt(type);
          _data.writeInt(keyFrame);
          boolean _status = mRemote.transact(Stub.TRANSACTION_MirrorProcessVideo, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().MirrorProcessVideo(ip, buf, type, keyFrame);
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int MirrorProcessAudio(String ip, byte[] buf, int len) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(ip);
          _data.writeByteArray(buf);
          _data.writeInt(len);
          boolean _status = mRemote.transact(Stub.TRANSACTION_MirrorProcessAudio, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().MirrorProcessAudio(ip, buf, len);
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int MirrorPPTFullScreen(String ip, int event) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(ip);
          _data.writeInt(event);
          boolean _status = mRemote.transact(Stub.TRANSACTION_MirrorPPTFullScreen, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().MirrorPPTFullScreen(ip, event);
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int MirrorVideoSizeChanged(String ip, int width, int height) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(ip);
          _data.writeInt(width);
          _data.writeInt(height);
          boolean _status = mRemote.transact(Stub.TRANSACTION_MirrorVideoSizeChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().MirrorVideoSizeChanged(ip, width, height);
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Process-wide fallback shared by all Proxy instances. It is written only through
       * Stub.setDefaultImpl and read through getDefaultImpl.
       */
      public static IStreamCallback sDefaultImpl;
    }
    /**
     * Each code is FIRST_CALL_TRANSACTION plus an offset and must match between the caller's and
     * the receiver's copy of this interface. The offsets do not follow the order in which the
     * methods are declared, so a new method takes the next unused offset instead of renumbering
     * the others.
     */
    static final int TRANSACTION_MirrorStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_MirrorStop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_MirrorProcessVideo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_MirrorProcessAudio = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_MirrorPPTFullScreen = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_MirrorVideoSizeChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    /**
     * Can succeed once per process: a call made after a non-null impl has been stored throws
     * IllegalStateException. Passing null stores nothing and returns false, which leaves a later
     * call free to set one.
     */
    public static boolean setDefaultImpl(IStreamCallback impl) {
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static IStreamCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public int MirrorStop(String ip) throws RemoteException;
  public int MirrorStart(String ip) throws RemoteException;
  public int MirrorProcessVideo(String ip, byte[] buf, int type, int keyFrame) throws RemoteException;
  public int MirrorProcessAudio(String ip, byte[] buf, int len) throws RemoteException;
  public int MirrorVideoSizeChanged(String ip, int width, int height) throws RemoteException;
  public int MirrorPPTFullScreen(String ip, int event) throws RemoteException;
}
