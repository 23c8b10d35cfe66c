/*
 * BroadcastReceiver that forwards each received intent, with its context, to its owning
 * dispatcher's onBroadcast and holds no other state.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ForwardingReceiver extends BroadcastReceiver {
  public final BroadcastDispatcher owner;

  public ForwardingReceiver(BroadcastDispatcher owner) {
    this.owner = owner;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    owner.onBroadcast(context, intent);
  }
}
