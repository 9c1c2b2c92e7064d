package net.zenbevio.vr.shmdsdk.sensor.a;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Hands each accelerometer event's three values on.
 */
public class b implements SensorEventListener {
    private final a receiver;

    public b(a receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        receiver.onAccelerometerSensorChanged(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
