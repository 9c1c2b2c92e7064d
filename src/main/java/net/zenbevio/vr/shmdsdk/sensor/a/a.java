package net.zenbevio.vr.shmdsdk.sensor.a;

/**
 * Receives the accelerometer's x, y and z values.
 */
public interface a {
    void onAccelerometerSensorChanged(float x, float y, float z);
}
