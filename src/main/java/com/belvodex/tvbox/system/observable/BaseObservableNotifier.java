/*
 * When run, hands the owner's current argument to each entry in its observers through
 * notifyObserver, reading the argument at run time rather than when the notifier was created.
 */
package com.belvodex.tvbox.system.observable;

class BaseObservableNotifier<O> implements Runnable {
    final BaseObservable<O> owner;
    
    BaseObservableNotifier(BaseObservable<O> owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        for (O observer : owner.observers) {
            owner.notifyObserver(observer, owner.argument);
        }
    }
}
