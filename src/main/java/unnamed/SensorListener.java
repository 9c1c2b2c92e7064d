/*
 * Fans each SensorManager event out to every listener in the tracker's list. It holds the list's
 * monitor for the whole loop, so code that also synchronizes on the list cannot change it during
 * delivery. Accuracy changes are dropped.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import net.zenbevio.vr.fxvrsdk.sensor.SensorTracker;

import java.util.ArrayList;

/**
 * The listener registered with the SensorManager: hands each event to every listener that the
 * tracker holds.
 */
public class SensorListener implements SensorEventListener {
    private final SensorTracker tracker;

    public SensorListener(SensorTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        ArrayList listeners = SensorTracker.getListeners(tracker);
        synchronized (listeners) {
            // Each element is cast, so everything in the list must be a SensorEventListener.
            for (Object listener : listeners) {
                ((SensorEventListener) listener).onSensorChanged(event);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
