/*
 * Holds forwarders in arrival order and runs each once when dispatch drains them. The dispatching
 * flag makes a dispatch that starts while another is draining return at once, leaving the running
 * loop to pick up anything enqueued in the meantime.
 */
package app.tasks;

import java.util.ArrayDeque;

public final class CompletionQueue {
  public final Object lock = new Object();
  public ArrayDeque<CompletionForwarder<?>> listeners;
  public boolean dispatching;

  public final void enqueue(CompletionForwarder<?> event) {
    synchronized (lock) {
      if (listeners == null) {
        listeners = new ArrayDeque<>();
      }
      listeners.add(event);
    }
  }

  public final void dispatch(Task<?> task) {
    synchronized (lock) {
      if (listeners == null || dispatching != false) {
        return;
      }
      dispatching = true;
    }
    while (true) {
      CompletionForwarder<?> listener;
      synchronized (lock) {
        listener = listeners.poll();
        if (listener == null) {
          dispatching = false;
          return;
        }
      }
      listener.onComplete(task);
    }
  }
}
