package app.net.weather;

import android.os.Handler;

import widgets.RefreshableComponent;

/**
 * A Runnable whose kind selects the action; owner must hold the type that branch casts it to.
 */
public final class DelayedTask implements Runnable {

    public final int kind;
    public final Object owner;

    public DelayedTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * When an object implementing interface <code>Runnable</code> is used
     * to create a thread, starting the thread causes the object's
     * <code>run</code> method to be called in that separately executing
     * thread.
     * <p>
     * The general contract of the method <code>run</code> is that it may
     * take any action whatsoever.
     *
     * @see Thread#run()
     */
    @Override
    public final void run() {
        int kind = this.kind;
        Object owner = this.owner;

        switch (kind) {
            case 0:
                WeatherUpdater updater = (WeatherUpdater) owner;

                Handler handler = updater.handler;
                // Queues a weather update only if none is pending, so repeated timer firings do
                // not stack up.
                if (handler != null && !handler.hasMessages(0)) {
                    updater.handler.sendEmptyMessage(0);
                }
                return;

            default:
                // Every kind other than 0 casts owner to RefreshableComponent.
                RefreshableComponent component = (RefreshableComponent) owner;
                int id = RefreshableComponent.ID;
                component.refresh();
        }
    }
}
