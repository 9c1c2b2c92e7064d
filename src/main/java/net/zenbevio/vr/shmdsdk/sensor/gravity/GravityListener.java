/*
 * Adapts Android's sensor callback to GravityReceiver, forwarding values[0..2] of every event as
 * device x, y and z and ignoring accuracy changes.
 */
package net.zenbevio.vr.shmdsdk.sensor.gravity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Hands each gravity sensor event's three values on.
 */
public class GravityListener implements SensorEventListener {
    private final GravityReceiver receiver;

    public GravityListener(GravityReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Called directly, so the receiver runs on the thread that delivers the event.
        receiver.onGravitySensorChanged(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
