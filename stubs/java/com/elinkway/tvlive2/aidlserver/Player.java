/*
 * Stand-in for the external live app's AIDL interface (the live app is not part of this project):
 * the player service's calls as the app makes them, with the Stub/Proxy pair that an AIDL
 * compiler generates, so that a binder from the live app's service (or one in the same process)
 * turns into a Player.
 */
package com.elinkway.tvlive2.aidlserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Player extends IInterface {
	void startPlay(String playJson) throws RemoteException;

	String getCurrentState() throws RemoteException;

	String requestProgram() throws RemoteException;

	abstract class Stub extends Binder implements Player {
		private static final String DESCRIPTOR = "com.elinkway.tvlive2.aidlserver.Player";
		static final int TRANSACTION_startPlay = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getCurrentState = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_requestProgram = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static Player asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof Player) {
				return (Player) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_startPlay:
				data.enforceInterface(DESCRIPTOR);
				startPlay(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_getCurrentState:
				data.enforceInterface(DESCRIPTOR);
				String state = getCurrentState();
				reply.writeNoException();
				reply.writeString(state);
				return true;
			case TRANSACTION_requestProgram:
				data.enforceInterface(DESCRIPTOR);
				String program = requestProgram();
				reply.writeNoException();
				reply.writeString(program);
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements Player {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void startPlay(String playJson) throws RemoteException {
				call(TRANSACTION_startPlay, playJson);
			}

			@Override
			public String getCurrentState() throws RemoteException {
				return call(TRANSACTION_getCurrentState, null);
			}

			@Override
			public String requestProgram() throws RemoteException {
				return call(TRANSACTION_requestProgram, null);
			}

			private String call(int code, String arg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (code == TRANSACTION_startPlay) {
						data.writeString(arg);
					}
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return code == TRANSACTION_startPlay ? null : reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
