/*
 * Adapts Android's sensor callback to GyroscopeReceiver, forwarding values[0..2] of every event as
 * rotation rates about device x, y and z; accuracy changes are ignored.
 */
package net.zenbevio.vr.shmdsdk.sensor.gyroscope;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Hands each gyroscope event's three values on.
 */
public class GyroscopeListener implements SensorEventListener {
    private final GyroscopeReceiver receiver;

    public GyroscopeListener(GyroscopeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The event's own timestamp is dropped here; only the three rates go on.
        receiver.onGyroscopeChanged(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
