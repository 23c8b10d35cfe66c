/*
 * Abstract base that owns one ForwardingReceiver and keeps it registered on the stored context
 * only while needed. addListener and setRegistered are synchronized and re-run updateRegistration.
 * That method registers a fresh receiver when the registered flag is set or a listener exists, and
 * unregisters and drops it once neither holds. Intents arrive through the subclass's onBroadcast,
 * which can hand results to listeners via dispatch.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.action.BroadcastListener;
import app.logging.TagLogger;

import java.util.HashSet;

public abstract class BroadcastDispatcher {

  public ForwardingReceiver receiver = null;
  public final IntentFilter intentFilter;
  public final Context context;
  public final TagLogger logger;
  public final HashSet<Object> listeners = new HashSet<>();
  public volatile boolean registered = false;

  public BroadcastDispatcher(TagLogger logger, IntentFilter filter, Context context) {
    this.logger = logger;
    this.intentFilter = filter;
    // The application context is preferred so the registration isn't tied to one screen's
    // lifetime; the passed context is the fallback when none is returned.
    final Context app = context.getApplicationContext();
    this.context = (app != null) ? app : context;
  }

  // Keeps the receiver registered only while it is forced on or someone listens.
  public final void updateRegistration() {
    if ((registered || !listeners.isEmpty()) && receiver == null) {
      receiver = new ForwardingReceiver(this);
      context.registerReceiver(receiver, intentFilter);
    }
    if (!registered && listeners.isEmpty() && receiver != null) {
      context.unregisterReceiver(receiver);
      receiver = null;
    }
  }

  public final synchronized void addListener(BroadcastListener listener) {
    logger.log("registerListener");
    listeners.add(listener);
    updateRegistration();
  }

  public final synchronized void setRegistered(boolean registered) {
    this.registered = registered;
    updateRegistration();
  }

  public final synchronized void dispatch(Object o) {
    // Looping over a copy means a listener calling addListener from onEvent on this thread (the
    // lock is re-entrant) doesn't alter the set being iterated.
    HashSet<Object> temp = new HashSet<>(listeners);
    for (Object listener: temp){
      ((ReceiverListener) listener).onEvent(o);
    }
  }

  public abstract void onBroadcast(Context context, Intent intent);
}
