/*
 * Adapts Android's sensor callback to AccelerometerReceiver. Each event's values[0..2], the device
 * x, y and z axes, go straight on, and accuracy changes are dropped.
 */
package net.zenbevio.vr.shmdsdk.sensor.accelerometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Hands each accelerometer event's three values on.
 */
public class AccelerometerListener implements SensorEventListener {
    private final AccelerometerReceiver receiver;

    public AccelerometerListener(AccelerometerReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The receiver is called directly, with no copy or filtering, so it runs on whatever
        // thread delivers the event.
        receiver.onAccelerometerSensorChanged(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
