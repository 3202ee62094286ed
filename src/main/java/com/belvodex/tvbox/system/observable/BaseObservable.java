package com.belvodex.tvbox.system.observable;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps observers and tells each of them, on the main thread, the last argument given to
 * notifyObservers.
 */
public abstract class BaseObservable<O> {
	final CopyOnWriteArrayList<O> observers = new CopyOnWriteArrayList<O>();
	volatile Object argument;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void registerListener(O observer) {
		observers.addIfAbsent(observer);
	}

	public void unregisterListener(O observer) {
		observers.remove(observer);
	}

	protected void notifyObservers(Object argument) {
		this.argument = argument;
		handler.post(new BaseObservableNotifier<O>(this));
	}

	protected abstract void notifyObserver(O observer, Object argument);
}
