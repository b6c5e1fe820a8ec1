/*
 * Binder contract for running commands in another process. Stub is the receiving side: onTransact
 * unmarshals each call and hands it to the implementation's methods. Proxy is the calling side: it
 * writes the interface token and arguments into a Parcel, transacts, rethrows any exception the
 * service reported, then reads the result. asInterface chooses between the local object and a
 * Proxy. Both sides must agree on DESCRIPTOR and on every transaction code.
 */
package app.evterix.shell;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the shell-UID service, as the aidl tool emits it for
 * {@code interface IShellService { void destroy() = 16777114; int exec(in String[] argv) = 1;
 * String execOutput(in String[] argv) = 2; }}. 16777114 is the transaction Shizuku sends to
 * destroy a user service.
 */
public interface IShellService extends IInterface {
  String DESCRIPTOR = "app.evterix.shell.IShellService";

  void destroy() throws RemoteException;

  int exec(String[] argv) throws RemoteException;

  String execOutput(String[] argv) throws RemoteException;

  /** Local-side IPC implementation stub class. */
  abstract class Stub extends Binder implements IShellService {
    /**
     * FIRST_CALL_TRANSACTION is 1, so this code is 16777114, the id in the declaration above; the
     * other side must send exactly this value.
     */
    static final int TRANSACTION_destroy = IBinder.FIRST_CALL_TRANSACTION + 16777113;

    /**
     * exec and execOutput get codes 1 and 2, their declared ids.
     */
    static final int TRANSACTION_exec = IBinder.FIRST_CALL_TRANSACTION + 0;

    static final int TRANSACTION_execOutput = IBinder.FIRST_CALL_TRANSACTION + 1;

    public Stub() {
      // Registering this object under DESCRIPTOR makes queryLocalInterface in the same process
      // return it, so asInterface skips the Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Casts an IBinder into an IShellService: the local object when it lives in this process,
     * else a proxy that transacts with it.
     */
    public static IShellService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof IShellService) {
        return (IShellService) iin;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // Only user call codes carry the interface token. System codes such as INTERFACE_TRANSACTION
      // come without one, so enforcing the token on them would fail. enforceInterface throws
      // SecurityException when the token differs.
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_destroy: {
          this.destroy();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_exec: {
          // Arguments are read in the order the Proxy wrote them. writeNoException goes before the
          // result because the Proxy calls readException before it reads the value.
          String[] _arg0 = data.createStringArray();
          int _result = this.exec(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_execOutput: {
          String[] _arg0 = data.createStringArray();
          String _result = this.execOutput(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        // Unknown codes go to Binder's own handling.
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    /**
     * Holds no state but the remote binder, which asBinder hands back.
     */
    private static class Proxy implements IShellService {
      private final IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public void destroy() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flag 0 makes the call synchronous, so the caller blocks until the service has replied.
          mRemote.transact(Stub.TRANSACTION_destroy, _data, _reply, 0);
          // Rethrows an exception the service wrote instead of writeNoException, before any result
          // is read.
          _reply.readException();
        } finally {
          // Both parcels go back to the pool whether or not the call threw.
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public int exec(String[] argv) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStringArray(argv);
          mRemote.transact(Stub.TRANSACTION_exec, _data, _reply, 0);
          _reply.readException();
          // The int is read only after readException, in the order onTransact writes the reply.
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public String execOutput(String[] argv) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStringArray(argv);
          mRemote.transact(Stub.TRANSACTION_execOutput, _data, _reply, 0);
          _reply.readException();
          return _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
