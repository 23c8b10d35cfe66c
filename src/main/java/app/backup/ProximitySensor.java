package app.backup;

import app.notice.ButtonMasterUtils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import sensor.SensorFilter;

public final class ProximitySensor {
    public Callback callback;
    public boolean listening;
    public long lastEventTime;
    public SensorFilter sensorFilter;
    public PowerManager powerManager;
    public final task.ActionListener eventTask = new task.ActionListener(9, this);
    public final Context context = ButtonMasterUtils.appContext;

    public interface Callback {
        void onFar();

        void onNear();
    }

    /**
     * Sensitivity 0 gives threshold 17, 1 gives 14, anything else 10. The callback is stored
     * before stopListening runs, and stopListening clears it, so restarting while listening leaves
     * callback null.
     */
    public final void startListening(Callback callback, int sensitivity) {
        this.callback = callback;
        this.powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (listening) {
            stopListening();
        }
        this.lastEventTime = 0L;
        SensorManager sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        SensorFilter sensorFilter = new SensorFilter(this.eventTask);
        this.sensorFilter = sensorFilter;
        if (sensitivity == 0) {
            sensorFilter.threshold = 17;
        } else if (sensitivity == 1) {
            sensorFilter.threshold = 14;
        } else {
            sensorFilter.threshold = 10;
        }
        // The filter is new, so its sensor is null here; if the device has no accelerometer
        // nothing is registered, yet listening still becomes true.
        if (sensorFilter.sensor == null) {
            Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorFilter.sensor = defaultSensor;
            if (defaultSensor != null) {
                sensorFilter.sensorManager = sensorManager;
                sensorManager.registerListener(sensorFilter, defaultSensor, 0);
            }
        }
        this.listening = true;
    }

    /**
     * Safe to call repeatedly: once listening is false it only clears the callback.
     */
    public final void stopListening() {
        this.callback = null;
        if (!listening) {
            return;
        }
        SensorFilter sensorFilter = this.sensorFilter;
        if (sensorFilter != null) {
            if (sensorFilter.sensor != null) {
                // move every queued node back onto the free list
                SensorFilter.ListHead listHead;
                // Queued nodes are reused, not discarded, and the counters are reset so a later
                // start begins with an empty queue.
                while (true) {
                    listHead = sensorFilter.list;
                    SensorFilter.ListNode listNode = listHead.first;
                    if (listNode == null) {
                        break;
                    }
                    listHead.first = listNode.next;
                    SensorFilter.ListLink listLink = listHead.freeList;
                    listNode.next = listLink.head;
                    listLink.head = listNode;
                }
                listHead.last = null;
                listHead.size = 0;
                listHead.count = 0;
                // Unregistering needs the manager saved at registration, so it is cleared only
                // after this call.
                sensorFilter.sensorManager.unregisterListener(sensorFilter, sensorFilter.sensor);
                sensorFilter.sensorManager = null;
                sensorFilter.sensor = null;
            }
            this.sensorFilter = null;
        }
        this.powerManager = null;
        this.listening = false;
    }
}
